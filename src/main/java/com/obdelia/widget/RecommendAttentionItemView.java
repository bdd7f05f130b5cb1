/*
 * Shows one recommended account as a row with a round avatar, a title, a fan count, intro text and
 * a follow toggle. setData copies fields from an ItemInfo into the views and keeps the title as
 * the user name that the follow button acts on. A click on the button reads the current follow
 * state from the SDK and writes the opposite through AppStateManager. It then lets NewsActions
 * redraw the button for that name.
 */
package com.obdelia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.R;
import com.obdelia.activity.fragment.adapter.NewsActions;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.letingsdk.ObdeliaSdk;

/**
 * 推荐关注列表项
 */
public class RecommendAttentionItemView extends FrameLayout {
    private ImageView coverImage;
    private TextView titleView;
    private TextView fansView;
    private TextView introView;
    private TextView attentionButton;
    private String userName;
    private boolean followed;

    public RecommendAttentionItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RecommendAttentionItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecommendAttentionItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A null item leaves the row showing whatever it held before, including the previous userName
     * for the follow button.
     */
    public void setData(HelperConstants.ItemInfo item) {
        if (item != null) {
            userName = item.title;
            // The avatar is loaded from summary and cropped to a circle. position fills the fan
            // count and imageUrl fills the intro line.
            Glide.with(getContext())
                    .load(item.summary)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(coverImage);
            titleView.setText(item.title);
            fansView.setText(String.format("粉丝数：%s", item.position));
            introView.setText(String.format("简介：%s", item.imageUrl));
            NewsActions.bindFollowButton(attentionButton, userName);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_recommend_attention_item, this, true);
        // Gives the row full parent width and content height. A parent that adds the row with its
        // own params would replace these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        coverImage = (ImageView) findViewById(R.id.view_recommend_attention_item_img);
        titleView = (TextView) findViewById(R.id.view_recommend_attention_item_title);
        fansView = (TextView) findViewById(R.id.view_recommend_attention_item_fans);
        introView = (TextView) findViewById(R.id.view_recommend_attention_item_intro);
        attentionButton = (TextView) findViewById(R.id.view_recommend_attention_item_attention);
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a bound name (never set, or an empty title) the click does nothing.
                if (!TextUtils.isEmpty(userName)) {
                    // followed is read from the SDK's state, which other rows and screens change
                    // too.
                    followed = ObdeliaSdk.getInstance().isAttention(userName);
                    // The new state is the inverse of what the SDK reports now, not of the local
                    // flag, so a row that is out of date with other screens still flips the real
                    // state.
                    AppStateManager.getInstance().setFollowed(userName, !followed);
                    NewsActions.bindFollowButton(attentionButton, userName);
                    followed = !followed;
                }
            }
        });
    }
}
