/*
 * TextView that draws a white rounded outline around its own bounds after the normal text drawing,
 * so the border sits on top of the text and background.
 */
package com.obdelia.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundRectTextView extends TextView{
    public RoundRectTextView(Context context) {
        super(context);
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        int h = getHeight();
        int w = getWidth();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        // The 6 px stroke is centred on the rectangle's edge, so its outer 3 px fall outside the
        // view and are clipped; corners use a 10 px radius.
        RectF rect = new RectF(0, 0, w, h);
        canvas.drawRoundRect(rect, 10, 10, paint);
    }
}
