package com.obvalin.model;

/**
 * A text added to a task (a note or a barcode): its value, server id ("offline…" while kept on the
 * device), whether it is stored, and the information shown beside it (for example "Retry").
 */
public class AddedEntry {

    private String id;
    final String value;
    private final String type;
    private boolean uploaded;
    private String information;

    /**
     * @param type the history type the entry is stored under, for example "text_added"
     */
    AddedEntry(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        return new TaskHistory(id, type, value, null);
    }
}
