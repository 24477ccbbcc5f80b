/*
 * Gson model of a place search reply. Its "data" array fills the predictions list, and
 * getPredictions returns null when "data" is absent.
 */
package com.obvalin.utility.placeapi.model;

import com.google.gson.annotations.SerializedName;
import com.obvalin.retrofit2.model.BaseResponse;

import java.util.ArrayList;

/**
 * Place search reply: {"status":200, "message":"..", "data":[Predictions, ...]}.
 */
public class AutoComplete extends BaseResponse {

    @SerializedName("data")
    private ArrayList<Predictions> predictions;

    public ArrayList<Predictions> getPredictions() {
        return predictions;
    }
}
