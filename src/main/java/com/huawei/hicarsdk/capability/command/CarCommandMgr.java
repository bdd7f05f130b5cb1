/*
 * Sends car-service commands to HiCar. Each public method checks its inputs, builds a
 * CommandRequest holding command data, a method name and request info, and posts it on the
 * CAR_SERVICE route. Replies become CarCommandResult or ChannelResult objects, or go to an
 * ErrorCallback. listenCarReport and cancelListenCarReport also register and unregister a local
 * CarEventListener with CarEventMgr under the CAR_SERVICE code, so pushed reports reach the
 * caller's listener as CarReportResult objects. A lazily created shared instance is handed out by
 * getInstance.
 */
package com.huawei.hicarsdk.capability.command;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Listener;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.BundleCallback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.ipc.ErrorCallback;
import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import hicar.client.remote.event.CarEventListener;
import hicar.client.remote.event.CarEventMgr;

/**
 * 车命令服务
 */
public class CarCommandMgr extends CapabilityService {
    public static final String METHOD_SEND_COMMAND = "sendCommand";
    public static final String METHOD_OPEN_CHANNEL = "openChannel";
    public static final String TAG4 = "CarCommandMgr ";
    public static final String KEY_COMMAND_DATA = "commandData";
    public static final String KEY_REQUEST_INFO = "requestInfo";
    /**
     * The value under this key is one of the METHOD_* names and tells the receiver which operation
     * a request is.
     */
    public static final String KEY_COMMAND_METHOD = "carCommandMethod";
    public static final String METHOD_CONNECT_CAR = "connectCar";
    public static final String METHOD_LISTEN_CAR_REPORT = "listenCarReport";
    public static final String METHOD_CANCEL_LISTEN_CAR_REPORT = "cancelListenCarReport";
    /**
     * KEY_CHANNEL_INFO and KEY_RESPONSE_INFO are read only from openChannel replies, in
     * parseResult.
     */
    public static final String KEY_CHANNEL_INFO = "channelInfo";
    public static final String KEY_RESPONSE_INFO = "responseInfo";
    public static CarCommandMgr instance;

    public static synchronized CarCommandMgr getInstance() {
        if (instance == null) {
            instance = new CarCommandMgr();
        }
        return instance;
    }

    /**
     * 连接车
     * @param context  应用上下文信息
     * @param callback hicar 返回数据
     */
    public void connectCar(Context context, Callback<CarCommandResult> callback) {
        // Null inputs are only logged, and the callback is not called; every public method below
        // follows the same rule.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG4, "connect failed! params is null");
            return;
        }
        // Command data and request info are both empty here, so only the method name marks this as
        // a connect request.
        post(context, new CommandRequest("", METHOD_CONNECT_CAR, ""), new BundleCallback(callback) {
            public CarCommandResult convert(Bundle bundle) {
                // CarCommandResult reads the reply fields itself and uses 501 when errorCode is
                // absent.
                return new CarCommandResult(bundle);
            }

            @Override
            public Object parse(Bundle bundle) {
                return convert(bundle);
            }
        }, CapabilityType.CAR_SERVICE);
    }

    /**
     * 监听车变化数据
     * @param context          应用上下文信息
     * @param registerCallback hicar返回数据
     * @param listener         hicar数据传输接口
     */
    public void listenCarReport(Context context, Callback<Result> registerCallback,
                                Listener<CarReportResult> listener) {
        if (context == null || registerCallback == null || listener == null) {
            HiCarLog.logWarning(TAG4, "listen air info changed failed! params is null");
            return;
        }
        // The register request is posted and the local listener is registered right after it,
        // without waiting for registerCallback's outcome.
        post(context, new CommandRequest("", METHOD_LISTEN_CAR_REPORT, ""),
                new ErrorCallback(registerCallback), CapabilityType.CAR_SERVICE);
        // conversionCarEvent turns each event Bundle into a CarReportResult; the caller's listener
        // was passed to CarEventListener's constructor.
        CarEventListener airConConditionListener = new CarEventListener(listener) {
            public CarReportResult toCarReportResult(Bundle data) {
                return new CarReportResult(data);
            }

            @Override
            public Result conversionCarEvent(Bundle bundle) {
                return toCarReportResult(bundle);
            }
        };
        // Keyed by the CAR_SERVICE code, 102000, which is the same key that cancelListenCarReport
        // unregisters.
        CarEventMgr.getInstance().
                register(CapabilityType.CAR_SERVICE.getCode(), airConConditionListener);
    }

    /**
     * 发送命令到车
     * @param context        应用上下文信息
     * @param command        车命令
     * @param sendCallback 反馈结果
     */
    public void sendCommand(Context context, String command, Callback<Result> sendCallback) {
        if (context == null || sendCallback == null) {
            HiCarLog.logWarning(TAG4, "send command failed! params is null");
            return;
        }
        // command is placed in commandData as given; it is not null-checked here.
        post(context, new CommandRequest(command, METHOD_SEND_COMMAND, ""),
                new ErrorCallback(sendCallback), CapabilityType.CAR_SERVICE);
    }

    /**
     * 取消注册监听车变化数据
     * @param context  应用上下文信息
     * @param callback 反馈结果
     */
    public void cancelListenCarReport(Context context, Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG4, "cancel listen failed! params is null");
            return;
        }
        post(context, new CommandRequest("", METHOD_CANCEL_LISTEN_CAR_REPORT, ""),
                new ErrorCallback(callback), CapabilityType.CAR_SERVICE);
        // The local listener is unregistered right after the cancel request is posted, whatever
        // that request's result turns out to be.
        CarEventMgr.getInstance().unregister(CapabilityType.CAR_SERVICE.getCode());
    }

    /**
     * 打开一个车数据通道
     * @param context  应用上下文信息
     * @param info     通道参数
     * @param callback 返回打开的通道信息
     */
    public void openChannel(Context context, String info, Callback<ChannelResult> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG4, "open channel failed! params is null");
            return;
        }
        // info travels as requestInfo, with empty commandData.
        post(context, new CommandRequest("", METHOD_OPEN_CHANNEL, info),
                new BundleCallback(callback) {
                    public ChannelResult convert(Bundle bundle) {
                        return parseResult(bundle);
                    }

                    @Override
                    public Object parse(Bundle bundle) {
                        return convert(bundle);
                    }
                }, CapabilityType.CAR_SERVICE);
    }

    /**
     * For example, a reply holding only errorCode 0 gives a ChannelResult with code 0 and empty
     * description, response and channel strings; a reply without errorCode gives 501.
     */
    private ChannelResult parseResult(Bundle data) {
        int code = BundleUtils.getInt(data, "errorCode", 501);
        String description = BundleUtils.getString(data, "errorDes", "");
        String response = BundleUtils.getString(data, KEY_RESPONSE_INFO, "");
        String channelInfo = BundleUtils.getString(data, KEY_CHANNEL_INFO, "");
        return new ChannelResult(code, description, response, channelInfo);
    }

    /**
     * Request shape shared by every method here: the three strings go into the params Bundle under
     * fixed keys, and the method name is what sets requests apart.
     */
    private static class CommandRequest extends BaseRequest {
        public String commandData;

        public String commandMethod;

        public String requestInfo;

        public CommandRequest(String commandData, String commandMethod, String requestInfo) {
            this.commandData = commandData;
            this.commandMethod = commandMethod;
            this.requestInfo = requestInfo;
        }

        @Override
        public Bundle createParams() {
            Bundle data = new Bundle();
            data.putString(KEY_COMMAND_DATA, commandData);
            data.putString(KEY_REQUEST_INFO, requestInfo);
            data.putString(KEY_COMMAND_METHOD, commandMethod);
            return data;
        }
    }
}
