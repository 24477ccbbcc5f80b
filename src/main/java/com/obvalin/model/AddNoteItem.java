package com.obvalin.model;

/**
 * A note added to a task: its text, server id ("offline…" while kept on the device), whether it
 * is stored, and the information shown beside it (for example "Retry").
 */
public class AddNoteItem {

    private String id;
    private final String text;
    private boolean uploaded;
    private String information;

    public AddNoteItem(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public TaskHistory toTaskHistory() {
        return new TaskHistory(id, "text_added", text, null);
    }
}
