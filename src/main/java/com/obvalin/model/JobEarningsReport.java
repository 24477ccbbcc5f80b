package com.obvalin.model;

/**
 * What the agent earned for a completed task: {"earning":"12.50"}.
 */
public class JobEarningsReport {

    private String earning;

    public String getEarning() {
        return earning;
    }
}
