package com.obvalin.customview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.AddNoteItem;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The notes of a task (its "text_added" history), each with a delete button, and an entry to add
 * one through the backend. A note that cannot be sent stays listed as "Retry" (a tap sends it
 * again).
 */
public class AddNotesView {

    private final TaskDetailsActivity listener;
    private final View view;
    private final LinearLayout llEntries;
    private final EditText etEntry;
    private final View progressView;
    private final ArrayList<AddNoteItem> items = new ArrayList<>();
    private boolean submitting;
    private Task task;

    public AddNotesView(TaskDetailsActivity activity) {
        listener = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_add_entries, null);
        ((TextView) view.findViewById(R.id.tvEntriesTitle)).setText(R.string.notes_text);
        view.findViewById(R.id.btnAddEntry).setVisibility(View.GONE);
        llEntries = view.findViewById(R.id.llEntries);
        etEntry = view.findViewById(R.id.etEntry);
        progressView = view.findViewById(R.id.pbEntries);
        etEntry.setHint(R.string.enter_note_text);
        view.findViewById(R.id.btnEntrySubmit).setOnClickListener(v -> {
            String text = etEntry.getText().toString().trim();
            if (text.isEmpty() || submitting) return;
            etEntry.setText("");
            Utils.hideSoftKeyboard(activity, etEntry);
            AddNoteItem item = new AddNoteItem(text);
            items.add(item);
            send(item);
        });
    }

    /**
     * Lists the task's notes.
     */
    public View render(Task task) {
        this.task = task;
        items.clear();
        for (TaskHistory history : task.getTask_history()) {
            if (!"text_added".equals(history.getType())) continue;
            AddNoteItem item = new AddNoteItem(history.getDescription());
            item.setId(history.getId());
            item.setUploaded(true);
            items.add(item);
        }
        refresh();
        return view;
    }

    private void send(AddNoteItem item) {
        item.setInformation(null);
        setSubmitting(this, true);
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(listener))
                .add("job_id", task.getJob_id())
                .add("text", item.getText())
                .build();
        RestClient.getApiInterface(listener).addNote(params.getMap())
                .enqueue(new AddNotesViewAddResolver(this, listener, false, true, item, task));
    }

    /**
     * Removes the note from the list and the task's history; a stored one is also deleted on the
     * server, after which the task is kept as the current one.
     */
    private void delete(AddNoteItem item) {
        items.remove(item);
        Iterator<TaskHistory> iterator = task.getTask_history().iterator();
        while (iterator.hasNext()) {
            TaskHistory history = iterator.next();
            if ("text_added".equals(history.getType()) && item.getId() != null && item.getId().equals(history.getId())) {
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
        RestClient.getApiInterface(listener).deleteNote(params.getMap())
                .enqueue(new AddNotesViewDeleteResolver(this, listener, true, true, task));
    }

    /**
     * Draws one row per note: the text, its information ("Retry" after a failed add) and a
     * delete button.
     */
    private void refresh() {
        llEntries.removeAllViews();
        for (AddNoteItem item : items) {
            View row = LayoutInflater.from(listener).inflate(R.layout.item_history_entry, llEntries, false);
            ((TextView) row.findViewById(R.id.tvEntryText)).setText(item.getText());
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

    public static void setSubmitting(AddNotesView view, boolean submitting) {
        view.submitting = submitting;
        // Drawn once the caller (an add resolver) has also marked the item.
        view.view.post(view::refresh);
    }

    public static TaskDetailsActivity getListener(AddNotesView view) {
        return view.listener;
    }
}
