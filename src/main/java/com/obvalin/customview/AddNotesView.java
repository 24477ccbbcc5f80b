package com.obvalin.customview;

import android.view.View;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.model.AddNoteItem;
import com.obvalin.retrofit2.RestClient;

/**
 * The notes of a task (its "text_added" history), each with a delete button, and an entry to add
 * one through the backend. A note that cannot be sent stays listed as "Retry" (a tap sends it
 * again); a deleted one leaves the task as the current one.
 */
public class AddNotesView extends AddEntriesView<AddNoteItem> {

    public AddNotesView(TaskDetailsActivity activity) {
        super(activity, "text_added", R.string.notes_text, R.string.enter_note_text);
        view.findViewById(R.id.btnAddEntry).setVisibility(View.GONE);
    }

    @Override
    void onEntered(String text) {
        add(newItem(text));
    }

    @Override
    AddNoteItem newItem(String text) {
        return new AddNoteItem(text);
    }

    @Override
    String textOf(AddNoteItem item) {
        return item.getText();
    }

    @Override
    void post(AddNoteItem item) {
        RestClient.getApiInterface(listener).addNote(params("text", item.getText()))
                .enqueue(new AddNotesViewAddResolver(this, listener, false, true, item, task));
    }

    @Override
    void postDelete(String id) {
        RestClient.getApiInterface(listener).deleteNote(params("id", id))
                .enqueue(new AddNotesViewDeleteResolver(this, listener, true, true, task));
    }

    public static void setSubmitting(AddNotesView view, boolean submitting) {
        view.setSubmitting(submitting);
    }

    public static TaskDetailsActivity getListener(AddNotesView view) {
        return view.listener;
    }
}
