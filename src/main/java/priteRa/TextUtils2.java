/*
 * Provides static text helpers: wrapping by measured glyph width, delimiter splitting, and a
 * connectivity check. wrapText measures every character with the shared fontMetrics taken from
 * NativePaint.font. split hands its work to splitNonEmpty. getNetworkType queries the Android
 * ConnectivityManager through GameActivity.context.
 */
package priteRa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Vector;

public class TextUtils2

{
  public static BitmapBuilder fontMetrics = NativePaint.font;

  public final static String[] wrapText(String text, int maxWidth, int currentWidth) {
    if (text == null) {
      return null;
    }

    // Raises maxWidth to at least one wide glyph's width, so a line can always hold a character of
    // that width.
    if (maxWidth < fontMetrics.charWidth('哈')) {
      maxWidth = fontMetrics.charWidth('哈');
    }

    Vector lines = new Vector();
    int lastPos = 0;

    // The outer loop always runs once, because the break after adding the last line ends it.
    while (true) {
      while (text.length() > lastPos) {
        char currentChar = text.charAt(lastPos);
        switch (currentChar) {
          case '\b':
            StringBuffer delbuf = new StringBuffer(text);
            text = delbuf.deleteCharAt(lastPos).toString();
            break;
          case '\t':
            StringBuffer tabbuf = new StringBuffer(text);
            // A tab becomes two full-width spaces; lastPos is not advanced, so those spaces are
            // measured next.
            text = tabbuf.deleteCharAt(lastPos).insert(lastPos, "　　").toString();
            break;
          case '\f':
            StringBuffer buffer = new StringBuffer(text);
            text = buffer.deleteCharAt(lastPos).toString();
            // The page marker is added as a line of its own, ahead of the partial line still being
            // built.
            lines.addElement("下一页");
            break;
          case '\r':
            buffer = new StringBuffer(text);
            text = buffer.deleteCharAt(lastPos).toString();
            break;
          case '\n':
            // currentWidth, the width already used on the first line, is reset after a newline or
            // a wrap, so only the first line starts partly filled.
            lines.addElement(text.substring(0, lastPos));
            text = text.substring(++lastPos);
            lastPos = 0;
            currentWidth = 0;
            break;
          default:
            // With maxWidth 20, 8-unit glyphs and currentWidth 0, "abcd" emits "ab", since adding
            // c would make 24, and then restarts measuring at c.
            if (maxWidth < fontMetrics.charWidth(currentChar) + currentWidth) {
              lines.addElement(text.substring(0, lastPos));
              text = text.substring(lastPos);
              lastPos = 0;
              currentWidth = 0;
            } else {
              currentWidth += fontMetrics.charWidth(currentChar);
              lastPos++;
            }
            break;
        }
      }

      // The leftover text is always added, so text ending in a newline yields a trailing empty
      // line.
      lines.addElement(text);
      break;
    }

    String[] stringArray = new String[lines.size()];
    lines.copyInto(stringArray);
    return stringArray;
  }

  public final static String[] split(String s, String delim) {
    return splitNonEmpty(s, delim, true);
  }

  /**
   * Each delimiter occurrence ends a piece, and the text after the last one becomes the final
   * piece. For example, "a,,b" split on "," gives "a", "", "b", and with removeEmpty set this
   * becomes {"a","b"}.
   */
  public final static String[] splitNonEmpty(String s, String delim, boolean removeEmpty) {
    Vector res = new Vector();
    boolean done = false;
    int idx = 0;

    while (!done) {
      int nidx = s.indexOf(delim, idx);
      if (nidx == -1) {
        nidx = s.length();
        done = true;
      }

      String sub = s.substring(idx, nidx);

      res.addElement(sub);
      idx = nidx + delim.length();
    }
    if (removeEmpty) {
      for (int i = 0; i < res.size(); i++) {
        String ss = (String) res.elementAt(i);
        if (ss.length() == 0) {
          res.removeElementAt(i);
          // recheck the element that moved into this slot
          i--;
        }
      }
    }

    String[] ret = new String[res.size()];
    res.copyInto(ret);
    return ret;
  }

  // Returns 1 for a mobile connection, 0 for wifi, 2 when neither is connected
  public static int getNetworkType() {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) GameActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // Mobile is checked first, so it wins when both connections are up; any exception falls
      // through to 2.
      if ((mobNetInfo != null && mobNetInfo.isConnected())) {
        return 1;
      } else if ((wifiNetInfo != null && wifiNetInfo.isConnected())) {
        return 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 2;
  }
}
