/*
 * Draws the engine's Graphics calls onto an android Canvas, keeping one Paint for colour, alpha
 * and style and an optional BitmapBuilder whose paint is used for text. Shapes set the paint's
 * style just before each draw, since fill and stroke calls share the paint. The clip is a canvas
 * save level, baseSave, that setClip pops back to and pushes again. Text and region draws first
 * turn the anchor into a top-left (or baseline) position through Graphics.anchorX and anchorY.
 */
package priteRa;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Software-mode Graphics on an android.graphics.Canvas (GameImage.getGraphics, GlView's screen).
 */
public class CanvasGraphics implements Graphics {
    public Canvas canvas;
    public Paint paint = new Paint();
    public BitmapBuilder font;
    /**
     * Mirror of the current clip for getClip; it starts as the whole canvas.
     */
    public int clipX, clipY, clipW, clipH;
    public int baseSave;

    public CanvasGraphics(Canvas canvas) {
        this.canvas = canvas;
        paint.setAntiAlias(false);
        paint.setColor(0xFF000000);
        // The save level every setClip returns to, so its clip replaces the previous clip and does
        // not intersect with it.
        baseSave = canvas.save();
        clipW = canvas.getWidth();
        clipH = canvas.getHeight();
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(baseSave);
        baseSave = canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        clipX = x;
        clipY = y;
        clipW = width;
        clipH = height;
    }

    @Override
    public int[] getClip() {
        return new int[] {clipX, clipY, clipW, clipH};
    }

    @Override
    public void setColor(int rgb) {
        // Keeps the current alpha byte and swaps only the RGB bits, so setAlpha and setColor can
        // be called in either order.
        paint.setColor((paint.getColor() & 0xFF000000) | (rgb & 0xFFFFFF));
    }

    @Override
    public int getColor() {
        return paint.getColor() & 0xFFFFFF;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBuilder(BitmapBuilder font) {
        this.font = font;
    }

    @Override
    public BitmapBuilder getBuilder() {
        return font;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.STROKE);
        // Canvas angles run clockwise, so negating start and sweep turns counterclockwise angles
        // into Canvas ones.
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, false, paint);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
    }

    @Override
    public void drawString(String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        // Without a font a fresh default Paint is used; the graphics colour, alpha included, is
        // copied onto the chosen paint.
        Paint p = font != null ? font.paint : new Paint();
        p.setColor(paint.getColor());
        int w = (int) Math.ceil(p.measureText(text));
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        x = Graphics.anchorX(x, w, anchor);
        // Canvas draws at the baseline; TOP (and 0) puts the ascent at y.
        if ((anchor & 64) == 0) {
            if ((anchor & 32) != 0) {
                y -= fm.descent;
            } else if ((anchor & 2) != 0) {
                y -= (fm.ascent + fm.descent) / 2;
            } else {
                y -= fm.ascent;
            }
        }
        canvas.drawText(text, x, y, p);
    }

    @Override
    public void drawRegion(Bitmap2 image, int sx, int sy, int width, int height, int transform, int dx, int dy, int anchor) {
        if (image == null || image.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        // Transforms 4 to 7 turn the region a quarter, so its drawn width and height trade places
        // before anchoring.
        boolean swap = transform >= 4;
        int tw = swap ? height : width;
        int th = swap ? width : height;
        dx = Graphics.anchorX(dx, tw, anchor);
        dy = Graphics.anchorY(dy, th, anchor);
        // maps the region's own (x, y) onto the transformed rectangle at (0, 0)
        float a, b, c, d, e, f;
        switch (transform) {
            case 1: a = 1; b = 0; c = 0; d = 0; e = -1; f = height; break;
            case 2: a = -1; b = 0; c = width; d = 0; e = 1; f = 0; break;
            case 3: a = -1; b = 0; c = width; d = 0; e = -1; f = height; break;
            case 4: a = 0; b = 1; c = 0; d = 1; e = 0; f = 0; break;
            case 5: a = 0; b = -1; c = height; d = 1; e = 0; f = 0; break;
            case 6: a = 0; b = 1; c = 0; d = -1; e = 0; f = width; break;
            case 7: a = 0; b = -1; c = height; d = -1; e = 0; f = width; break;
            default: a = 1; b = 0; c = 0; d = 0; e = 1; f = 0; break;
        }
        Matrix m = new Matrix();
        // Row-major affine: screen x = a*x + b*y + c + dx, screen y = d*x + e*y + f + dy. Case 2
        // maps x 0 to dx+width and x width to dx (mirrored); case 5 maps (x, y) to (dx+height-y,
        // dy+x).
        m.setValues(new float[] {a, b, c + dx, d, e, f + dy, 0, 0, 1});
        // The save and restore keep the matrix from reaching later draws.
        canvas.save();
        canvas.concat(m);
        canvas.drawBitmap(image.getImage().getBitmap(), new Rect(sx, sy, sx + width, sy + height),
                new Rect(0, 0, width, height), paint);
        canvas.restore();
    }

    @Override
    public void drawImage(Bitmap2 image, int x, int y, int width, int height) {
        if (image == null || image.isRecycled()) {
            return;
        }
        canvas.drawBitmap(image.getImage().getBitmap(), null, new Rect(x, y, x + width, y + height), paint);
    }

    @Override
    public void clear() {
        // CLEAR mode wipes to transparent, only inside the current clip.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }
}
