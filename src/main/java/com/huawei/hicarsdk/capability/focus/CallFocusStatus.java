package com.huawei.hicarsdk.capability.focus;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * 通话服务状态
 *
 */
public class CallFocusStatus extends Result {
    /**
     * 通话状态
     */
    public CallState callState;

    /**
     * 带参构造函数
     *
     * @param errorCode 错误码
     * @param errorDes  错误描述
     */
    public CallFocusStatus(int errorCode, String errorDes) {
        // callState stays null until setCallState is called. Error results and non-call focus
        // types keep it null.
        super(errorCode, errorDes);
    }

    /**
     * 获取通话状态
     *
     * @return 通话状态
     */
    public CallState getCallState() {
        return callState;
    }

    /**
     * 设置通话状态
     *
     * @param callState 通话状态
     */
    public void setCallState(CallState callState) {
        this.callState = callState;
    }
}
