package com.obvalin.appdata;

import android.app.Activity;

/**
 * What the signed-in agent is allowed to change.
 */
public final class AccessControl {

    /**
     * @param isEditable the schedule's edit flag as sent by the server (null counts as false)
     * @return whether the agent may edit the schedule
     */
    public static Boolean isUpdateSchedule(Activity activity, Boolean isEditable) {
        return Boolean.TRUE.equals(isEditable);
    }
}
