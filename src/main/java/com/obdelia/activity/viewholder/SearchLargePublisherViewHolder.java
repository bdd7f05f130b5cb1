/*
 * Extends the small publisher row with a description line, filling the base fields first and then
 * the intro text.
 */
package com.obdelia.activity.viewholder;

import android.view.View;
import android.widget.TextView;

import com.obdelia.R;
import com.obdelia.helper.HelperConstants;

public class SearchLargePublisherViewHolder extends SearchSmallPublisherViewHolder {
    private TextView descView;

    public SearchLargePublisherViewHolder(View itemView) {
        super(itemView);
        descView = itemView.findViewById(R.id.item_view_search_publisher_des);
    }

    @Override
    public void bind(HelperConstants.ItemInfo item) {
        super.bind(item);
        // item.imageUrl holds the intro here, the same field the base class sends as the intro
        // extra.
        descView.setText("简介：" + item.imageUrl);
    }
}
