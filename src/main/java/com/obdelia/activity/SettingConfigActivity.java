/*
 * Settings screen: three switches stored as 0 or 1 ints in SdkPreferences, image cache clearing,
 * about and web agreement pages, app update, logout and account cancellation. onCreate only wires
 * views to two shared listener fields that dispatch on view id. onResume refreshes login-dependent
 * buttons, switch positions and version text each time the screen returns, so changes made
 * elsewhere show up. Logout and cancellation both set RESULT_OK with a login flag extra for the
 * caller.
 */
package com.obdelia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.obdelia.R;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.HelperConstants.IndexCallback;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.helper.UpgradeHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes.OperationListener;
import com.obdelia.letingsdk.core.SdkTypes.ResultState;
import com.obdelia.letingsdk.parser.CatalogParser;
import com.obdelia.module.VersionInfo;
import com.obdelia.player.control.WakeLockHelper;
import com.obdelia.store.CommonUtils;
import com.obdelia.letingsdk.core.PreferenceCleaner;
import com.obdelia.widget.ClearCacheDialog;
import com.obdelia.widget.LogoutDialog;
import com.obdelia.widget.UpdateDialog;

import java.io.File;
import java.util.ArrayList;

public class SettingConfigActivity extends BaseActivity {

    private SwitchCompat autoPlaySwitch, lockScreenSwitch, flagRecSwitch;
    private TextView updateInfoView;
    private View logoutView;
    private TextView cancelLoginView;

    /**
     * Snapshot taken in refreshVersionInfo; the update button reads this copy, so it reflects the
     * state at the last onResume.
     */
    private VersionInfo latestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_config);

        // clickListener is a field initializer, so it already exists when onCreate runs.
        findViewById(R.id.activity_setting_config_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_config_clear_cache).setOnClickListener(clickListener);

        autoPlaySwitch = findViewById(R.id.activity_setting_config_auto_play);
        // The listener is attached before onResume calls setChecked, so any stored value that
        // differs from the switch's current state fires it and writes that value back.
        autoPlaySwitch.setOnCheckedChangeListener(checkedListener);
        autoPlaySwitch.setThumbResource(R.drawable.setting_switch_thumb);
        autoPlaySwitch.setTrackResource(R.drawable.setting_switch_track);

        lockScreenSwitch = findViewById(R.id.activity_setting_config_lock_screen);
        lockScreenSwitch.setOnCheckedChangeListener(checkedListener);
        lockScreenSwitch.setThumbResource(R.drawable.setting_switch_thumb);
        lockScreenSwitch.setTrackResource(R.drawable.setting_switch_track);

        flagRecSwitch = findViewById(R.id.activity_setting_config_flag_rec);
        flagRecSwitch.setOnCheckedChangeListener(checkedListener);
        flagRecSwitch.setThumbResource(R.drawable.setting_switch_thumb);
        flagRecSwitch.setTrackResource(R.drawable.setting_switch_track);

        findViewById(R.id.activity_setting_config_about).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_config_user_agreement).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_config_privacy_clause).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_config_update).setOnClickListener(clickListener);
        updateInfoView = findViewById(R.id.activity_setting_config_update_info);

        logoutView = findViewById(R.id.activity_setting_config_logout);
        logoutView.setOnClickListener(clickListener);

        cancelLoginView = findViewById(R.id.activity_setting_config_cancel_login);
        cancelLoginView.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logout
        if (ThirdPartyHelper.getInstance().isLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
            cancelLoginView.setVisibility(View.VISIBLE);

        } else {
            logoutView.setVisibility(View.GONE);
            cancelLoginView.setVisibility(View.GONE);
        }

        // Switches
        int autoPlay = SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.autoPlayKey, 1);
        if (1 == autoPlay) {
            autoPlaySwitch.setChecked(true);
        } else {
            autoPlaySwitch.setChecked(false);
        }

        int lockScreen = SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.lockScreenKey, 1);
        if (1 == lockScreen) {
            lockScreenSwitch.setChecked(true);
        } else {
            lockScreenSwitch.setChecked(false);
        }
        int recFlag = SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.recFlagKey, 1);
        if (1 == recFlag) {
            flagRecSwitch.setChecked(true);
        } else {
            flagRecSwitch.setChecked(false);
        }

        // Version info
        refreshVersionInfo();
    }

    private void refreshVersionInfo() {
        latestVersion = UpgradeHelper.getInstance().getUpgradeInfo();

        // Shown only if the package lookup throws.
        String localVersion = "v3.0.1";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null upgrade record counts as up to date; the install prompt needs both a record and
        // localVersionReady.
        if (null == latestVersion || !latestVersion.localVersionReady) {
            updateInfoView.setText(String.format("当前版本%s，已是最新版本", localVersion));
        } else {
            updateInfoView.setText(String.format("当前版本%s，有新版本点击安装", localVersion));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.activity_setting_config_back:
                    finish();
                    break;
                case R.id.activity_setting_config_clear_cache:
                    // The cache is cleared before the dialog is built, and the dialog object is
                    // not kept.
                    clearCache();
                    new ClearCacheDialog(SettingConfigActivity.this);
                    break;
                case R.id.activity_setting_config_about:
                    startActivity(new Intent(SettingConfigActivity.this, SettingAboutActivity.class));
                    break;
                case R.id.activity_setting_config_user_agreement:
                    Intent intentService = new Intent(SettingConfigActivity.this, WebViewActivity.class);
                    Bundle bdService = new Bundle();
                    bdService.putString("url", "https://protocol.example/html/protocol/agreement.html");
                    // The zoom value is passed to WebViewActivity as an extra alongside the page
                    // address.
                    bdService.putInt("zoom", 60);
                    intentService.putExtras(bdService);
                    startActivity(intentService);
                    break;
                case R.id.activity_setting_config_privacy_clause:
                    Intent intentPrivacy = new Intent(SettingConfigActivity.this, WebViewActivity.class);
                    Bundle bdPrivacy = new Bundle();
                    bdPrivacy.putString("url", "https://protocol.example/html/protocol/mobileIndex.html");
                    bdPrivacy.putInt("zoom", 60);
                    intentPrivacy.putExtras(bdPrivacy);
                    startActivity(intentPrivacy);
                    break;
                case R.id.activity_setting_config_update:
                    // Same test as refreshVersionInfo, so the text and the button agree.
                    if (null == latestVersion || !latestVersion.localVersionReady) {
                        Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                    } else {
                        new UpdateDialog(SettingConfigActivity.this).bind(latestVersion);
                    }
                    break;
                case R.id.activity_setting_config_logout:
                    // Runs only after the user confirms; the logout callback only logs, and the
                    // buttons, result and empty user id are set at once without waiting for it.
                    new LogoutDialog("logout", SettingConfigActivity.this, new LogoutDialog.LogoutCallback() {
                        @Override
                        public void onConfirm() {
                            ObdeliaLog.logWithTag("SettingConfigActivity", "SettingConfigLogoutDialog: 点击退出");
                            ThirdPartyHelper.getInstance().setLogout(SettingConfigActivity.this, new IndexCallback() {
                                @Override
                                public void onIndexChanged(int index) {
                                    ObdeliaLog.logWithTag("SettingConfigActivity", "setLogout: 退出成功");
                                }
                            });
                            logoutView.setVisibility(View.GONE);
                            cancelLoginView.setVisibility(View.GONE);
                            Intent data = new Intent();
                            data.putExtra("ACTIVITY_RESULT_LOGIN_SETTING", true);
                            setResult(Activity.RESULT_OK, data);
                            ObdeliaSdk.getInstance().setUserId("");
                        }
                    });
                    break;
                case R.id.activity_setting_config_cancel_login:
                    // Confirmation wipes local state in this order: catalogs, countdown,
                    // preference files, memory store, SDK preferences, image cache and app data,
                    // then logs out and asks the SDK to cancel the account. Neither call is
                    // awaited, and only a successful cancellation is logged. With SDK preferences
                    // cleared, the next onResume shows every switch on.
                    new LogoutDialog("cancel", SettingConfigActivity.this, new LogoutDialog.LogoutCallback() {
                        @Override
                        public void onConfirm() {
                            ObdeliaLog.logWithTag("SettingConfigActivity", "SettingConfigLogoutDialog: cancel_login 点击注销");
                            CatalogParser.getInstance().reset();
                            CommonUtils.updateSelectedCatalogs(new ArrayList<>());
                            AppStateManager.getInstance().resetCountdown();
                            PreferenceCleaner.clearPreferences(getApplicationContext());
                            MemoryStore.clearAll();
                            SdkPreferences.getInstance().clear();
                            clearCache();
                            AppStateManager.getInstance().clearData();
                            ThirdPartyHelper.getInstance().setLogout(SettingConfigActivity.this, new IndexCallback() {
                                @Override
                                public void onIndexChanged(int index) {
                                    ObdeliaLog.logWithTag("SettingConfigActivity", "setLogout: cancel_login 退出成功");
                                }
                            });
                            ObdeliaSdk.getInstance().cancelAccount(new OperationListener() {
                                @Override
                                public void onResult(ResultState state, int taskId) {
                                    if (state == ResultState.STATE_SUCCESS) {
                                        ObdeliaLog.logWithTag("SettingConfigActivity", "requestCancelLogin: 注销成功");
                                    }
                                }
                            });

                            logoutView.setVisibility(View.GONE);
                            cancelLoginView.setVisibility(View.GONE);
                            Intent data = new Intent();
                            data.putExtra("ACTIVITY_RESULT_LOGIN_SETTING", true);
                            setResult(Activity.RESULT_OK, data);
                            ObdeliaSdk.getInstance().setUserId("");
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.activity_setting_config_auto_play:
                    // Every switch stores 1 when checked and 0 when not, matching the default of 1
                    // read in onResume.
                    SdkPreferences.getInstance().putInt2(SdkPreferences.autoPlayKey, isChecked ? 1 : 0);
                    break;
                case R.id.activity_setting_config_lock_screen:
                    SdkPreferences.getInstance().putInt2(SdkPreferences.lockScreenKey, isChecked ? 1 : 0);
                    // A checked switch calls holdScreenLock and an unchecked one acquireWakeLock.
                    if (isChecked) {
                        WakeLockHelper.getInstance().holdScreenLock();
                    } else {
                        WakeLockHelper.getInstance().acquireWakeLock();
                    }
                    break;
                case R.id.activity_setting_config_flag_rec:
                    try {
                        // The toast asks the user to restart the app when the new state differs
                        // from the value held in MemoryStore. If that lookup throws, for example
                        // on a missing or non-boolean value, the exception is swallowed and no
                        // toast shows, but the preference is still saved below.
                        if (isChecked != (Boolean) MemoryStore.get(HelperConstants.StorageKey.KEY_RECFLAG)) {
                            Toast.makeText(getApplicationContext(), "请退出应用，重新进入示例资讯", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    SdkPreferences.getInstance().putInt2(SdkPreferences.recFlagKey, isChecked ? 1 : 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the image disk cache folder under the app's cache directory is deleted; other cache
     * files stay.
     */
    private void clearCache() {
        File dir = new File(getCacheDir(), "image_manager_disk_cache");
        deleteRecursively(dir);
    }

    /**
     * Depth first, so each folder's contents are removed before the folder itself, because
     * File.delete does not remove a non-empty directory. Delete results are ignored, so a failed
     * deletion goes unreported.
     */
    private void deleteRecursively(File dir) {
        if (!dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
            dir.delete();
        } else {
            dir.delete();
        }
    }
}
