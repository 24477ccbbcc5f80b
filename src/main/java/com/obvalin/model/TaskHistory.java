package com.obvalin.model;

/**
 * An entry of a task's history: {"id":"55", "type":"image_added", "description":"url or text",
 * "caption":".."}. type is "image_added", "text_added" or "barcode_added"; description holds the
 * image url, the note or the barcode.
 */
public class TaskHistory {

    private String id;
    private String type;
    private String description;
    private String caption;

    public TaskHistory(String id, String type, String description, String caption) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.caption = caption;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getCaption() {
        return caption;
    }
}
