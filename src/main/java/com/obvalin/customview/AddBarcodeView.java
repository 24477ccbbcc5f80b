package com.obvalin.customview;

import android.view.View;

import com.obvalin.R;
import com.obvalin.activities.BarcodeOptionsListener;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.AddBarcodeItem;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

/**
 * The barcodes added to a task (its "barcode_added" history), each with a delete button, and an
 * entry for a barcode typed by hand. Scanned or typed codes are added through the backend; one
 * that cannot be sent stays listed as "Retry" (a tap sends it again).
 */
public class AddBarcodeView extends AddEntriesView<AddBarcodeItem> {

    private final View llEntry;

    public AddBarcodeView(TaskDetailsActivity activity) {
        super(activity, "barcode_added", R.string.barcodes_text, R.string.enter_barcode_text);
        llEntry = view.findViewById(R.id.llEntry);
        llEntry.setVisibility(View.GONE);
        // Scan with the camera or type by hand; the scan result comes back to the activity.
        view.findViewById(R.id.btnAddEntry).setOnClickListener(v -> new OptionsDialog.Builder(activity)
                .message(R.string.add_barcode_text)
                .positiveButton(R.string.scan_text)
                .negativeButton(R.string.enter_manually_text)
                .listener(new BarcodeOptionsListener(activity))
                .build().show());
    }

    @Override
    void onEntered(String code) {
        llEntry.setVisibility(View.GONE);
        addBarcode(code);
    }

    @Override
    AddBarcodeItem newItem(String text) {
        return new AddBarcodeItem(text);
    }

    @Override
    String textOf(AddBarcodeItem item) {
        return item.getBarcode();
    }

    /**
     * Opens the entry for a barcode typed by hand.
     */
    public void addBarcodeManually() {
        llEntry.setVisibility(View.VISIBLE);
        etEntry.requestFocus();
    }

    /**
     * Adds a scanned or typed barcode to the task.
     */
    public void addBarcode(String barcode) {
        if (!Utils.isEmpty(barcode)) add(new AddBarcodeItem(barcode.trim()));
    }

    @Override
    void post(AddBarcodeItem item) {
        RestClient.getApiInterface(listener).addBarcode(params("barcode", item.getBarcode()))
                .enqueue(new AddBarcodeViewAddResolver(this, listener, false, true, item, task));
    }

    @Override
    void postDelete(String id) {
        RestClient.getApiInterface(listener).deleteBarcode(params("id", id))
                .enqueue(new AddBarcodeViewDeleteResolver(this, listener, true, true));
    }

    public static void setSubmitting(AddBarcodeView view, boolean submitting) {
        view.setSubmitting(submitting);
    }

    /**
     * The barcode was stored on the server under its new id.
     */
    public static void setLastAddedItem(AddBarcodeView view, AddBarcodeItem item) {
        if (!view.items.contains(item)) view.items.add(item);
        view.refresh();
    }

    public static TaskDetailsActivity getListener(AddBarcodeView view) {
        return view.listener;
    }
}
