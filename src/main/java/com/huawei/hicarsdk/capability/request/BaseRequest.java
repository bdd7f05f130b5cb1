/*
 * Builds request bundles: a subclass supplies createParams, and buildRequest adds the caller's
 * package name, a protocol version, a timestamp and a tracking id.
 */
package com.huawei.hicarsdk.capability.request;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * 请求消息的基类
 *
 */
public abstract class BaseRequest implements Request {
    @Override
    public Bundle buildRequest(Context context) {
        Bundle bundle = createParams();
        // A null result from createParams is replaced with an empty bundle, so the common fields
        // are always added.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (context != null) {
            bundle.putString("requestPkgName", context.getPackageName());
        }
        bundle.putString("version", "V1.0.0");
        bundle.putLong("timeStamp", System.currentTimeMillis());
        // A new random UUID on every call gives each request its own tracking id, even when the
        // parameters are identical.
        bundle.putString("trackingId", UUID.randomUUID().toString());
        return bundle;
    }
}
