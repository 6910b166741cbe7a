package com.http.lib.model;

/**
 * 请求结束时的线路切换状态
 */
public enum SwitchState {
    /**
     * 首条线路成功
     */
    NO_SWITCH,
    /**
     * 切换线路后成功
     */
    SWITCHED,
    /**
     * 所有尝试的线路都失败
     */
    ALL_FAILED
}
