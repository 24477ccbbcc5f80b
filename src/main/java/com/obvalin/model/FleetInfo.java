package com.obvalin.model;

import android.content.Context;

import com.obvalin.R;
import com.obvalin.model.jungleworks.MapConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in agent's settings: {"is_active_task":false, "map_config":MapConfig,
 * "map":{"google_key":".."}}. is_active_task tells that the agent works one active task at a
 * time, so a finished one closes its page.
 */
public class FleetInfo {

    private boolean is_active_task;
    /** Tasks are done in their order: one opens only when those before it are finished. */
    private boolean is_sequential_task;
    /** An accepted task starts at once. */
    private boolean is_on_demand;
    /** The fleet's word for a task, for example "delivery". */
    private String call_task_as;
    private ArrayList<String> failure_reasons;
    private MapConfig map_config;
    private MapInfo map;

    public boolean isActiveTask() {
        return is_active_task;
    }

    public boolean isSequentialTask() {
        return is_sequential_task;
    }

    public boolean isOnDemand() {
        return is_on_demand;
    }

    /**
     * @return the fleet's word for a task, or the app's own when it has none
     */
    public String callTaskas(Context context) {
        return call_task_as != null && !call_task_as.isEmpty() ? call_task_as : context.getString(R.string.support);
    }

    /**
     * @return the reasons an agent can give for failing a task
     */
    public List<String> getFailureReasons() {
        return failure_reasons == null ? new ArrayList<>() : failure_reasons;
    }

    public MapConfig getMapConfig() {
        return map_config;
    }

    public MapInfo getMap() {
        return map;
    }

    /**
     * The key the maps API is called with.
     */
    public static class MapInfo {
        private String google_key;

        public String getGoogleKey() {
            return google_key;
        }
    }
}
