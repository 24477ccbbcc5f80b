package com.obvalin.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.BarcodeOptionsListener;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.AddBarcodeItem;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The barcodes added to a task (its "barcode_added" history), each with a delete button, and an
 * entry for a barcode typed by hand. Scanned or typed codes are added through the backend; one
 * that cannot be sent stays listed as "Retry" (a tap sends it again).
 */
public class AddBarcodeView {

    private final TaskDetailsActivity listener;
    private final View view;
    private final LinearLayout llEntries;
    private final View llEntry;
    private final EditText etEntry;
    private final View progressView;
    private final ArrayList<AddBarcodeItem> items = new ArrayList<>();
    private boolean submitting;
    private Task task;

    public AddBarcodeView(TaskDetailsActivity activity) {
        listener = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_add_entries, null);
        ((TextView) view.findViewById(R.id.tvEntriesTitle)).setText(R.string.barcodes_text);
        llEntries = view.findViewById(R.id.llEntries);
        llEntry = view.findViewById(R.id.llEntry);
        etEntry = view.findViewById(R.id.etEntry);
        progressView = view.findViewById(R.id.pbEntries);
        etEntry.setHint(R.string.enter_barcode_text);
        llEntry.setVisibility(View.GONE);
        // Scan with the camera or type by hand; the scan result comes back to the activity.
        view.findViewById(R.id.btnAddEntry).setOnClickListener(v -> new OptionsDialog.Builder(activity)
                .message(R.string.add_barcode_text)
                .positiveButton(R.string.scan_text)
                .negativeButton(R.string.enter_manually_text)
                .listener(new BarcodeOptionsListener(activity))
                .build().show());
        view.findViewById(R.id.btnEntrySubmit).setOnClickListener(v -> {
            String code = etEntry.getText().toString().trim();
            if (code.isEmpty() || submitting) return;
            etEntry.setText("");
            llEntry.setVisibility(View.GONE);
            Utils.hideSoftKeyboard(activity, etEntry);
            addBarcode(code);
        });
    }

    /**
     * Lists the task's barcodes.
     */
    public View render(Task task) {
        this.task = task;
        items.clear();
        for (TaskHistory history : task.getTask_history()) {
            if (!"barcode_added".equals(history.getType())) continue;
            AddBarcodeItem item = new AddBarcodeItem(history.getDescription());
            item.setId(history.getId());
            item.setUploaded(true);
            items.add(item);
        }
        refresh();
        return view;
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
        if (Utils.isEmpty(barcode)) return;
        AddBarcodeItem item = new AddBarcodeItem(barcode.trim());
        items.add(item);
        send(item);
    }

    private void send(AddBarcodeItem item) {
        item.setInformation(null);
        setSubmitting(this, true);
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(listener))
                .add("job_id", task.getJob_id())
                .add("barcode", item.getBarcode())
                .build();
        RestClient.getApiInterface(listener).addBarcode(params.getMap())
                .enqueue(new AddBarcodeViewAddResolver(this, listener, false, true, item, task));
    }

    /**
     * Removes the barcode from the list and the task's history; a stored one is also deleted on
     * the server.
     */
    private void delete(AddBarcodeItem item) {
        items.remove(item);
        Iterator<TaskHistory> iterator = task.getTask_history().iterator();
        while (iterator.hasNext()) {
            TaskHistory history = iterator.next();
            if ("barcode_added".equals(history.getType()) && item.getId() != null && item.getId().equals(history.getId())) {
                iterator.remove();
            }
        }
        refresh();
        if (!item.isUploaded() || item.getId() == null || item.getId().startsWith("offline")) return;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(listener))
                .add("job_id", task.getJob_id())
                .add("id", item.getId())
                .build();
        RestClient.getApiInterface(listener).deleteBarcode(params.getMap())
                .enqueue(new AddBarcodeViewDeleteResolver(this, listener, true, true));
    }

    /**
     * Draws one row per barcode: the code, its information ("Retry" after a failed add) and a
     * delete button.
     */
    private void refresh() {
        llEntries.removeAllViews();
        for (AddBarcodeItem item : items) {
            View row = LayoutInflater.from(listener).inflate(R.layout.item_history_entry, llEntries, false);
            ((TextView) row.findViewById(R.id.tvEntryText)).setText(item.getBarcode());
            TextView tvInfo = row.findViewById(R.id.tvEntryInfo);
            tvInfo.setText(Utils.assign(item.getInformation()));
            tvInfo.setVisibility(Utils.isEmpty(item.getInformation()) ? View.GONE : View.VISIBLE);
            tvInfo.setOnClickListener(v -> {
                if (!submitting) send(item);
            });
            View delete = row.findViewById(R.id.btnEntryDelete);
            delete.setVisibility(item.isUploaded() || !Utils.isEmpty(item.getInformation()) ? View.VISIBLE : View.INVISIBLE);
            delete.setOnClickListener(v -> delete(item));
            llEntries.addView(row);
        }
        progressView.setVisibility(submitting ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return view;
    }

    public static void setSubmitting(AddBarcodeView view, boolean submitting) {
        view.submitting = submitting;
        // Drawn once the caller (an add resolver) has also marked the item.
        view.view.post(view::refresh);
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
