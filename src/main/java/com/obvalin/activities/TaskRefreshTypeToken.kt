package com.obvalin.activities

import com.google.gson.reflect.TypeToken
import com.obvalin.model.Task

/**
 * Extended class of [TypeToken] for task to decipher response.
 */
internal class TaskRefreshTypeToken
/**
 * Instantiates a new Task refresh type token.
 *
 * @param activity the current activity
 */
(private val activity: TaskDetailsActivity) : TypeToken<Task>()
