/*
 * Hosts a barcode scanner by passing the DecoratedBarcodeView to a ZXing CaptureManager and
 * forwarding lifecycle, state, permission and key events to it. onCreate sets the layout and
 * builds the manager from the launching intent and saved state, then starts decoding.
 */
package com.obdelia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obdelia.R;

public class ScanActivity extends BaseActivity {

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the manager is built, since it sets the content view that holds the
        // barcode view.
        barcodeView = initBarcodeView();
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    protected DecoratedBarcodeView initBarcodeView() {
        // Layout content
        setContentView(R.layout.activity_scan);

        findViewById(R.id.activity_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return findViewById(R.id.dbv);
    }

    @Override
    protected void onResume() {
        super.onResume();

        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The torch is turned off as well, so it does not stay lit while the screen is paused.
        captureManager.onPause();
        barcodeView.setTorchOff();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go only to the manager, so the camera can start once access is
        // granted.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the barcode view first; default handling runs only when it does not consume
        // them.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
