/*
 * Shows the about screen by inflating its layout, then setting up the shared navigation bar with a
 * back button, the about title from resources and a binding to the player.
 */
package com.obdelia.car.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obdelia.R;
import com.obdelia.car.view.NavigationComponentView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        NavigationComponentView navigation = findViewById(R.id.activity_about_navigation);
        navigation.showBackButton(this);
        navigation.setTitle(getString(R.string.setting_about));
        navigation.bindPlayer(this);
    }
}
