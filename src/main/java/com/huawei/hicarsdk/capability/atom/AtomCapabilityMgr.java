/*
 * Reports an atom capability to HiCar: after null checks, reportAtomCapability wraps the caller's
 * Bundle and an int capability type into a request and passes it to the inherited post on the
 * ATOM_CAPABILITY route. The reply Bundle goes to the caller's callback unchanged. A lazily
 * created shared instance is handed out by getInstance.
 */
package com.huawei.hicarsdk.capability.atom;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.BundleCallback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * *原子服务上报能力
 */
public class AtomCapabilityMgr extends CapabilityService {
    public static final String TAG2 = "AtomCapability ";

    /**
     * Key under which the caller's whole params Bundle is nested, as a Parcelable, inside the
     * request Bundle.
     */
    public static final String PARAMS_KEY = "atomCapabilityParams";

    /**
     * Key for the caller's int type; the request itself is always routed as ATOM_CAPABILITY, so
     * this int travels only as data.
     */
    public static final String CAPABILITY_TYPE_KEY = "capabilityType";

    public static AtomCapabilityMgr instance;

    public static synchronized AtomCapabilityMgr getInstance() {
        if (instance == null) {
            instance = new AtomCapabilityMgr();
        }
        return instance;
    }

    /**
     * *上报原子能力
     * @param context         应用信息
     * @param capabilityType  上报能力类型
     * @param params          数据
     * @param atomCapabilityCallback 回调
     */
    public void reportAtomCapability(Context context, int capabilityType, Bundle params,
                                     Callback<Bundle> atomCapabilityCallback) {
        // With no callback there is nowhere to report a failure, so the call only logs and
        // returns.
        if (atomCapabilityCallback == null) {
            HiCarLog.logWarning(TAG2, "reportAtomCapability callback is null");
            return;
        }
        // A missing context or params is answered at once through the callback with errorCode 500,
        // and nothing is posted.
        if (context == null || params == null) {
            HiCarLog.logWarning(TAG2, "reportAtomCapability params is null");
            Bundle data = new Bundle();
            data.putInt("errorCode", 500);
            atomCapabilityCallback.onResult(data);
            return;
        }
        HiCarLog.logInfo(TAG2, "reportAtomCapability to hicar capabilityType " + capabilityType);
        post(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                Bundle data = new Bundle();
                data.putParcelable(PARAMS_KEY, params);
                data.putInt(CAPABILITY_TYPE_KEY, capabilityType);
                return data;
            }
        }, new BundleCallback(atomCapabilityCallback) {
            // Identity conversion: parse hands the reply Bundle on exactly as received.
            public Bundle convert(Bundle bundle) {
                return bundle;
            }

            @Override
            public Object parse(Bundle bundle) {
                return convert(bundle);
            }
        }, CapabilityType.ATOM_CAPABILITY);
    }
}
