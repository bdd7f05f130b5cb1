/*
 * Static helpers that list rows call for playback, likes, follows, sharing and two dialogs, most
 * of them forwarding to singletons: PlayerManager for playback, AppStateManager for likes, the
 * sleep timer and writing follow state, and ObdeliaSdk for reading follow state. Like and follow
 * toggles read the current state and write its inverse, so a view redraws by calling the matching
 * bind method after toggling. Likes are keyed by item.sid and follows by source name, so all items
 * of one source share one follow state.
 */
package com.obdelia.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.R;
import com.obdelia.activity.fragment.dialog.NewsDialog;
import com.obdelia.helper.AppStateManager;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.module.NewsItem;
import com.obdelia.player.PlayerManager;
import com.obdelia.widget.dialog.ListDialog;
import com.obdelia.widget.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻/播放常用操作
 */
public class NewsActions {

    // === 播放控制 ===

    public static void playUrl(String url, int position) {
        PlayerManager.getInstance().openCategory(url, position);
    }

    public static void seekTo(int progress) {
        PlayerManager.getInstance().seekTo(progress);
    }

    /**
     * position is the index picked in showSleepTimerPicker, from 0 for 10分钟 to 3 for 60分钟, passed
     * on unchanged to startSleepTimer.
     */
    public static void setSleepTimer(int position) {
        AppStateManager.getInstance().startSleepTimer(position);
    }

    public static void clearSleepTimer() {
        AppStateManager.getInstance().cancelSleepTimer();
    }

    // === 点赞 ===

    public static boolean isLiked(NewsItem item) {
        return AppStateManager.getInstance().isLiked(item.sid);
    }

    public static void toggleLike(NewsItem item, int position) {
        // Reads, then writes the inverse: a liked item becomes unliked and the reverse, so two
        // quick calls restore the starting state.
        boolean flag = AppStateManager.getInstance().isLiked(item.sid);
        AppStateManager.getInstance().setLiked(item.sid, !flag);
    }

    public static void bindLikeIcon(ImageView view, NewsItem item) {
        // The icon mirrors AppStateManager's like state, so it has to be bound again after
        // toggleLike to show the change.
        if (AppStateManager.getInstance().isLiked(item.sid)) {
            view.setImageResource(R.drawable.like_icon);
        } else {
            view.setImageResource(R.drawable.news_menu_like);
        }
    }

    public static void bindLikeText(TextView view, NewsItem item) {
        if (AppStateManager.getInstance().isLiked(item.sid)) {
            // The label offers the opposite action: a liked item shows 取消 (undo) and an unliked
            // one 赞.
            view.setText("取消");
        } else {
            view.setText("赞");
        }
    }

    // === 关注 ===

    public static void toggleFavorite(NewsItem item, int position) {
        // Decides on the state the follow button shows (bindFollowButton), which other rows of the
        // same source share; item.attention alone would re-follow from another row's "已关注".
        if (isFollowed(item)) {
            // item.attention changes on this item object only; other items of the same source keep
            // their own value.
            item.attention = 0;
            AppStateManager.getInstance().setFollowed(item.source, false);
        } else {
            item.attention = 1;
            AppStateManager.getInstance().setFollowed(item.source, true);
        }
    }

    public static boolean isFollowed(NewsItem item) {
        // This reads the SDK's state, as bindFollowButton and toggleFavorite do.
        return ObdeliaSdk.getInstance().isAttention(item.source);
    }

    public static void bindFollowButton(TextView view, String sourceName) {
        // Keyed by name alone, so every row showing this source gets the same label: grey text on
        // the followed background, or white text on the follow background.
        if (ObdeliaSdk.getInstance().isAttention(sourceName)) {
            view.setText("已关注");
            view.setTextColor(0xFF9B9B9B);
            view.setBackgroundResource(R.drawable.publisher_followed_bg);
        } else {
            view.setText("关注 +");
            view.setTextColor(0xFFFFFFFF);
            view.setBackgroundResource(R.drawable.publisher_follow_bg);
        }
    }

    // === 分享 ===

    public static void share(Activity activity, NewsItem item) {
        ShareDialog.show(activity, item);
    }

    // === 播放项 ===

    public static void playItem(int position) {
        PlayerManager.getInstance().openHistory(position);
    }

    /**
     * Passes the row position to PlayerManager.openSearch; SearchNewsViewHolder calls this from
     * its title, cover and play button.
     */
    public static void togglePlayback(int position) {
        PlayerManager.getInstance().openSearch(position);
    }

    // === 信息浮层 ===

    public static void showInfoDialog(Context context, String sourceKey) {
        NewsDialog dialog = new NewsDialog(context);
        // 1 is Window.FEATURE_NO_TITLE; window features must be requested before content is set,
        // so this is the first call on the new dialog.
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setupView();
        dialog.bindCatalog(sourceKey);
        dialog.show();
        // Layout is changed after show(): -1 (MATCH_PARENT) makes it full width, -2 (WRAP_CONTENT)
        // lets the height follow the content, centred, with the dialogAnim window animation.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = -1;
        params.height = -2;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialogAnim);
    }

    // === 定时器选择 ===

    public static void showSleepTimerPicker(Context context) {
        // Dialog width in pixels from the dp243 dimension, so it scales with screen density.
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp243);
        List<String> options = new ArrayList<>();
        options.add("10分钟");
        options.add("20分钟");
        options.add("30分钟");
        options.add("60分钟");
        ListDialog.show(context, size, "取消定时", options, true, new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(String text, int position) {
                // position is the option's index, so tapping 30分钟 passes 2.
                setSleepTimer(position);
            }

            @Override
            public void onClose() {
                // Closing both clears the remembered option and stops the timer; picking an option
                // only starts a timer.
                AppStateManager.getInstance().sleepOption = 0;
                clearSleepTimer();
            }
        });
    }
}
