package com.huawei.hicarsdk.capability;

/**
 * *车能力类型
 */
public enum CapabilityType {
    /**
     * 车属性
     */
    CAR_ATTRIBUTES(101000),

    /**
     * 车服务
     */
    CAR_SERVICE(102000),

    /**
     * 车空调
     */
    CAR_AIR_CONDITIONING(103000),

    /**
     * 车音量
     */
    CAR_VOLUME(1031000),

    /**
     * 车窗口
     */
    CAR_WINDOW(1032000),

    /**
     * 车显示
     */
    CAR_DISPLAY(104000),

    /**
     * 驾驶模式
     */
    DRIVING_MODEL(105000),

    /**
     * 车焦点
     */
    CAR_FOCUS(106000),

    /**
     * 车元数据
     */
    CAR_METADATA(107000),

    /**
     * 车通知
     */
    CAR_NOTIFICATION(108000),

    /**
     * 车状态
     */
    CAR_STATUS(109000),

    /**
     * 车主题
     */
    CAR_THEME(110000),

    /**
     * hicar生命周期
     */
    CAR_HICAR_LIFECYCLE(111000),

    /**
     * 插件服务
     */
    PLUGIN_SERVICE(112000),

    /**
     * 语音服务
     */
    CAR_VOICE_SERVICE(113000),

    /**
     * 媒体服务
     */
    CAR_MEDIA_SERVICE(114000),

    /**
     * 插件原子服务上报能力
     */
    ATOM_CAPABILITY(115000);

    /**
     * 类型编码
     */
    public int code;

    /**
     * 类型
     * @param code 类型编码
     */
    CapabilityType(int code) {
        this.code = code;
    }

    /**
     * The code, not the ordinal, identifies a capability. CarCommandMgr registers and unregisters
     * its listener under CAR_SERVICE's code, 102000, so codes must stay unique. CAR_VOLUME and
     * CAR_WINDOW use seven digits, outside the 1000-step sequence.
     */
    public int getCode() {
        return code;
    }
}
