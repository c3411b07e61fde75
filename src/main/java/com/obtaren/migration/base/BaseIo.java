/*
 * Abstract serializable base carrying an app key and a stop flag, which starts false; both setters
 * return this so calls can be chained.
 */
package com.obtaren.migration.base;

import java.io.Serializable;

/**
 * @ClassName BaseIo
 * @Description base read/write data type
 */
public abstract class BaseIo implements Serializable {
    /**
     * appKey
     **/
    String appKey;
    /**
     * task stop flag
     **/
    boolean stop = false;


    public String getAppKey() {
        return appKey;
    }

    public BaseIo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Returns BaseIo, so in a chain any subclass setters must come before this call.
     */
    public BaseIo setStop(boolean stop) {
        this.stop = stop;
        return this;
    }
}
