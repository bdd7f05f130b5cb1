/*
 * Shows the user agreement dialog, reports the user's answer to HiCar and then closes itself.
 * Agreeing stores the agreement flag and tells the helper it needs to load the queue. Either
 * answer is sent as an event with PERMISSION_REQUEST_CODE and an errorCode of 0 or -1.
 */
package com.obdelia.hicar;

import static com.obdelia.hicar.CategoryIcons.ERROR_CODE_KEY;
import static com.obdelia.hicar.CategoryIcons.PERMISSION_REQUEST_CODE;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.ipc.EventMgr;
import com.huawei.hicarsdk.result.ResultCallback;
import com.obdelia.activity.BaseActivity;
import com.obdelia.letingsdk.core.SdkPreferences;
import com.obdelia.widget.dialog.AgreementDialog;
import com.obdelia.widget.dialog.DefaultAgreementDialog;

public class PermissionActivity extends BaseActivity {

    private static final String TAG = "PermissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both of the dialog's listener callbacks end in sendPermissionResult, which finishes the
        // activity.
        new DefaultAgreementDialog(this, new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                sendPermissionResult(true);
            }

            @Override
            public void onCancel() {
                sendPermissionResult(false);
            }
        });
    }

    private void sendPermissionResult(boolean isSuccess){
        if (isSuccess) {
            // The agreement is stored as 1 under hasAgreementKey and the helper is told to load
            // its queue, both before the event is sent; a cancel leaves both untouched.
            SdkPreferences.getInstance().putInt2(SdkPreferences.hasAgreementKey, 1);
            HiCarMediaHelper.getInstance().setNeedsQueueLoad(true);
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(ERROR_CODE_KEY, isSuccess ? CategoryIcons.RESULT_OK : -1);
            // A failure to send is only printed, and the result callback only logs what comes
            // back.
            EventMgr.sendEvent(getApplicationContext(), PERMISSION_REQUEST_CODE, bundle, new ResultCallback() {
                @Override
                public void onResult(Bundle result) {
                    Log.d(TAG, "permission call back: " + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish runs for both answers, and also when sending throws, because it sits outside the
        // try.
        finish();
    }
}
