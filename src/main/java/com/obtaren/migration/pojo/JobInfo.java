/*
 * Serializable job summary pairing one SingleFileGroupInfo for event files with one for profile
 * files; it only holds and exposes the two groups.
 */
package com.obtaren.migration.pojo;

import java.io.Serializable;

public class JobInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized JobInfo objects readable after compatible
     * class changes.
     */
    private static final long serialVersionUID = -2783553429543455390L;

    private SingleFileGroupInfo event;
    private SingleFileGroupInfo profile;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public SingleFileGroupInfo getEvent() {
        return event;
    }

    public void setEvent(SingleFileGroupInfo event) {
        this.event = event;
    }

    public SingleFileGroupInfo getProfile() {
        return profile;
    }

    public void setProfile(SingleFileGroupInfo profile) {
        this.profile = profile;
    }
}
