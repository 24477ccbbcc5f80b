package com.obvalin.listener;

/**
 * Choice from a list dialog.
 */
public interface OnItemCheckedListener {

    void onCancel();

    void onItemChecked(int position, String item);
}
