package com.obvalin.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.AddedEntry;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * What the barcode and note lists of a task share: the entries of one history type, each with a
 * delete button, and an entry to add one through the backend. One that cannot be sent stays listed
 * as "Retry" (a tap sends it again).
 */
public abstract class AddEntriesView<T extends AddedEntry> {

    final TaskDetailsActivity listener;
    final View view;
    final EditText etEntry;
    final ArrayList<T> items = new ArrayList<>();
    private final String type;
    private final LinearLayout llEntries;
    private final View progressView;
    boolean submitting;
    Task task;

    /**
     * @param type the history type of the entries, for example "text_added"
     */
    AddEntriesView(TaskDetailsActivity activity, String type, int title, int hint) {
        listener = activity;
        this.type = type;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_add_entries, null);
        ((TextView) view.findViewById(R.id.tvEntriesTitle)).setText(title);
        llEntries = view.findViewById(R.id.llEntries);
        etEntry = view.findViewById(R.id.etEntry);
        progressView = view.findViewById(R.id.pbEntries);
        etEntry.setHint(hint);
        view.findViewById(R.id.btnEntrySubmit).setOnClickListener(v -> {
            String text = etEntry.getText().toString().trim();
            if (text.isEmpty() || submitting) return;
            etEntry.setText("");
            Utils.hideSoftKeyboard(activity, etEntry);
            onEntered(text);
        });
    }

    /**
     * The text typed in the entry, to be added.
     */
    abstract void onEntered(String text);

    abstract T newItem(String text);

    abstract String textOf(T item);

    /**
     * Sends the add request for item.
     */
    abstract void post(T item);

    /**
     * Sends the delete request for the stored entry id.
     */
    abstract void postDelete(String id);

    /**
     * Lists the task's entries.
     */
    public View render(Task task) {
        this.task = task;
        items.clear();
        for (TaskHistory history : task.getTask_history()) {
            if (!type.equals(history.getType())) continue;
            T item = newItem(history.getDescription());
            item.setId(history.getId());
            item.setUploaded(true);
            items.add(item);
        }
        refresh();
        return view;
    }

    void add(T item) {
        items.add(item);
        send(item);
    }

    void send(T item) {
        item.setInformation(null);
        setSubmitting(true);
        post(item);
    }

    /**
     * The request's fields: the token, the task and key=value.
     */
    Map<String, String> params(String key, String value) {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(listener))
                .add("job_id", task.getJob_id())
                .add(key, value)
                .build().getMap();
    }

    /**
     * Removes the entry from the list and the task's history; a stored one is also deleted on
     * the server.
     */
    private void delete(T item) {
        items.remove(item);
        Iterator<TaskHistory> iterator = task.getTask_history().iterator();
        while (iterator.hasNext()) {
            TaskHistory history = iterator.next();
            if (type.equals(history.getType()) && item.getId() != null && item.getId().equals(history.getId())) {
                iterator.remove();
            }
        }
        refresh();
        if (!item.isUploaded() || item.getId() == null || item.getId().startsWith("offline")) return;
        postDelete(item.getId());
    }

    /**
     * Draws one row per entry: its text, its information ("Retry" after a failed add) and a
     * delete button.
     */
    void refresh() {
        llEntries.removeAllViews();
        for (T item : items) {
            View row = LayoutInflater.from(listener).inflate(R.layout.item_history_entry, llEntries, false);
            ((TextView) row.findViewById(R.id.tvEntryText)).setText(textOf(item));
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

    void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        // Drawn once the caller (an add resolver) has also marked the item.
        view.post(this::refresh);
    }
}
