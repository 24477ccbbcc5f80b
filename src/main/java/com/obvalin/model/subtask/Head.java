package com.obvalin.model.subtask;

/**
 * A table column: {"label":"Item", "type":"text", "mandatory":true, "editable":true}.
 * type is "text", "number", "location" or "status" (the column holding a row's state).
 */
public class Head {

    private String label;
    private String type;
    private boolean mandatory;
    private boolean editable;

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isEditable() {
        return editable;
    }
}
