package com.huawei.hicarsdk.callback;

/**
 * 卡片创建结果回调
 *
 */
public interface CardListener {
    /**
     * 卡片已创建
     *
     * @param cardId 卡片ID
     */
    void onCardCreated(int cardId);

    /**
     * 远程服务未运行，卡片未创建
     */
    void remoteServiceNotRunning();
}
