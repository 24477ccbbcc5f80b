package com.obvalin.structure;

import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;

/**
 * Base of the pages that host a task's custom field views (task details, edit task).
 */
public abstract class CustomFieldActivity extends BaseActivity implements CustomViewListener {

    /**
     * @return the field an image, document, checklist or table action applies to
     */
    public abstract CustomField getCurrentTaskCustomField();
}
