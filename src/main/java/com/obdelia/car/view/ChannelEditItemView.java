/*
 * Single-label row for the channel edit list. It inflates its layout into itself and exposes only
 * setText.
 */
package com.obdelia.car.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obdelia.R;

public class ChannelEditItemView extends FrameLayout {

    private TextView textView;

    public ChannelEditItemView(Context context) {
        super(context);
        initView();
    }

    public ChannelEditItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChannelEditItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChannelEditItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setText(String text) {
        // The text is not kept in a field; the TextView alone holds it.
        textView.setText(text);
    }

    private void initView() {
        // attachToRoot true adds the layout under this FrameLayout. No onMeasure override fixes
        // the size, so it comes from the layout and the parent.
        LayoutInflater.from(getContext()).inflate(R.layout.car_view_item_channel_edit, this, true);

        textView = findViewById(R.id.view_item_channel_edit_text);
    }
}
