package com.obvalin.model.subtask;

/**
 * A table cell: {"head":"location", "val":"..", "loc":".."}. head is its column's type, val its
 * value as text (a status cell holds "0" open, "1" completed or "2" cancelled; a location cell a
 * CustomFieldTableValue as JSON) and loc the address of a location cell. The editing state is kept
 * on the device only.
 */
public class Body {

    private String head;
    private String val;
    private String loc;
    private transient boolean editable;
    private transient String updatedValue;
    private transient int position;

    public String getHead() {
        return head;
    }

    public String getVal() {
        return val;
    }

    /**
     * @return val, or defaultValue when there is none
     */
    public String getVal(String defaultValue) {
        return val == null ? defaultValue : val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @return the value typed but not yet saved, or null when the cell was not touched
     */
    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    /**
     * @return the index of the cell's row
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
