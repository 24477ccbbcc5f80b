package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * An image added to a task: its path or url, caption, server id (null until uploaded) and the
 * state of its upload or delete.
 */
public class AddImageItem {

    private String id;
    private final String url;
    private final String caption;
    private Constants.ActionEvent event = Constants.ActionEvent.NONE;

    public AddImageItem(String url, String caption) {
        this.url = url;
        this.caption = caption;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public TaskHistory toTaskHistory() {
        return new TaskHistory(id, "image_added", url, caption);
    }
}
