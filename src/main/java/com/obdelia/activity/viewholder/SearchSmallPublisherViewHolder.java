/*
 * Binds a publisher search result from a HelperConstants.ItemInfo whose fields carry publisher
 * data: summary is the avatar URL, title the name, position the follower count and imageUrl the
 * intro. Follow status is read from ObdeliaSdk by name, and tapping it writes the inverse through
 * AppStateManager.setFollowed. Tapping elsewhere on the row opens SettingSourceActivity with name,
 * avatar and intro.
 */
package com.obdelia.activity.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.R;
import com.obdelia.activity.SettingSourceActivity;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.letingsdk.ObdeliaSdk;

import core.resource.ResourceHelper;

public class SearchSmallPublisherViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatar;
    private TextView nameView;
    private TextView fanView;
    private TextView statusView;

    public SearchSmallPublisherViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.item_view_search_publisher_icon);
        nameView = itemView.findViewById(R.id.item_view_search_publisher_name);
        fanView = itemView.findViewById(R.id.item_view_search_publisher_fan);
        statusView = itemView.findViewById(R.id.item_view_search_publisher_status);
    }

    public void bind(final HelperConstants.ItemInfo item) {
        // Glide.with(view) ties the request to the lifecycle of whatever hosts the view; the
        // avatar is cropped to a circle.
        Glide.with(avatar).load(item.summary)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatar);
        nameView.setText(item.title);
        fanView.setText("粉丝数：" + item.position);
        // Text, colour and background are switched together in each branch, so a recycled row
        // never mixes the two styles.
        if (!ObdeliaSdk.getInstance().isAttention(item.title)) {
            statusView.setText(R.string.publisher_follow);
            statusView.setTextColor(ResourceHelper.getColor(R.color.publisher_follow));
            statusView.setBackgroundResource(R.drawable.publisher_follow_bg);
        } else {
            statusView.setText(R.string.publisher_followed);
            statusView.setTextColor(ResourceHelper.getColor(R.color.publisher_followed));
            statusView.setBackgroundResource(R.drawable.publisher_followed_bg);
        }
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag is the state before the tap, and the view is set from flag directly instead
                // of reading the SDK again: flag true leads to setFollowed(name, false) and the
                // follow style.
                boolean flag = ObdeliaSdk.getInstance().isAttention(item.title);
                AppStateManager.getInstance().setFollowed(item.title, !flag);
                if (flag) {
                    statusView.setText(R.string.publisher_follow);
                    statusView.setTextColor(ResourceHelper.getColor(R.color.publisher_follow));
                    statusView.setBackgroundResource(R.drawable.publisher_follow_bg);
                } else {
                    statusView.setText(R.string.publisher_followed);
                    statusView.setTextColor(ResourceHelper.getColor(R.color.publisher_followed));
                    statusView.setBackgroundResource(R.drawable.publisher_followed_bg);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(), SettingSourceActivity.class);
                intent.putExtra("name", item.title);
                intent.putExtra("url", item.summary);
                // imageUrl travels as the intro extra, matching the description
                // SearchLargePublisherViewHolder shows.
                intent.putExtra("intro", item.imageUrl);
                itemView.getContext().startActivity(intent);
            }
        });
    }
}
