/*
 * Receives the result Bundle that ResultStore delivers for the id the callback was registered
 * under.
 */
package com.huawei.hicarsdk.result;

import android.os.Bundle;

/**
 * 结果回调
 */
public interface ResultCallback {
    void onResult(Bundle bundle);
}
