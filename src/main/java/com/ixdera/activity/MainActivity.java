/*
 * Launcher home screen. It inflates its layout into binding objects by hand and can jump straight
 * to a configured app. Each time it becomes visible it reapplies preferences: background, player
 * position, music mirroring, controller visibility, a floating touch-assistant overlay, the
 * favorites grid and card opacity. MusicController and TouchAssistant are created in onCreate and
 * shut down in onDestroy. onStart runs on every return to the foreground, so it checks existing
 * state before reordering views, connecting or re-adding the overlay.
 */
package com.ixdera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obdelia.R;

import databinding.ActivityMainBinding;
import databinding.MusicPlayerViewBinding;
import launcher.AppButtonListener;
import launcher.AppGridAdapter;
import launcher.BackButtonListener;
import launcher.DrawerAppAdapter;
import launcher.HomeButtonListener;
import launcher.MoveTouchListener;
import launcher.SwitchButtonListener;
import launcher.TouchAssistant;
import listener.SettingsClickListener;
import music.MusicController;
import util.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Built in onCreate from views found by requireView, then handed to MusicController so it can
     * update the player views.
     */
    public ActivityMainBinding viewHolder;
    public RecyclerView favoriteList;
    public MusicController musicController;
    public TouchAssistant touchAssistant;
    /**
     * The outline is computed from the view's size at each getOutline call, so the rounding
     * follows resizes. setClipToOutline also clips children to the rounded shape. The radius is in
     * pixels, and every caller here passes 50.
     */
    public static void setRoundedCorners(final View view, final int radiusInPixels) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusInPixels);
            }
        });
        view.setClipToOutline(true);
    }

    // Finds a child view of the inflated layout, failing fast when it is missing
    private static <T extends View> T requireView(View parent, int id) {
        T child = ViewBindings.findChildViewById(parent, id);
        if (child == null) {
            // The message names the missing resource so a layout mismatch is reported by ID name
            // rather than a bare number.
            String resourceName = parent.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return child;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        FloatingActionButton floatSettings = requireView(root, R.id.FloatSettings);
        ConstraintLayout appCard = requireView(root, R.id.app_card);
        RecyclerView favdrawer = requireView(root, R.id.favdrawer);
        // Assumes the layout root is a LinearLayout. It is passed to the binding twice, as root
        // and as mainLayout, which onStart uses for background and child order.
        LinearLayout mainLayout = (LinearLayout) root;
        View musicPlayerRoot = requireView(root, R.id.musicplayerview);
        ImageView albumImage = requireView(musicPlayerRoot, R.id.AlbumImage);
        Button lastMusic = requireView(musicPlayerRoot, R.id.LastMusic);
        TextView musicArtist = requireView(musicPlayerRoot, R.id.MusicArtist);
        TextView musicName = requireView(musicPlayerRoot, R.id.MusicName);
        TextView musicSessionName = requireView(musicPlayerRoot, R.id.MusicSessionName);
        Button nextMusic = requireView(musicPlayerRoot, R.id.NextMusic);
        Button playOrPauseMusic = requireView(musicPlayerRoot, R.id.PlayOrPauseMusic);
        LinearLayout musicPlayerLayout = (LinearLayout) musicPlayerRoot;
        ImageButton switchSource = requireView(musicPlayerRoot, R.id.SwitchSource);
        // musicPlayerLayout fills both the root slot and a later slot; onStart refers to the
        // player through musicPlayer.musicplayerview.
        MusicPlayerViewBinding musicPlayer = new MusicPlayerViewBinding(musicPlayerLayout, albumImage, lastMusic,
                musicArtist, musicName, musicSessionName, nextMusic, playOrPauseMusic, musicPlayerLayout, switchSource);
        viewHolder = new ActivityMainBinding(mainLayout, floatSettings, appCard, favdrawer, mainLayout, musicPlayer);
        setContentView(mainLayout);

        // Jump straight to the configured app when enabled
        Boolean jump = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("jump",false);
        String jump_pkg_lp = PreferenceManager.getDefaultSharedPreferences(this).getString("jump_pkg_lp","null");
        if (jump && jump_pkg_lp != "null") {
            Context context = getBaseContext();
            // The launch intent is null when the package is missing or has no launcher activity.
            // In that case the home screen stays. After finish(), the rest of onCreate still runs.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(jump_pkg_lp);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                finish();
            }
        }

        setTitle("我的应用");

        setRoundedCorners(viewHolder.favdrawer, 50);
        setRoundedCorners(viewHolder.musicPlayer.root, 50);

        // Must follow the binding setup, because the controller receives viewHolder and its
        // initialize() works with those views.
        musicController = new MusicController(MainActivity.this, viewHolder);
        musicController.initialize();

        touchAssistant = new TouchAssistant(this);

        setupFavoriteGrid();

        // findViewById works here only because setContentView has already attached mainLayout.
        findViewById(R.id.FloatSettings).setOnClickListener(new SettingsClickListener(this));

    }


    @Override
    public void onDestroy() {
        MusicController controller = this.musicController;
        // The callback is unregistered and the session ended only when a media controller was
        // obtained. The "end_Session" action deactivates the service's session.
        if (controller.mediaController != null) {
            Log.i("Music Service", "onDestroy: unregisterCallback");
            controller.mediaController.unregisterCallback(controller.controllerCallback);
            MediaControllerCompat serviceController = controller.serviceController;
            if (serviceController != null) {
                serviceController.getTransportControls().sendCustomAction("end_Session", null);
            }
        }
        // Disconnect is called whether or not onStart ever connected the browser.
        controller.mediaBrowser.disconnect();
        Log.i("Music Service", "onDestroy: disconnect");
        if (controller.sessionListener != null) { // else the session manager keeps this card, and the activity, alive
            controller.sessionManager.removeOnActiveSessionsChangedListener(controller.sessionListener);
        }
        // Removes the overlay window so it does not outlive the activity.
        touchAssistant.remove();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // Settings are applied before super.onResume, so they are in place when the activity
        // resumes.
        ActivityUtils.applySettings(this);
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();

        Boolean cusbackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("cusbackground",false);
        if(cusbackground) {
            String filePath = getFilesDir()+"/bg.png";
            File bgfile = new File(filePath);
            // If the custom background is on but bg.png is missing, the current background is left
            // unchanged.
            if (bgfile.exists()) {
                Bitmap bZert = BitmapFactory.decodeFile(filePath);
                BitmapDrawable bgimage = new BitmapDrawable(this.getResources(), bZert);
                viewHolder.mainLayout.setBackground(bgimage);
            }
        } else {
            viewHolder.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        }

        ActivityUtils.applySettings(this);

        boolean left = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("left_music", false);
        LinearLayout leftcontainLayout = viewHolder.mainLayout;
        // Children are reversed only while the player's place differs from left_music, so repeated
        // onStart calls do not flip the order back. For example, [card, player] becomes [player, card],
        // and turning left_music off turns it back.
        if (left != leftcontainLayout.getChildAt(0).equals(viewHolder.musicPlayer.musicplayerview)) {
            List<View> allChildren = new ArrayList<>();
            for (int i = 0; i < leftcontainLayout.getChildCount(); i++) {
                allChildren.add(leftcontainLayout.getChildAt(i));
            }
            // The children are reversed as a whole. With three children, [a, b, c] becomes [c, b,
            // a]; with two, they simply swap.
            leftcontainLayout.removeAllViews();

            for (int i = allChildren.size() - 1; i >= 0; i--) {
                leftcontainLayout.addView(allChildren.get(i));
            }
        }

        MusicController controller = this.musicController;
        // Connects only when mirroring is on and the browser is not already connected, because
        // onStart repeats on each return.
        if (PreferenceManager.getDefaultSharedPreferences(controller.context).getBoolean("music_mirror", false)
                && !controller.mediaBrowser.isConnected()) {
            Log.i("Music Service", "mbc.connect();");
            controller.mediaBrowser.connect();
        }
        if (!PreferenceManager.getDefaultSharedPreferences(controller.context).getBoolean("showcontroller", false)) {
            controller.binding.musicPlayer.musicplayerview.setVisibility(View.GONE);
        } else {
            controller.binding.musicPlayer.musicplayerview.setVisibility(View.VISIBLE);
            // A session is attached only when none is active. initialize runs again only if both
            // the listener and the manager are still null.
            if (controller.activeSession == null) {
                if (controller.sessionListener == null && controller.sessionManager == null) {
                    controller.initialize();
                }
                controller.attachSession();
            }
        }

        // Rebuilt on each start so a changed launcher_col takes effect after leaving settings.
        setupFavoriteGrid();

        TouchAssistant assistant = this.touchAssistant;
        if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(assistant.context).getBoolean("touchassistant", false))) {
            // A showing overlay is removed first so the same floatingView is not added to the
            // window manager twice.
            if (assistant.showing) {
                assistant.remove();
            }
            // Without overlay permission it only asks for it, and nothing is built. The overlay
            // appears on a later onStart once permission is granted.
            if (!TouchAssistant.hasOverlayPermission(assistant.context)) {
                TouchAssistant.requestOverlayPermission(assistant.context);
            } else {
                assistant.appList = (RecyclerView) assistant.floatingView.findViewById(R.id.ta_applist);
                assistant.switchButton = (ImageButton) assistant.floatingView.findViewById(R.id.ta_switch);
                ImageButton backButton = (ImageButton) assistant.floatingView.findViewById(R.id.ta_back);
                ImageButton homeButton = (ImageButton) assistant.floatingView.findViewById(R.id.ta_home);
                ImageButton appButton = (ImageButton) assistant.floatingView.findViewById(R.id.ta_app);
                ImageButton moveButton = (ImageButton) assistant.floatingView.findViewById(R.id.ta_move);

                // Stored as a percentage string. For example, "60" gives alpha (int)(0.6 × 255) =
                // 153 on a black background. A non-numeric value throws NumberFormatException.
                double opacity = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(assistant.context)
                        .getString("ta_opacity", "100")).doubleValue();
                int argb = Color.argb((int) (opacity / 100.0 * 255.0), 0, 0, 0);
                assistant.floatingView.setBackgroundColor(argb);
                setRoundedCorners(assistant.floatingView, 50);

                // When the drawer is on, the app list starts hidden and the switch button is shown
                // so the user can open it.
                if (PreferenceManager.getDefaultSharedPreferences(assistant.context).getBoolean("ta_drawer", true)) {
                    DrawerAppAdapter drawerAdapter = new DrawerAppAdapter(assistant.context, assistant);
                    assistant.appList.setAdapter(drawerAdapter);
                    assistant.appList.setLayoutManager(
                            new LinearLayoutManager(assistant.context, LinearLayoutManager.HORIZONTAL, false));
                    assistant.appList.setVisibility(View.GONE);
                    assistant.switchButton.setVisibility(View.VISIBLE);
                } else {
                    assistant.appList.setVisibility(View.GONE);
                    assistant.switchButton.setVisibility(View.GONE);
                }

                if (!PreferenceManager.getDefaultSharedPreferences(assistant.context).getBoolean("show_back", false)) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (!PreferenceManager.getDefaultSharedPreferences(assistant.context).getBoolean("show_home", true)) {
                    homeButton.setVisibility(View.GONE);
                } else {
                    homeButton.setVisibility(View.VISIBLE);
                }
                if (!PreferenceManager.getDefaultSharedPreferences(assistant.context).getBoolean("show_app", false)) {
                    appButton.setVisibility(View.GONE);
                } else {
                    appButton.setVisibility(View.VISIBLE);
                }
                if (!PreferenceManager.getDefaultSharedPreferences(assistant.context).getBoolean("show_move", true)) {
                    moveButton.setVisibility(View.GONE);
                } else {
                    moveButton.setVisibility(View.VISIBLE);
                }

                // This one LayoutParams object, taken from the back button, is shared by the app,
                // back and home buttons, so changing it resizes all three. The size is in pixels,
                // 150 by default, and a non-numeric value throws NumberFormatException.
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) backButton.getLayoutParams();
                int iconSize = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(assistant.context)
                        .getString("ta_icon_size", "150"));
                iconParams.width = iconSize;
                iconParams.height = iconSize;
                appButton.setLayoutParams(iconParams);
                backButton.setLayoutParams(iconParams);
                homeButton.setLayoutParams(iconParams);
                // The move button's params object is shared with the switch button in the same
                // way.
                LinearLayout.LayoutParams moveParams = (LinearLayout.LayoutParams) moveButton.getLayoutParams();
                moveParams.width = iconSize;
                moveParams.height = iconSize;
                moveButton.setLayoutParams(moveParams);
                assistant.switchButton.setLayoutParams(moveParams);

                // The window wraps its content. FLAG_NOT_FOCUSABLE keeps key input with the window
                // underneath. TOP|LEFT gravity makes x and y offsets from the top-left corner, 300
                // pixels each by default.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        0, 0, PixelFormat.TRANSPARENT);
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                params.x = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(assistant.context).getString("ta_x", "300"));
                params.y = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(assistant.context).getString("ta_y", "300"));

                appButton.setOnClickListener(new AppButtonListener(assistant));
                backButton.setOnClickListener(new BackButtonListener(assistant));
                homeButton.setOnClickListener(new HomeButtonListener(assistant));
                // The move listener gets the same params object that is passed to addView below.
                moveButton.setOnTouchListener(new MoveTouchListener(assistant, params));
                assistant.switchButton.setOnClickListener(new SwitchButtonListener(assistant));
                assistant.windowManager.addView(assistant.floatingView, params);
                // Marks the overlay as added, so the next onStart removes it before rebuilding.
                assistant.showing = true;
            }
        } else {
            assistant.remove();
        }

        // The same alpha is used for the app card and the player. For example, the default "60"
        // gives (int)(0.6 × 255) = 153 on the card colour.
        double cardopacity = Double.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("cardopacity","60"));
        double c = cardopacity / 100.0;
        int transparency = (int)(c * 255.0);
        int layoutBackgroundColor = ColorUtils.setAlphaComponent(
                ContextCompat.getColor(this, R.color.maincard_background_color), transparency);
        viewHolder.appCard.setBackgroundColor(layoutBackgroundColor);
        viewHolder.musicPlayer.musicplayerview.setBackgroundColor(layoutBackgroundColor);

    }

    public final void setupFavoriteGrid()
    {
        // The column count is a string preference, 5 by default; a non-numeric value throws
        // NumberFormatException.
        int count = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("launcher_col", "5"));

        favoriteList = findViewById(R.id.favdrawer);
        // A new adapter and layout manager are created on every call, so the grid reloads each
        // time.
        AppGridAdapter adapter = new AppGridAdapter(getBaseContext(), 0);
        favoriteList.setAdapter(adapter);
        favoriteList.setLayoutManager(new GridLayoutManager(this, count, GridLayoutManager.VERTICAL, false));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
