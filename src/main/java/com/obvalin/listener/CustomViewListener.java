package com.obvalin.listener;

import com.obvalin.model.CustomField;
import com.obvalin.model.Task;

/**
 * The screen that hosts a task's custom field views (task details, edit task).
 */
public interface CustomViewListener {

    Task getCurrentTask();

    /**
     * Remembers the field an image or document action applies to.
     */
    void setCurrentTaskCustomField(CustomField customField);

    /**
     * Deletes the document at this position of the current field.
     */
    void deleteCustomFieldDocument(int position);

    /**
     * Deletes the image at this position of the current field.
     */
    void deleteCustomFieldImage(int position);

    /**
     * Stops any audio that is playing.
     */
    void stopPlayer();

    /**
     * The server reported that the task was deleted.
     */
    void onTaskDeleted(String message);

    /**
     * An item (image, note, barcode, …) was added to the task.
     */
    void itemAdded(String message);
}
