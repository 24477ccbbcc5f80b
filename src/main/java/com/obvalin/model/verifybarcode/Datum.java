package com.obvalin.model.verifybarcode;

/**
 * A barcode of a verify-barcode field: {"data":"8901234", "fleet_data":"8901234"}. data is the
 * barcode to verify, fleet_data the one the agent scanned ("" until then).
 */
public class Datum {

    private String data;
    private String fleet_data;

    public String getData() {
        return data;
    }

    public String getFleet_data() {
        return fleet_data;
    }
}
