package vmtest;

import engineBase.BaseMath;
import java.util.Vector;
import android.graphics.Point;
import priteRa.AppConfig;
import priteRa.HexUtil;

/** Test page: calls that leave the script classes (native tables and reflection). */
public class Natives {
    public static String strings(String s, long n) {
        StringBuffer buf = new StringBuffer(16);
        buf.append(s).append(':').append(n).append(true).append(new StringBuilder((CharSequence) "x").toString());
        String t = "v" + 'c' + 3 + false + buf + null;
        return t + "|" + t.length() + s.substring(1, 3) + s.charAt(0) + s.equals("abc") + s.indexOf('c')
                + Integer.parseInt("-42") + String.valueOf(7) + s.toUpperCase() + HexUtil.bytesToHex(new byte[] {1, -1});
    }

    public static String vectors() {
        Vector v = new Vector();
        v.addElement("a");
        v.addElement("b");
        v.insertElementAt("c", 0);
        v.removeElementAt(1);
        String r = "" + v.size() + v.elementAt(0) + v.lastElement() + v.indexOf("b") + v.contains("a") + v.isEmpty();
        Object[] copy = new Object[v.size()];
        v.copyInto(copy);
        String gone = "" + v.remove("b") + v.removeElement("b") + v.removeElement("c") + v.remove("c");
        v.removeAllElements();
        return r + copy[1] + v.size() + gone;
    }

    public static String javaObjects() {
        Point p = new Point(3, 4);
        p.y += 10;
        AppConfig.ready = true;
        String r = p.x + "," + p.y + AppConfig.ready;
        AppConfig.ready = false;
        try {
            r += Integer.parseInt("x1");
        } catch (NumberFormatException e) {
            r += "|bad number " + e.getMessage();
        }
        return r;
    }

    public static String math() {
        int r = BaseMath.getRandam(5);
        return "" + BaseMath.min(3, -2) + BaseMath.max(3, -2) + BaseMath.abs(-9) + BaseMath.pow(2, 40)
                + BaseMath.isContains(7, new int[] {1, 7}) + (r >= 0 && r < 5);
    }
}
