package com.obdelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.obdelia.R;

public class SpecialViewFinderView extends ViewfinderView {
    private Rect lastFramingRect;
    private View statusView;
    private FrameLayout.LayoutParams statusParams;
    private Paint paint;

    /**
     * 3 px anti-aliased outline only, no fill.
     */
    public SpecialViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true); // 设置抗锯齿开关
        paint.setDither(true);                       // 设置递色开关
        paint.setColor(laserColor);                      // 设置画笔颜色
        paint.setStrokeWidth(3);                     // 设置画笔宽
        paint.setStyle(Paint.Style.STROKE);// 画线路径描边样式
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (framingRect != null) {
            // Drawn after super.onDraw, so the outline of framingRect sits on top of the superclass drawing.
            canvas.drawRect(framingRect, paint);
        }

    }

    @Override
    protected void refreshSizes() {
        super.refreshSizes();
        if (framingRect == null) {
            if (statusView != null) {
                statusView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (statusView == null) {
                // Looked up once; the parent must be a FrameLayout that contains
                // zxing_status_view.
                statusView = ((FrameLayout) this.getParent()).findViewById(R.id.zxing_status_view);
                statusParams = (FrameLayout.LayoutParams) statusView.getLayoutParams();
            }
            statusView.setVisibility(View.VISIBLE);
            // The margin is set only on the first non-null framingRect or when framingRect.bottom changes, since each
            // setLayoutParams requests a new layout.
            if (lastFramingRect != null) {
                if (lastFramingRect.bottom != framingRect.bottom) {
                    setStatusTopMargin(framingRect.bottom);
                }
            } else {
                setStatusTopMargin(framingRect.bottom);
            }
        }
        lastFramingRect = framingRect;
    }

    private void setStatusTopMargin(int margin) {
        // Places the status view 30 px below the given edge: framingRect.bottom 800 gives topMargin 830.
        statusParams.topMargin = margin + 30;
        statusView.setLayoutParams(statusParams);
    }
}
