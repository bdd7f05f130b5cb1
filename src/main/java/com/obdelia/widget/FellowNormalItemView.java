/*
 * Row view that shows a source's name, intro, circular cover image and a follow toggle. bind
 * stores the item, fills the text and image, seeds the followed flag from ObdeliaSdk, then redraws
 * the toggle through updateFollowState. Clicking the toggle flips the flag, saves it through
 * AppStateManager under the item's name, and redraws. bind must run before the first click,
 * because the click handler reads item.name.
 */
package com.obdelia.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.parser.SourceListParser;

public class FellowNormalItemView extends FrameLayout {
    private TextView stateView, nameView, introView;
    private ImageView coverView;
    /**
     * Set only by bind; it stays null until then, and the toggle's click handler dereferences it.
     */
    private SourceListParser.SourceInfo item;
    private boolean followed;

    public FellowNormalItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FellowNormalItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FellowNormalItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FellowNormalItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void bind(SourceListParser.SourceInfo itemData){
        this.item = itemData;
            nameView.setText(item.name);
            introView.setText(item.intro);
            Glide.with(coverView)
                    .load(item.cover)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(coverView);

        // The initial state is read from ObdeliaSdk, but toggles are written through
        // AppStateManager; after a click the label follows this view's own flag.
        followed = ObdeliaSdk.getInstance().isAttention(item.name);
        updateFollowState();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_fellow_normal_item, this, true);
        nameView = findViewById(R.id.view_fellow_normal_item_name);
        introView = findViewById(R.id.view_fellow_normal_item_intro);
        coverView = findViewById(R.id.view_fellow_normal_item_cover);
        stateView = findViewById(R.id.view_fellow_normal_item_state);
        // The listener is attached once at inflation and always acts on the item last passed to
        // bind, so a recycled row needs no new listener.
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag is flipped before saving, so the value written to AppStateManager
                // is the new state and the redraw matches it.
                followed = !followed;
                AppStateManager.getInstance().setFollowed(item.name, followed);
                updateFollowState();
            }
        });
    }

    /**
     * Maps the flag to label, ARGB text colour (grey when followed, white otherwise) and
     * background drawable; both branches set all three, so a reused view never keeps styling from
     * an earlier item.
     */
    private void updateFollowState(){
        if(followed){
            stateView.setText("已关注");
            stateView.setTextColor(0xff9b9b9b);
            stateView.setBackgroundResource(R.drawable.publisher_followed_bg);
        } else {
            stateView.setText("关注 +");
            stateView.setTextColor(0xffffffff);
            stateView.setBackgroundResource(R.drawable.publisher_follow_bg);
        }
    }
}
