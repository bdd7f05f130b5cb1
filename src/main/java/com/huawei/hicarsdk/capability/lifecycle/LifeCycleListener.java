package com.huawei.hicarsdk.capability.lifecycle;

/**
 * 生命周期监听
 *
 */
public interface LifeCycleListener {
    /**
     * be called when HiCar started.
     */
    void onAlive();

    /**
     * be called when HiCar stopped.
     */
    void onDead();
}
