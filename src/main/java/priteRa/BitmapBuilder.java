/*
 * Builds an anti-aliased Paint from face, style and size when constructed, then answers every
 * height and width query by measuring with that Paint. Face 64 maps to the serif family. The paint
 * is set up only in the constructor, so changing face, style or size afterwards does not change
 * the measurements.
 */
package priteRa;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font (the pages' Font): face (0 system, 32 monospace, 64 proportional), style bits (1 bold,
 * 2 italic, 4 underlined) and pixel size, with its metrics.
 */
public class BitmapBuilder {
    public static int defaultFace = 0;
    public static int defaultStyle = 0;

    public int face;
    public int style;
    public int size;
    public Paint paint = new Paint();

    public BitmapBuilder(int size) {
        this(defaultFace, defaultStyle, size);
    }

    public BitmapBuilder(int face, int style, int size) {
        this.face = face;
        this.style = style;
        this.size = size;
        Typeface family = face == 32 ? Typeface.MONOSPACE : face == 64 ? Typeface.SERIF : Typeface.DEFAULT;
        // style & 3 keeps the bold and italic bits, which line up with Typeface's BOLD (1), ITALIC
        // (2) and BOLD_ITALIC (3); style 5 gives bold plus underline.
        paint.setTypeface(Typeface.create(family, style & 3));
        paint.setUnderlineText((style & 4) != 0);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
    }

    /**
     * Each call builds a new font; nothing is cached.
     */
    public static BitmapBuilder get(int face, int style, int size) {
        return new BitmapBuilder(face, style, size);
    }

    public int getHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so ascent -15 and descent 4 give a height of 19.
        return fm.descent - fm.ascent;
    }

    public int stringWidth(String text) {
        // Rounds up, so a measured 10.2 pixels counts as 11.
        return (int) Math.ceil(paint.measureText(text));
    }

    public int charWidth(char c) {
        return stringWidth(String.valueOf(c));
    }
}
