/*
 * Lets a first-time user pick content categories in a four-column grid before entering the home
 * screen. The same category list goes to PreferenceAdapter and, on submit, to
 * CommonUtils.updateSelectedCatalogs, so whatever the adapter changes in that list is what gets
 * saved; skip enters HomeActivity without saving.
 */
package com.obdelia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.R;
import com.obdelia.activity.adapter.PreferenceAdapter;
import com.obdelia.module.Category;
import com.obdelia.store.CommonUtils;

import java.util.List;

public class SplashPreferenceActivity extends BaseActivity {
    private List<Category> categories;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Skip opens HomeActivity and finishes without storing any selection.
                case R.id.activity_splash_preference_skip: {
                    startActivity(new Intent(SplashPreferenceActivity.this,HomeActivity.class));
                    finish();
                }
                break;

                case R.id.activity_splash_preference_submit: {
                    // Saves the same list object the adapter was given, so it carries any changes
                    // made through the grid.
                    CommonUtils.updateSelectedCatalogs(categories);
                    startActivity(new Intent(SplashPreferenceActivity.this,HomeActivity.class));
                    finish();
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_preference);

        findViewById(R.id.activity_splash_preference_skip).setOnClickListener(clickListener);
        findViewById(R.id.activity_splash_preference_submit).setOnClickListener(clickListener);

        categories = Category.loadCategories();
        RecyclerView preferenceGrid = (RecyclerView) findViewById(R.id.activity_splash_preference_grid);
        GridLayoutManager manager = new GridLayoutManager(this,4);
        preferenceGrid.setLayoutManager(manager);
        // Gives every cell dp7 of space on the left and right and dp12 below. The sizes are read
        // from resources on each call.
        preferenceGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp7);
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp12);
            }
        });
        preferenceGrid.setAdapter(new PreferenceAdapter(this.getApplicationContext(),categories));
    }
}
