package com.obvalin.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.utility.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's local store: tasks (by job id) and the changes that wait to be sent to the server
 * (table cells, audio deletes, cached uploads). Kept as JSON in {@link Prefs}.
 */
public final class RealmOperations {

    private static final String TASKS = "realm_tasks";
    private static final String PENDING_CHANGES = "realm_pending_changes";

    private static final Gson GSON = new Gson();

    /* ---------- tasks ---------- */

    /**
     * Stores the task, replacing a stored one with the same job id.
     */
    public static synchronized void updateRealmDatabase(Context context, Task task) {
        if (context == null || task == null || task.getJob_id() == null) return;
        LinkedHashMap<String, Task> tasks = readTasks(context);
        tasks.put(task.getJob_id(), task);
        Prefs.with(context).save(TASKS, GSON.toJson(tasks));
    }

    /**
     * Replaces the stored task with the same job id; a task that is not stored stays out.
     */
    public static synchronized void updateTaskIfExist(Context context, Task task) {
        if (context == null || task == null || task.getJob_id() == null) return;
        LinkedHashMap<String, Task> tasks = readTasks(context);
        if (!tasks.containsKey(task.getJob_id())) return;
        tasks.put(task.getJob_id(), task);
        Prefs.with(context).save(TASKS, GSON.toJson(tasks));
    }

    /**
     * @return the stored task with this job id, or null
     */
    public static synchronized Task getTask(Context context, String jobId) {
        if (context == null || jobId == null) return null;
        return readTasks(context).get(jobId);
    }

    private static LinkedHashMap<String, Task> readTasks(Context context) {
        String json = Prefs.with(context).getString(TASKS, "");
        LinkedHashMap<String, Task> tasks = json.isEmpty() ? null
                : GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Task>>() {
        }.getType());
        return tasks == null ? new LinkedHashMap<>() : tasks;
    }

    /* ---------- pending changes ---------- */

    /**
     * Keeps a table change for sync: the whole body (row and col "") or one cell. It replaces a
     * pending change of the same table and cell.
     */
    public static void updateSubTask(Context context, String label, String jobId, String data, String row, String col) {
        addPendingChange(context, new PendingChange(PendingChange.TYPE_TABLE, "update", jobId, label, data, row, col));
    }

    /**
     * Drops the cached records of this image or document url for the field of this job. The
     * task's field value itself is written with the task.
     */
    public static synchronized void deleteImage(Context context, String url, CustomField customField, String action, String jobId, String fileUrl) {
        if (context == null) return;
        List<PendingChange> changes = getPendingChanges(context);
        Iterator<PendingChange> iterator = changes.iterator();
        while (iterator.hasNext()) {
            PendingChange change = iterator.next();
            if (equal(change.job_id, jobId) && equal(change.label, customField.getLabel())
                    && (equal(change.data, url) || equal(change.data, fileUrl))) {
                iterator.remove();
            }
        }
        savePendingChanges(context, changes);
    }

    /**
     * Keeps the delete of a field's audio for sync.
     */
    public static void deleteAudio(Context context, String fleetData, CustomField customField, String action, String jobId, String audioUrl) {
        addPendingChange(context, new PendingChange(PendingChange.TYPE_AUDIO, action, jobId, customField.getLabel(), audioUrl, "", ""));
    }

    /**
     * Adds a change to send later, replacing a pending one of the same type, action, job,
     * field, row and column.
     */
    public static synchronized void addPendingChange(Context context, PendingChange change) {
        if (context == null) return;
        List<PendingChange> changes = getPendingChanges(context);
        Iterator<PendingChange> iterator = changes.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSameTarget(change)) iterator.remove();
        }
        changes.add(change);
        savePendingChanges(context, changes);
    }

    /**
     * @return the changes that wait to be sent, oldest first
     */
    public static synchronized List<PendingChange> getPendingChanges(Context context) {
        String json = Prefs.with(context).getString(PENDING_CHANGES, "");
        List<PendingChange> changes = json.isEmpty() ? null
                : GSON.fromJson(json, new TypeToken<ArrayList<PendingChange>>() {
        }.getType());
        return changes == null ? new ArrayList<>() : changes;
    }

    private static void savePendingChanges(Context context, List<PendingChange> changes) {
        Prefs.with(context).save(PENDING_CHANGES, GSON.toJson(changes));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A change made while the server could not be reached.
     */
    public static class PendingChange {
        public static final String TYPE_TABLE = "table";
        public static final String TYPE_AUDIO = "audio";
        public static final String TYPE_UPLOAD = "upload";

        public final String type;
        public final String action;
        public final String job_id;
        /**
         * Label of the custom field (empty for task-level changes such as a signature).
         */
        public final String label;
        public final String data;
        public final String row;
        public final String col;

        public PendingChange(String type, String action, String jobId, String label, String data, String row, String col) {
            this.type = type;
            this.action = action;
            this.job_id = jobId;
            this.label = label;
            this.data = data;
            this.row = row;
            this.col = col;
        }

        boolean isSameTarget(PendingChange other) {
            return equal(type, other.type) && equal(action, other.action) && equal(job_id, other.job_id)
                    && equal(label, other.label) && equal(row, other.row) && equal(col, other.col)
                    && (TYPE_TABLE.equals(type) || equal(data, other.data));
        }
    }
}
