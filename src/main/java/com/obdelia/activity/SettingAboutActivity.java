/*
 * A static about screen whose only behaviour is a back button that closes it.
 */
package com.obdelia.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.obdelia.R;

public class SettingAboutActivity extends BaseActivity {

    /**
     * The annotation only tells lint this method needs API 21; it adds no runtime check.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        findViewById(R.id.activity_setting_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
