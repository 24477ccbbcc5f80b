package com.obvalin.model;

/**
 * Extra data of a task: {"invoice_html":"<html>..", "invoice":".."}. invoice_html is the invoice
 * page to show after completion; invoice is cleared once none is to be shown.
 */
public class Extras {

    private String invoice_html;
    private String invoice;

    public String getInvoice_html() {
        return invoice_html;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
