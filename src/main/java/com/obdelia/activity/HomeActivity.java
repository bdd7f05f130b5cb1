/*
 * Runs the app's home screen: a toolbar of channel tabs, a news page fragment below it, a side
 * drawer and a search panel. Tab taps in the toolbar and page swipes in the fragment feed each
 * other through toolBarListener and newsPageListener, so both stay on the same position. The
 * drawer entries and the drawer header start other screens, several of them with request codes
 * that onActivityResult maps to a header refresh, an adapter refresh or a tab change. The
 * wasPaused flag and HomeWatcherReceiver.homeKeyPressed carry state across pause, back and resume,
 * so the toolbar's play status and play button handler are re-run when the home view returns. A
 * scan path reads a QR code and then either authorizes a login through the SDK or opens the
 * scanned URL in a browser after a short timer.
 */
package com.obdelia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obdelia.App;
import com.obdelia.MusicPlayerService;
import com.obdelia.R;
import com.obdelia.activity.fragment.HomeNewsPageFragment;
import com.obdelia.helper.AdHelper;
import com.obdelia.helper.AppStateManager;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.business.CountdownTimer;
import com.obdelia.letingsdk.core.ObdeliaLog;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.module.ChannelGroup;
import com.obdelia.module.ChannelInfo;
import com.obdelia.player.PlayerManager;
import com.obdelia.player.control.PlayController;
import com.obdelia.receiver.HomeWatcherReceiver;
import com.obdelia.store.PreferenceUtils;
import com.obdelia.widget.HomeToolBar;
import com.obdelia.widget.SearchPanel;
import com.obdelia.widget.dialog.TipsPopupWindow;
import com.umeng.socialize.UMShareAPI;

public class HomeActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for LoginActivity. The other request codes in use are the literals 1, 3, 4, 5
     * and 6, plus the scanner's own IntentIntegrator.REQUEST_CODE.
     */
    private static final int REQUEST_LOGIN = 2;

    TextView headName;
    TextView headDesc;
    HomeToolBar toolBar;
    private HomeNewsPageFragment newsPageFragment;
    /**
     * Location channel saved in onStop. A result with request code 6 compares against it to decide
     * whether the tab selection must be reset.
     */
    private ChannelGroup.Channel localInfo;
    private ImageView headView;
    private SearchPanel searchPanel;
    private AlertDialog scanDialog;
    /**
     * Created on the first scan result that is not a login code, then reused for later scans.
     */
    private CountdownTimer timer = null;
    /**
     * Read by urlCallback only when the timer fires. A second scan before that tick replaces it,
     * so only the newest URL is opened.
     */
    private String pendingUrl = "";
    /**
     * Static reference that onCreate sets to the most recently created instance.
     */
    public static HomeActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);

        // The flag is read with a default of 0 and set to 1 before asking. The permission request
        // therefore happens only while that stored preference is unset. Its request code 1 belongs
        // to the permission callback, not to onActivityResult's code 1.
        if (SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.hasLaunchedKey, 0) == 0) {
            SdkPreferences.getInstance().putInt2(SdkPreferences.hasLaunchedKey, 1);
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    1);
        }

        // Native ad creation is skipped when the ad helper has not been initialized.
        if (AdHelper.getInstance().isInitialized()) {
            AdHelper.getInstance().createAdNative(this);
            ObdeliaLog.logInfo("HomeActivity onCreate");
        }

        toolBar = findViewById(R.id.toolbar);
        ImageView addCatalog = findViewById(R.id.bar_add);
        RecyclerView tabs = findViewById(R.id.bar_catalog);
        toolBar.setToolView(tabs, addCatalog);
        toolBar.setNavigationIcon(null);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The listener is attached before refreshTabs because toolBarListener is the only place
        // that creates newsPageFragment. A tab selection without it would leave the page area
        // empty.
        toolBar.setCatalogTooBarListener(toolBarListener);
        toolBar.refreshTabs();

        searchPanel = new SearchPanel(this);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolBar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The drawer indicator is hidden. The drawer opens from the bar_head tap set up below or
        // by swiping, since the lock mode is unlocked.
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        NavigationView navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        setupNavigationHeader(navView);
        // Each drawer entry is reached two ways: through the NavigationView item listener and
        // through a click listener on the view with the same id. Both paths start the same screens
        // with the same request codes.
        navView.findViewById(R.id.nav_recoSetting).setOnClickListener(this);
        navView.findViewById(R.id.nav_follow).setOnClickListener(this);
        navView.findViewById(R.id.nav_setting).setOnClickListener(this);
        navView.findViewById(R.id.nav_newstimer).setOnClickListener(this);
        navView.findViewById(R.id.nav_history).setOnClickListener(this);
        navView.findViewById(R.id.nav_suggest).setOnClickListener(this);
        navView.findViewById(R.id.nav_scan).setOnClickListener(this);

        final View barHead = toolBar.findViewById(R.id.bar_head);
        barHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // The tip is posted to barHead so that it runs after the current layout pass, once the
        // anchor view has been placed.
        if (PreferenceUtils.isAppFirstStart(App.appContext)) {
            barHead.post(new Runnable() {
                @Override
                public void run() {
                    TipsPopupWindow.show(App.appContext, barHead);
                }
            });
        }

        // The music player service is started on every onCreate.
        startService(new Intent(HomeActivity.this, MusicPlayerService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A catalog id from the new intent is kept only if it matches the key of a history item.
        // Otherwise it is replaced by a fixed catalog id; for example, an id "x" that no history
        // item has selects the fixed tab.
        String catalogId = intent.getStringExtra("KEY_CATALOG_ID");
        Log.i("HomeActivity", "onNewIntent catalogId:" + catalogId);

        // A missing or empty extra leaves the current tab unchanged.
        if (!TextUtils.isEmpty(catalogId)) {
            boolean bHistory = false;
            for (int i = 0; i < AppStateManager.getInstance().historyItems.size(); i++) {
                if (AppStateManager.getInstance().historyItems.get(i).key.equals(catalogId)) {
                    bHistory = true;
                    break;
                }
            }

            if (!bHistory) {
                catalogId = "com.obdelia.parser.catalog_id";
            }

            if (null != toolBar) {
                toolBar.setSelectTab(catalogId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK first, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        ObdeliaLog.logWithTag("HomeActivity", "HomeActivity:onActivityResult---:" + requestCode);

        // Code 1 comes back from CatalogActivity, started by onCatalogClick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String newId = data.getStringExtra("ACTIVITY_RESULT_ADD_CATALOG");
            // The pages are made anew from the edited channel list, starting at the tab selected below.
            newsPageFragment = null;
            toolBar.setSelectTab(newId);
        } else if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            updateHeader();
            newsPageFragment.refreshAllChildAdapters();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            updateHeader();
            newsPageFragment.refreshAllChildAdapters();
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            newsPageFragment.refreshAllChildAdapters();
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            updateHeader();
        } else if (requestCode == 6) {
            ChannelGroup.Channel info = ThirdPartyHelper.getInstance().getLocation();
            if (localInfo != null && info != null &&
                    localInfo.channelName != null && localInfo.channelName.equals(info.channelName)) {
                ObdeliaLog.logWithTag("HomeActivity", "localInfo is the same:" + localInfo.channelName);
            } else {
                toolBar.setSelectTab("");
                newsPageFragment.scrollToHighlightedItem();
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // The scanner's contents may be empty or null; handleScanResult returns early in that
            // case.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                String url = scanResult.getContents();
                handleScanResult(url);
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the replace run even after the activity has saved its state,
     * for example when a tab is selected from onActivityResult, without throwing
     * IllegalStateException. If the activity is then recreated, the change can be lost.
     */
    private void replaceFragment(FragmentManager fragmentManager, Fragment replaceFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.home_fragment, replaceFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * newsPageFragment stays null until the first onTabSelected, and is set back to null when the
     * channels were edited. That call creates it with the tab position as its starting page, and
     * later calls only move it.
     */
    private HomeToolBar.CatalogListener toolBarListener = new HomeToolBar.CatalogListener() {
        @Override
        public void onTabSelected(ChannelInfo selectedItem, int position) {
            if (newsPageFragment == null) {
                newsPageFragment = new HomeNewsPageFragment();
                Bundle bundle = new Bundle();
                // The tab position goes in as an argument, so the new fragment opens on the page
                // of the tab just chosen.
                bundle.putInt("DEFAULT_SELECTED_POSITION", position);
                newsPageFragment.setArguments(bundle);
                newsPageFragment.setPageSelectListener(newsPageListener);
                replaceFragment(getSupportFragmentManager(), newsPageFragment);
            } else {
                newsPageFragment.selectPosition(position);
            }
        }

        @Override
        public void onCatalogClick() {
            Intent intent = new Intent(HomeActivity.this, CatalogActivity.class);
            // Its result arrives in onActivityResult under code 1 and carries the catalog id to
            // select.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onCatalogDismissed() {
            // Checked because the catalog view can be dismissed before any tab has created the
            // fragment.
            if (newsPageFragment != null) {
                newsPageFragment.scrollToPlayingItem();
            }
        }
    };

    /**
     * Passes page swipes back to the toolbar. Together with selectPosition in onTabSelected, this
     * keeps tab and page in step in both directions.
     */
    private HomeNewsPageFragment.PageSelectListener newsPageListener = new HomeNewsPageFragment.PageSelectListener() {
        @Override
        public void onPageSelected(int position) {
            toolBar.setSelectTab(position);
        }
    };

    /**
     * Assigns headView, headName and headDesc before calling updateHeader, which writes to them.
     * Any later updateHeader call depends on this having run once in onCreate.
     */
    private void setupNavigationHeader(NavigationView navigationView) {
        View headerMenu = navigationView.findViewById(R.id.home_menu_head);
        View headerContent = navigationView.findViewById(R.id.nav_head_content);
        headView = headerMenu.findViewById(R.id.nav_headView);
        // Tapping the header opens the profile editor while logged in (result code 5). Otherwise
        // it opens login and closes the drawer.
        headerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read at tap time, not at setup, so it reflects any login that
                // happened since the drawer was built.
                boolean isLoggedIn = ThirdPartyHelper.getInstance().isLoggedIn();
                if (isLoggedIn) {
                    startActivityForResult(new Intent(HomeActivity.this, UserActivity.class), 5);
                    return;
                }
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        headName = headerMenu.findViewById(R.id.nav_headName);
        headDesc = headerMenu.findViewById(R.id.nav_headDesc);
        updateHeader();
    }

    /**
     * When logged in, the stored user item's album field is used as the avatar URL and its artist
     * field as the name. The same URL goes to the toolbar and to the search panel. When logged
     * out, the default drawable is shown and both are given an empty URL.
     */
    private void updateHeader() {
        boolean isLoggedIn = ThirdPartyHelper.getInstance().isLoggedIn();
        if (isLoggedIn) {
            HelperConstants.PlayItem item = ThirdPartyHelper.getInstance().getUserInfo();
            Glide.with(this)
                    .load(item.album)
                    .placeholder(R.drawable.leftbar_login).fallback(R.drawable.leftbar_login)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(headView);
            headName.setText(item.artist);
            toolBar.loadHeadImage(item.album);

            if (null != searchPanel) {
                searchPanel.loadUserAvatar(item.album);
            }
        } else {
            headView.setImageResource(R.drawable.leftbar_login);
            headName.setText("请登录");
            toolBar.loadHeadImage("");

            if (null != searchPanel) {
                searchPanel.loadUserAvatar("");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A value of 0 is View.VISIBLE. While search is showing, the pending type is SEARCH and
        // the method returns, skipping both the play status steps and the header refresh.
        if (searchPanel.getVisibility() == 0) {
            PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.SEARCH);
            return;
        } else {
            PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.HOME);

            // wasPaused is set only by onPause, so the first resume after onCreate skips
            // showPlayStatus.
            if (wasPaused) {
                wasPaused = false;
                toolBar.showPlayStatus();
            }

            // The flag is set when back moves the task away during playback. On return it is
            // cleared first, so the toolbar's play button handler runs only once per such exit.
            if (HomeWatcherReceiver.homeKeyPressed) {
                HomeWatcherReceiver.homeKeyPressed = false;
                toolBar.onPlayButtonClick();
            }
        }

        updateHeader();
    }

    boolean wasPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved here so that a later code 6 result can tell whether the location channel changed
        // while this screen was hidden.
        localInfo = ThirdPartyHelper.getInstance().getLocation();
    }

    @Override
    public void onBackPressed() {
        // Back has three outcomes. If the search panel was visible, it is closed and the home
        // steps from onResume are redone. If playback is running, the task moves to the background
        // and the process keeps running. Otherwise the activity finishes and its process is ended.
        if (searchPanel.dismissIfVisible()) {
            PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.HOME);

            if (wasPaused) {
                wasPaused = false;
                toolBar.showPlayStatus();
            }

            // The fragment's onResume is called directly because closing the panel brings no
            // lifecycle callback to the fragment.
            newsPageFragment.onResume();

            if (HomeWatcherReceiver.homeKeyPressed) {
                HomeWatcherReceiver.homeKeyPressed = false;
                toolBar.onPlayButtonClick();
            }
        } else if (PlayController.getInstance().isPlaying()) {
            moveTaskToBack(true);
            // Marks that back was pressed during playback, for onResume or closeSearchView to act
            // on.
            HomeWatcherReceiver.homeKeyPressed = true;
        } else {
            super.onBackPressed();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer is closed before the target screen starts. Returning true marks the item as
        // handled.
        drawerLayout.closeDrawer(GravityCompat.START);

        if (id == R.id.nav_recoSetting) {
            Intent intent = new Intent(this, SettingPreferenceActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_follow) {
            Intent intent = new Intent(this, SettingFellowActivity.class);
            startActivityForResult(intent, 4);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, SettingConfigActivity.class);
            startActivityForResult(intent, 3);
        } else if (id == R.id.nav_history) {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_newstimer) {
            Intent intent = new Intent(this, NewsTimerActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_suggest) {
            Intent intent = new Intent(this, SettingFeedbackActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_scan) {
            showScanDialog();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.nav_recoSetting) {
            Intent intent = new Intent(this, SettingPreferenceActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_follow) {
            Intent intent = new Intent(this, SettingFellowActivity.class);
            startActivityForResult(intent, 4);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, SettingConfigActivity.class);
            startActivityForResult(intent, 3);
        } else if (id == R.id.nav_newstimer) {
            Intent intent = new Intent(this, NewsTimerActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_history) {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_suggest) {
            Intent intent = new Intent(this, SettingFeedbackActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_scan) {
            showScanDialog();
        }

        // The drawer is closed after the target screen starts, the same as for menu item
        // selections.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showScanDialog() {
        // The dialog is kept in a field so that its button handlers can dismiss it. Each call
        // builds and shows a new dialog.
        scanDialog = new AlertDialog.Builder(this)
                .setTitle("扫一扫")
                .setMessage("此功能用于扫码登录车机端，需要用户选择“下一步”同意获取相机权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        scanDialog.dismiss();
                    }
                })
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanDialog.dismiss();
                        HomeActivity.this.startScan();
                    }
                })
                .create();
        scanDialog.show();
    }

    private void startScan() {
        // Uses the ZXing integrator with ScanActivity as the capture screen. The result comes back
        // in onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(ScanActivity.class);
        integrator.initiateScan();
    }

    private void handleScanResult(String url) {
        ObdeliaLog.logWithTag("HomeActivity", "HomeActivity:sacn url:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // URLs with this fixed prefix carry a login code. The URL is split on "&", and the first
        // piece starting with "qr" that has a value after "=" gives the code. For example,
        // "...&qr=AB12&x=1" gives "AB12". A bare "qr" piece is skipped and the search goes on.
        if (url.startsWith("https://a.app.qq.com/o/simple.jsp?pkgname=com.obdelia")) {
            final String http_sign = "&";
            final String parameter_sign = "=";
            final String qr_code = "qr";
            String qrCode = "";
            String pair[] = url.split(http_sign);
            for (int i = 0; i < pair.length; i++) {
                if (pair[i].startsWith(qr_code)) {
                    String qrCodes[] = pair[i].split(parameter_sign);
                    if (qrCodes.length > 1) {
                        qrCode = qrCodes[1];
                        break;
                    }
                }
            }
            ObdeliaLog.logWithTag("HomeActivity", "HomeActivity:qrCode:" + qrCode);
            // An empty code means no login is attempted and nothing else happens.
            if (!TextUtils.isEmpty(qrCode)) {
                // If no user data is stored, a fresh UserInfo is used so that authorizeQrLogin still
                // runs, with that object's default fields.
                SdkTypes.UserInfo info = (SdkTypes.UserInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);
                if (info == null) {
                    info = new SdkTypes.UserInfo();
                }

                ObdeliaLog.logWithTag("HomeActivity", "INFO_USERDATA info: " + info.toString());
                ObdeliaSdk.getInstance().authorizeQrLogin(qrCode, info.nickName, info.headerImage, info.platform);
            }
        } else {
            // Any other URL is saved in pendingUrl and opened when the timer started with 500
            // fires. The toast is shown right away, before the browser opens.
            if (null == timer) {
                timer = new CountdownTimer();
            }
            pendingUrl = url;
            timer.start(500, urlCallback);
            Toast.makeText(this, "正跳转系统浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    private CountdownTimer.TickListener urlCallback = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            // Opens whatever URL pendingUrl holds at tick time through an ACTION_VIEW intent, so
            // the system picks the app that handles it.
            Uri uri = Uri.parse(pendingUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    /**
     * Repeats the steps onBackPressed takes after dismissing the search panel: pending type HOME,
     * the play status refresh if paused, the fragment's onResume, and a single play button call if
     * the home flag is set. It does not hide the panel itself.
     */
    public void closeSearchView() {
        ObdeliaLog.logWithTag("HomeActivity", "closeSearchView");
        PlayerManager.getInstance().setPendingType(PlayerManager.CategoryType.HOME);

        if (wasPaused) {
            wasPaused = false;
            toolBar.showPlayStatus();
        }

        newsPageFragment.onResume();

        if (HomeWatcherReceiver.homeKeyPressed) {
            HomeWatcherReceiver.homeKeyPressed = false;
            toolBar.onPlayButtonClick();
        }
    }
}
