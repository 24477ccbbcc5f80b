package com.obvalin.model;

/**
 * A note added to a task.
 */
public class AddNoteItem extends AddedEntry {

    public AddNoteItem(String text) {
        super(text, "text_added");
    }

    public String getText() {
        return value;
    }
}
