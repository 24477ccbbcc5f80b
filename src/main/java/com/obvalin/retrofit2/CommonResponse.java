package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvalin.retrofit2.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common fields returned by the server within a response.
 */
public class CommonResponse extends BaseResponse {
    /**
     * Untyped on purpose. Gson fills it with generic maps and lists, which the methods below
     * convert.
     */
    @Expose
    @SerializedName("data")
    private Object data;

    @Expose
    @SerializedName("app_id")
    private String appId;

    /**
     * Converts response json to responseModel
     *
     * @param responseModelClass Response Model Class
     * @param <T>                T Template Class For Response Model
     * @return Response Model
     */
    public <T> T toResponseModel(Class<T> responseModelClass) {
        // Round-trips data through JSON to map the generic tree onto the requested class. Null
        // data yields null.
        return new Gson().fromJson(new Gson().toJson(data), responseModelClass);
    }

    public JSONObject getJson() {
        try {
            // Returns null when data is not a JSON object, for example an array.
            return new JSONObject(new Gson().toJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return data field as string
     */
    public String getData() {
        // Requires data to be non-null.
        return data.toString();
    }

    public Object getDataObject() {
        return data;
    }

    public String getAppId() {
        // Never returns null. A missing app_id becomes "".
        return appId != null && !appId.isEmpty() ? appId : "";
    }
}
