/*
 * Bottom share panel for a NewsItem. show stores the activity and the item, inflates a
 * ThirdShareView whose platform taps go to platformListener, shows the dialog and pins it to the
 * bottom at full width. Choosing a platform builds an ArticleInfo from the item and hands it to
 * the ThirdPartyHelper singleton with shareCallback registered. Choosing PLATFORM_NONE unhooks
 * both callbacks and closes the dialog. shareCallback shows a short toast and dismisses whenever
 * it is called.
 */
package com.obdelia.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdelia.R;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.NewsItem;
import com.obdelia.module.ThirdShareView;

public class ShareDialog extends Dialog {
    /**
     * Activity the share call runs against, set through setShareData before initView.
     */
    Activity activity;
    NewsItem shareInfo;
    ThirdShareView shareView;

    public ShareDialog(@NonNull Context context) {
        super(context);
    }

    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ShareDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
    }

    /**
     * The window feature is requested before initView adds content, and the window attributes are
     * set after show(); the height comes from the dp129 dimension.
     */
    public static void show(Activity activity, NewsItem shareInfo_) {
        ShareDialog listDialog = new ShareDialog(activity);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        listDialog.setShareData(activity, shareInfo_);
        listDialog.initView();
        listDialog.show();

        Window dialogWindow = listDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.dp129);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
    }

    /**
     * Must be called before a platform can be chosen, since platformListener reads both shareInfo
     * and activity.
     */
    public void setShareData(Activity activity_, NewsItem shareInfo_) {
        activity = activity_;
        shareInfo = shareInfo_;
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_layout, null);
        shareView = view.findViewById(R.id.share_view);
        shareView.setClickEventCb(platformListener);
        setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    /**
     * Reacts to any onProgress value, whatever its number, by showing the toast and closing the
     * dialog.
     */
    private HelperConstants.ValueListener shareCallback = new HelperConstants.ValueListener() {
        @Override
        public void onProgress(int value) {
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    };

    private HelperConstants.ResultListener platformListener = new HelperConstants.ResultListener() {
        @Override
        public void onItemSelected(SdkTypes.Platform platform) {
            // PLATFORM_NONE clears both the view's click callback and the singleton's share
            // listener before closing, so neither keeps pointing at this dialog.
            if (platform == SdkTypes.Platform.PLATFORM_NONE) {
                shareView.setClickEventCb(null);
                ThirdPartyHelper.getInstance().setShareListener((HelperConstants.ValueListener) null);
                ShareDialog.this.dismiss();
            } else {
                // Only url, title and content are copied from the item; sid goes into desc below.
                HelperConstants.ArticleInfo articleInfo = new HelperConstants.ArticleInfo();
                articleInfo.url = shareInfo.url;
                articleInfo.title = shareInfo.title;
                articleInfo.content = shareInfo.content;
                String logId = ObdeliaSdk.getInstance().generateLogId();
                String userId = ThirdPartyHelper.getInstance().getOpenId();
                // Share page link built from sid, the SDK's log id as log_id and the open id as
                // user_id. Values are joined unencoded, and a null shows up as the text "null".
                articleInfo.desc = "https://app.newsreader.example/html/share/index.html?sid=" + shareInfo.sid + "&log_id=" + logId + "&user_id=" + userId;
                // Registered before share so a result cannot arrive before the listener is in
                // place.
                ThirdPartyHelper.getInstance().setShareListener(shareCallback);
                // The result comes back through shareCallback; until then, or until another
                // dismissal, the dialog stays open.
                ThirdPartyHelper.getInstance().share(activity, articleInfo, platform);
            }
        }
    };
}
