/*
 * Holds the views of the setting panel layout, handed in ready-made. The constructor stores each
 * one unchanged and checks none of them, so callers get exactly the views, or nulls, they passed
 * in.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Views of R.layout.activity_setting_panel.
 */
public final class ActivitySettingPanelBinding {

    /**
     * Kept private and read only through getRoot, which returns the outermost view.
     */
    private final CoordinatorLayout rootView;
    public final FloatingActionButton backbtn;
    public final LinearLayout linearLayout2;
    public final TabLayout tabs;
    public final ViewPager2 viewPager;

    public ActivitySettingPanelBinding(CoordinatorLayout rootView, FloatingActionButton backbtn,
                                       LinearLayout linearLayout2, TabLayout tabs, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.backbtn = backbtn;
        this.linearLayout2 = linearLayout2;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
