package com.obvalin.utility.apis.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the maps API: status, message and untyped data.
 */
public class BaseModel {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Object data;

    public String getMessage() {
        return message;
    }

    /**
     * Maps data onto the given class (null when there is no data).
     */
    public <M> M toResponseModel(Class<M> responseModelClass) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), responseModelClass);
    }
}
