/*
 * Shows a list of tasks decoded with Gson from a JSON string extra, and opens the edit screen for
 * one of them on request. onCreate parses the extra into a list and hands it to the adapter.
 * editTask is a public entry point that takes a task and passes only its job id to
 * EditTaskActivity, which loads the task itself.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.CreatedTasksListAdapter;
import com.obvalin.model.TaskCreated;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tasks being created (the JSON list of {@link TaskCreated} in the extra "tasks"). A tap on a
 * task opens it for editing.
 */
public class CreateTaskActivity extends BaseActivity {

    public static final String EXTRA_TASKS = "tasks";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);
        List<TaskCreated> tasks = new ArrayList<>();
        // A missing extra or a JSON null leaves the list empty, so the screen shows no rows
        // instead of failing.
        String json = getIntent().getStringExtra(EXTRA_TASKS);
        if (json != null) {
            TaskCreated[] parsed = new Gson().fromJson(json, TaskCreated[].class);
            if (parsed != null) tasks.addAll(Arrays.asList(parsed));
        }
        RecyclerView rvTasks = findViewById(R.id.rvTasks);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        rvTasks.setAdapter(new CreatedTasksListAdapter(this, tasks));
    }

    /**
     * Opens the task's custom fields for editing.
     */
    public void editTask(TaskCreated task) {
        Intent intent = new Intent(this, EditTaskActivity.class);
        intent.putExtra(EditTaskActivity.EXTRA_JOB_ID, task.getJob_id());
        startActivity(intent);
    }
}
