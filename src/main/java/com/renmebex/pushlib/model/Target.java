package com.renmebex.pushlib.model;

/**
 * Identifies which push channel a Message came from; each receiver sets its own value.
 */
public enum Target {

    /**
     * 小米
     */
    MIUI,

    /**
     * EMUI
     */
    EMUI,

    /**
     * FLYME
     */
    FLYME,

    /**
     * 极光
     */
    JPUSH,

    UMENG,

    /**
     * OPPO
     */
    OPPO,
    /**
     * vivo
     */
    VIVO
}
