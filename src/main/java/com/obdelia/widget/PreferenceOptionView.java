/*
 * Wraps a fixed-size, centred TextView that shows one Category as a selectable option. The
 * constructor builds and sizes the view once, and bind can be called again to restyle it whenever
 * the category's title or selected flag changes.
 */
package com.obdelia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelia.R;
import com.obdelia.module.Category;

public class PreferenceOptionView {
    public TextView textView;
    public PreferenceOptionView(Context context) {
        textView = new TextView(context);

        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.dp57);
        int height = resources.getDimensionPixelSize(R.dimen.dp27);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Storing this wrapper as the tag lets code that holds only the TextView get back to the
        // wrapper, for example to call bind.
        textView.setTag(this);
    }

    public void bind(Category category) {
        textView.setText(category.title);
        if (category.selected) {
            textView.setBackgroundResource(R.drawable.preference_item_bg_selected);
            textView.setTextColor(0xFFDE3031);
        } else {
            textView.setBackgroundResource(R.drawable.preference_item_bg_normal);
            textView.setTextColor(0xFF333333);
        }
    }
}
