/*
 * Shows an update prompt with version and description text, plus buttons to install a downloaded
 * package or cancel. The constructors forward to AlertDialog and run setupView, which shows the
 * dialog, fixes its width and wires both buttons. bind fills the texts and records the package
 * file. It must run before install is pressed, since installApk builds its intent from that file.
 */
package com.obdelia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obdelia.R;
import com.obdelia.module.VersionInfo;

import java.io.File;

public class UpdateDialog extends AlertDialog {
    private TextView versionText;
    private TextView contentText;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Install leaves the dialog open; only cancel dismisses it.
                case R.id.dialog_setting_config_update_install:
                    installApk();
                    break;
                case R.id.dialog_setting_config_update_cancel:
                    UpdateDialog.this.dismiss();
                    break;
            }
        }
    };

    private File apkFile;

    public UpdateDialog(Context context) {
        super(context);
        setupView();
    }

    public UpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupView();
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupView();
    }

    public void bind(VersionInfo versionInfo) {
        // The version is shown after a fixed prefix string.
        versionText.setText("\u7248\u672c\uff1a" + versionInfo.updateVersion);
        contentText.setText(versionInfo.updateDesc);
        apkFile = new File(versionInfo.apkFilePath);
    }

    private void setupView() {
        Window window = getWindow();
        Context context = getContext();
        Resources resources = context.getResources();
        show();
        window.setLayout(resources.getDimensionPixelSize(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_config_update, null, false);
        versionText = contentView.findViewById(R.id.dialog_setting_config_update_version);
        contentText = contentView.findViewById(R.id.dialog_setting_config_update_content);

        // 安装更新
        contentView.findViewById(R.id.dialog_setting_config_update_install).setOnClickListener(clickListener);
        // 取消
        contentView.findViewById(R.id.dialog_setting_config_update_cancel).setOnClickListener(clickListener);
        setContentView(contentView);
    }

    private void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK. Setting the flag here lets any context launch the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = Uri.fromFile(apkFile);
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            uri = FileProvider.getUriForFile(getContext(), "com.obdelia.file.provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The package-archive MIME type routes the view intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        getContext().startActivity(intent);
    }
}
