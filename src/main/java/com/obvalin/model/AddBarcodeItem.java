package com.obvalin.model;

/**
 * A barcode added to a task.
 */
public class AddBarcodeItem extends AddedEntry {

    public AddBarcodeItem(String barcode) {
        super(barcode, "barcode_added");
    }

    public String getBarcode() {
        return value;
    }
}
