package com.obvalin.model;

/**
 * A barcode added to a task: its value, server id ("offline…" while kept on the device), whether
 * it is stored, and the information shown beside it (for example "Retry").
 */
public class AddBarcodeItem {

    private String id;
    private final String barcode;
    private boolean uploaded;
    private String information;

    public AddBarcodeItem(String barcode) {
        this.barcode = barcode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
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
        return new TaskHistory(id, "barcode_added", barcode, null);
    }
}
