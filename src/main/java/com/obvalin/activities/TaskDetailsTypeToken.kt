package com.obvalin.activities

import com.google.gson.reflect.TypeToken
import com.obvalin.model.Task

/**
 * Gson type token for deserializing a single Task.
 */
internal class TaskDetailsTypeToken
/**
 * Instantiates a new Task details type token.
 *
 * @param activity the current activity
 */
(private val activity: TaskDetailsActivity) : TypeToken<Task>()
