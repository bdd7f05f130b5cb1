/*
 * Sends a list of plugin tags to the HiCar host under the PLUGIN_SERVICE capability, either to
 * sync all connected tags or to disconnect them. Both public methods check their arguments and
 * then call sendTagToHiCar with a different method name. sendTagToHiCar posts a Bundle holding
 * that name and the tag list, and the host's outcome reaches callback through ErrorCallback. One
 * shared instance is created lazily by getInstance.
 */
package com.huawei.hicarsdk.capability.n;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.ipc.ErrorCallback;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * 插件宿主服务
 *
 */
public class PluginHostService extends CapabilityService {

    public static final String TAG12 = "PluginHostService ";

    /**
     * Bundle key that tells the host which operation to run; its value is SEND_ALL_TAG_METHOD or
     * DISCONNECT_TAG_METHOD.
     */
    public static final String REQUEST_METHOD_KEY2 = "pluginHostRequestMethod";

    public static final String SEND_ALL_TAG_METHOD = "sendAllPluginTag";

    public static final String DISCONNECT_TAG_METHOD = "disconnectPluginTag";

    public static final String PLUGIN_TAG_LIST_KEY = "pluginTagList";

    public static PluginHostService instance;

    /**
     * 获得插件宿主服务对象
     *
     * @return 插件宿主服务对象
     */
    public static synchronized PluginHostService getInstance() {
        if (instance == null) {
            instance = new PluginHostService();
        }
        return instance;
    }

    /**
     * tagList is not checked here; both public callers reject null before calling it.
     */
    private void sendTagToHiCar(Context context, ArrayList<String> tagList, Callback<Result> callback, final String method) {
        HiCarLog.logInfo(TAG12, "sendTagToHiCar");
        post(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                // The method name and the list go under fixed keys, so one capability type serves
                // both operations.
                Bundle param = new Bundle();
                param.putString(REQUEST_METHOD_KEY2, method);
                param.putStringArrayList(PLUGIN_TAG_LIST_KEY, tagList);
                return param;
            }
        }, new ErrorCallback(callback), CapabilityType.PLUGIN_SERVICE);
    }

    /**
     * 同步所有插件连接的Tag
     *
     * @param tagList tag列表
     */
    public void sendAllPluginTags(Context context, ArrayList<String> tagList, Callback<Result> callback) {
        // On any null argument the method logs and returns without calling back; an empty list
        // passes the check and is sent.
        if (callback == null || tagList == null || context == null) {
            HiCarLog.logWarning(TAG12, "params is null");
            return;
        }
        sendTagToHiCar(context, tagList, callback, SEND_ALL_TAG_METHOD);
    }

    /**
     * 插件断开连接
     *
     * @param tagList tag列表
     */
    public void disconnectPluginTags(Context context, ArrayList<String> tagList, Callback<Result> callback) {
        if (callback == null || tagList == null || context == null) {
            HiCarLog.logWarning(TAG12, "params is null");
            return;
        }
        // Same request as sendAllPluginTags, differing only in the method name placed in the
        // Bundle.
        sendTagToHiCar(context, tagList, callback, DISCONNECT_TAG_METHOD);
    }
}
