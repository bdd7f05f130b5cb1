/*
 * Sets up the settings screen's navigation bar with a back button, a title and the mini player,
 * and opens the follows editor, the channel order editor or the about screen from its three rows.
 */
package com.obdelia.car.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obdelia.R;
import com.obdelia.car.view.NavigationComponentView;

/**
 * The car's settings: the followed sources, the channel order and the about screen.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        NavigationComponentView navigation = findViewById(R.id.activity_setting_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(getString(R.string.car_settings));
        navigation.bindPlayer(this);

        // Each row starts a new activity on top; this screen stays beneath it and shows again on
        // return.
        findViewById(R.id.activity_setting_attention).setOnClickListener(
                v -> startActivity(new Intent(this, AttentionEditActivity.class)));
        findViewById(R.id.activity_setting_channel).setOnClickListener(
                v -> startActivity(new Intent(this, ChannelEditActivity.class)));
        findViewById(R.id.activity_setting_about).setOnClickListener(
                v -> startActivity(new Intent(this, AboutActivity.class)));
    }
}
