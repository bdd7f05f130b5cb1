package com.huawei.hicarsdk.capability.n;

import android.os.Bundle;

/**
 * 回调处理监听器定义
 * <p>
 *
 * @see HiCarCallbackHandler
 */
public interface CallbackListener {

    /**
     * Hicar进行断开连接
     */
    void onDisconnect();

    /**
     * Hicar移除卡片
     *
     * @param cardId 卡片ID
     */
    void onRemoveCard(int cardId);

    /**
     * Hicar回调卡片
     *
     * @param card 卡片
     */
    void onCallback(Bundle card);

    /**
     * 查询
     *
     * @param method 方法名
     * @param bundle query参数
     * @return query结果
     */
    Bundle query(String method, Bundle bundle);
}
