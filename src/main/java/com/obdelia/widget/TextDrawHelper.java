/*
 * Static helpers that draw one line of text vertically centred on a given y, either centred on x
 * or starting at x.
 */
package com.obdelia.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextDrawHelper {
    public static void drawCenteredText(Canvas canvas, String text, float x, float y, Paint paint) {
        float textSize = paint.getTextSize();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so their mean is the offset from the baseline
        // to the glyphs' middle. Subtracting it puts the text's centre on y.
        float dy = (fontMetrics.ascent + fontMetrics.descent) / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y - dy, paint);
    }

    public static void drawLeftText(Canvas canvas, String text, float x, float y, Paint paint) {
        float textSize = paint.getTextSize();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float dy = (fontMetrics.ascent + fontMetrics.descent) / 2;

        // Both helpers leave the passed paint's alignment changed for the caller.
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y - dy, paint);
    }
}
