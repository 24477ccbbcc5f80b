package com.obvalin.model.subtask;

import com.obvalin.model.BodyList;

import java.util.ArrayList;

/**
 * The value of a table custom field:
 * {"head":[Head, ...], "body":[[Body, ...], ...]}. Cell i of a row belongs to head i.
 */
public class TableData {

    private ArrayList<Head> head = new ArrayList<>();
    private ArrayList<BodyList> body = new ArrayList<>();

    public ArrayList<Head> getHead() {
        return head;
    }

    public ArrayList<BodyList> getBody() {
        return body;
    }
}
