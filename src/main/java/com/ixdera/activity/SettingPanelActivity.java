/*
 * Settings screen with three tabs. It inflates its layout into a binding, places
 * SettingsPagerAdapter in a ViewPager2, and labels the tabs from a fixed title array through
 * TabLayoutMediator. A floating back button closes the screen. ActivityUtils.applySettings runs
 * first, before the window features and content view are set.
 */
package com.ixdera.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obdelia.R;

import databinding.ActivitySettingPanelBinding;
import launcher.SettingsPagerAdapter;
import util.ActivityUtils;

public class SettingPanelActivity extends AppCompatActivity {

   public ActivitySettingPanelBinding binding;
   /**
    * A reference to this activity, set in onCreate, so the anonymous click listener can finish it;
    * it is null until then.
    */
   public SettingPanelActivity activity;

    // Finds a child view of the inflated layout, failing fast when it is missing
    private static <T extends View> T requireView(View parent, int id) {
        T child = ViewBindings.findChildViewById(parent, id);
        if (child == null) {
            String resourceName = parent.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return child;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.applySettings(this);

        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = getLayoutInflater().inflate(R.layout.activity_setting_panel, null, false);
        FloatingActionButton backbtn = requireView(view, R.id.backbtn);
        LinearLayout linearLayout2 = requireView(view, R.id.linearLayout2);
        TabLayout tabsView = requireView(view, R.id.tabs);
        ViewPager2 pagerView = requireView(view, R.id.view_pager);
        CoordinatorLayout root = (CoordinatorLayout) view;
        binding = new ActivitySettingPanelBinding(root, backbtn, linearLayout2, tabsView, pagerView);
        setContentView(root);

        activity = this;

       // The mediator indexes this array by page position, so the adapter must not have more than
       // three pages or onConfigureTab throws ArrayIndexOutOfBoundsException.
       String[] titles = new String [] {"添加应用","设置","关于"};
       ViewPager2 viewPager = binding.viewPager;
       SettingsPagerAdapter viewPagerAdapter = new SettingsPagerAdapter(this);
       viewPager.setAdapter(viewPagerAdapter);
       TabLayout tabs = binding.tabs;
       TabLayoutMediator mediator = new TabLayoutMediator(tabs, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
           @Override
           public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
               tab.setText(titles[position]);
           }
       });
       // attach() fills the tabs from the adapter and keeps tab selection and paging in sync; no
       // tabs appear without it.
       mediator.attach();

       binding.backbtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The guard skips finish while the self-reference is still null.
               if (activity != null) {
                   activity.finish();
               }
           }
       });

    }

}
