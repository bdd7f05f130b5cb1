/*
 * A fixed-height top bar that inflates its own layout and lets the hosting activity opt into a
 * back button, a title, a settings button and a now-playing indicator. showBackButton, setTitle
 * and bindSettingButton each make their view visible and attach its action. bindPlayer wires the
 * play view to open PlayActivity and subscribes to the DataStore's playback info with the activity
 * as owner. Each update then hides the play view or shows it with a state label and the publisher
 * cover. The coverUrl field remembers the last requested icon URL, so repeated updates with the
 * same URL skip the image load.
 */
package com.obdelia.car.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obdelia.R;
import com.obdelia.car.image.ThumbnailOptions;
import com.obdelia.car.activity.PlayActivity;
import com.obdelia.car.activity.PublisherActivity;
import com.obdelia.car.activity.SettingActivity;
import com.obdelia.car.data.DataStore;
import com.obdelia.car.model.PlaybackInfo;

import core.service.ServiceLocator;
import core.resource.ResourceHelper;

public class NavigationComponentView extends RelativeLayout {

    private View backView;
    private TextView titleView;
    private View playView;
    private ImageView playImageView;
    private TextView playTextView;
    private View settingView;
    private String coverUrl;

    public NavigationComponentView(Context context) {
        super(context);
        initViews();
    }

    public NavigationComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NavigationComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationComponentView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forwarded only when the parent gives an exact size; any other mode is measured
        // as UNSPECIFIED with size 0. For example, AT_MOST 1080 lets the children pick their own
        // width.
        int wmSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            wmSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY);
        }
        // The bar always has a fixed height
        int hmSpec = MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.dp44),
                MeasureSpec.EXACTLY);
        super.onMeasure(wmSpec, hmSpec);
    }

    public void showBackButton(Activity activity) {
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener((v) -> {
            finishActivity(activity, v);
        });
    }

    /**
     * The clicked view is unused; the back button simply ends the activity passed to
     * showBackButton.
     */
    private static void finishActivity(Activity activity, View v) {
        activity.finish();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public void bindPlayer(AppCompatActivity activity) {
        playView.setOnClickListener((v) -> {
            openPlayActivity(activity, v);
        });
        // The observer is registered with the activity as owner, so the indicator follows playback
        // changes for that screen without any polling here.
        ServiceLocator.get(DataStore.class).getPlayInfoData().observe(activity, (info) -> {
            updatePlayState(info);
        });
    }

    private static void openPlayActivity(AppCompatActivity activity, View v) {
        Intent intent = new Intent(activity, PlayActivity.class);
        // Extra flag marking that the player was opened from the publisher screen; any other host
        // launches PlayActivity without it.
        if (activity instanceof PublisherActivity) {
            intent.putExtra("key_is_publisher_activity", true);
        }
        activity.startActivity(intent);
    }

    private void updatePlayState(PlaybackInfo info) {
        // States not listed here leave the play view as it was. The three hidden states use
        // INVISIBLE, so the bar keeps its layout space.
        switch (info.state) {
            case UNDEFINE:
            case SWITCH:
            case ALL_FINISHED:
                playView.setVisibility(INVISIBLE);
                break;
            case PLAYING:
                loadCover(info);
                playTextView.setText(R.string.play_playing);
                playView.setVisibility(VISIBLE);
                break;
            case PAUSED:
                loadCover(info);
                playTextView.setText(R.string.play_paused);
                playView.setVisibility(VISIBLE);
                break;
            case STOPPED:
                loadCover(info);
                playTextView.setText(R.string.play_stopped);
                playView.setVisibility(VISIBLE);
                break;
        }
    }

    public void bindSettingButton(Activity activity) {
        settingView.setVisibility(VISIBLE);
        settingView.setOnClickListener((v) -> {
            openSettingActivity(activity, v);
        });
    }

    private static void openSettingActivity(Activity activity, View v) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    private void loadCover(PlaybackInfo info) {
        // A null or empty URL shows the default drawable and clears coverUrl, so a later real URL
        // is always loaded. A URL equal to the last one skips the Glide request. For example, two
        // PLAYING updates with the same URL load it only once.
        if (TextUtils.isEmpty(info.publisherIconUrl)) {
            coverUrl = null;
            playImageView.setImageResource(R.drawable.icon_publisher_default);
        } else if (!info.publisherIconUrl.equals(coverUrl)) {
            coverUrl = info.publisherIconUrl;
            Glide.with(playImageView)
                    .load(coverUrl)
                    .circleCrop()
                    .thumbnail(ServiceLocator.get(ThumbnailOptions.class))
                    .into(playImageView);
        }
    }

    private void initViews() {
        // attachToRoot is true, so the layout's children are added under this RelativeLayout. The
        // findViewById calls that follow depend on this having run first.
        LayoutInflater.from(getContext()).inflate(R.layout.car_view_navigation_component,
                this, true);
        backView = findViewById(R.id.view_navigation_component_back);
        titleView = findViewById(R.id.view_navigation_component_title);
        playView = findViewById(R.id.view_navigation_component_play);
        playImageView = findViewById(R.id.view_navigation_component_play_img);
        playTextView = findViewById(R.id.view_navigation_component_play_text);
        settingView = findViewById(R.id.view_navigation_component_setting);
    }
}
