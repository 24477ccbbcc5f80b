package com.obvalin.retrofit2.model;

import com.google.gson.Gson;
import com.obvalin.retrofit2.CommonResponse;

/**
 * A failed request: the status code (server status, HTTP code or one of the app's own codes),
 * the message to show and, when the server answered, its response body.
 *
 * @param <T> type of the response body
 */
public class APIError<T> {

    private final int statusCode;
    private final String message;
    private final T body;

    public APIError(int statusCode, String message) {
        this(statusCode, message, null);
    }

    public APIError(int statusCode, String message, T body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Maps the "data" of the response body onto the given class.
     *
     * @return the model, or null when there is no body or it does not fit
     */
    public <M> M toResponseModel(Class<M> responseModelClass) {
        if (body == null) return null;
        try {
            if (body instanceof CommonResponse) {
                return ((CommonResponse) body).toResponseModel(responseModelClass);
            }
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(body), responseModelClass);
        } catch (Exception e) {
            return null;
        }
    }
}
