/*
 * Inflates the no-more tip layout into itself and stacks its children vertically; every
 * constructor calls initViews, so the content is the same however the view is created.
 */
package com.obdelia.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obdelia.R;

public class NoMoreTipView extends LinearLayout {

    public NoMoreTipView(Context context) {
        super(context);
        initViews();
    }

    public NoMoreTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NoMoreTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Needs API 21 because the four-argument LinearLayout constructor only exists from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoMoreTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_tip_no_more, this, true);
        // Set in code after super has read the attributes, so it overrides any orientation given
        // in XML.
        setOrientation(LinearLayout.VERTICAL);
    }
}
