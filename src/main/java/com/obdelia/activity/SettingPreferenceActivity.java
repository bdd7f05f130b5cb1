/*
 * Loads the categories once, builds one PreferenceOptionView per category in the same order, and
 * adds each one's text view to the grid, so index i of options belongs to index i of categories. A
 * single click listener serves back, save and every chip, telling them apart by view id. A tap
 * flips the selected flag on the in-memory Category and redraws its chip. Nothing is stored until
 * save passes the whole list to updateSelectedCatalogs.
 */
package com.obdelia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.obdelia.R;
import com.obdelia.module.Category;
import com.obdelia.store.CommonUtils;
import com.obdelia.widget.PreferenceOptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommendation preferences, opened from the drawer: the category chips of the first-launch
 * picker in a four-column grid; a tap toggles one, "save" stores the selection and closes.
 */
public class SettingPreferenceActivity extends BaseActivity {
    private List<Category> categories;
    private List<PreferenceOptionView> options = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.activity_setting_preference_back) {
                // Leaves without calling updateSelectedCatalogs, so flags toggled on this screen
                // are not stored.
                finish();
            } else if (view.getId() == R.id.activity_setting_preference_save) {
                CommonUtils.updateSelectedCatalogs(categories);
                finish();
            } else {
                // a chip: its tag is its option
                int index = options.indexOf(view.getTag());
                // Works because options and categories were filled in the same loop, so the index
                // found among the options addresses the matching category.
                Category category = categories.get(index);
                category.selected = !category.selected;
                // Rebinding redraws the chip from the flipped flag.
                options.get(index).bind(category);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_preference);
        findViewById(R.id.activity_setting_preference_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_setting_preference_save).setOnClickListener(clickListener);

        GridLayout grid = findViewById(R.id.activity_setting_preference_grid);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp7);
        categories = Category.loadCategories();
        for (Category category : categories) {
            PreferenceOptionView option = new PreferenceOptionView(this);
            option.bind(category);
            option.textView.setOnClickListener(clickListener);
            // Copies the chip's own layout params into grid params, then adds the same margin on
            // every side.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(option.textView.getLayoutParams());
            params.setMargins(margin, margin, margin, margin);
            grid.addView(option.textView, params);
            options.add(option);
        }
    }
}
