/*
 * Base Retrofit callback that turns each call outcome into calls to two subclass hooks, success
 * and failure. onResponse hides the loader and hands the response to resolve, which reads the
 * body's own status. Four status codes count as success, an invalid access token fails and then
 * invalidates the session, and anything else fails, including an HTTP error or an empty body.
 * onFailure maps the transport exception to a status code and a message. Every failure goes
 * through fireError, which hides the loader and may show a snackbar on the activity.
 */
package com.obvalin.retrofit2;

import android.app.Activity;
import android.widget.Toast;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes.StatusCode;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.retrofit2.model.APIError;
import com.obvalin.retrofit2.model.BaseResponse;
import com.obvalin.utility.Log;
import com.obvalin.utility.Toaster;
import com.obvalin.utility.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T extends BaseResponse> implements Callback<T> {

    private static final String TAG = ResponseResolver.class.getSimpleName();

    public static final String UNEXPECTED_ERROR_OCCURRED = "Something went wrong. Please try again later";

    /**
     * The activity may be gone by the time the callback runs, so fireError checks get() for null
     * before showing anything.
     */
    private final WeakReference<Activity> weakActivity;

    /**
     * Whether the error is displayed or not
     */
    private Boolean showError = false;

    /**
     * Parameters which help to show loader or not
     */
    private boolean showLoader = false;

    /**
     * Constructor to initialize weak activity reference
     *
     * @param activity Activity object
     */
    public ResponseResolver(Activity activity) {
        // This form never shows the loader or the error snackbar.
        weakActivity = new WeakReference<>(activity);
    }

    public ResponseResolver(Activity activity, Boolean showLoader) {
        weakActivity = new WeakReference<>(activity);
        this.showLoader = showLoader;
        // The loader appears when the resolver is built, not when the request is sent.
        if (showLoader) ProgressDialog.INSTANCE.show(activity);
    }

    /**
     * Constructor to show loader and error
     *
     * @param showLoader show Loader if true
     * @param showError  show Error if true
     */
    public ResponseResolver(Activity activity, Boolean showLoader, Boolean showError) {
        weakActivity = new WeakReference<>(activity);
        this.showError = showError;
        this.showLoader = showLoader;
        if (showLoader) ProgressDialog.INSTANCE.show(activity);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Log.e(TAG, "success: " + "\t" + response.code() + " ");
        // Hidden here only when this resolver showed it. fireError and onFailure hide it
        // regardless of showLoader.
        if (showLoader) ProgressDialog.dismiss();
        try {
            resolve(call, response);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(TAG, "success: " + throwable.getMessage() + "\t" + response.code());
            fireError(call, new APIError<>(StatusCode.PARSING_ERROR.getStatusCode(), Constants.StatusDescription.PARSING_ERROR.getMessage(weakActivity.get())));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "failure: " + "\t" + t.getCause());
        ProgressDialog.dismiss();
        resolveError(call, t);
    }

    /**
     * method to resolve all the response which comes from the server
     *
     * @param response Response object
     */
    private void resolve(Call<T> call, Response<T> response) {
        // A 2xx HTTP code alone is not enough, because the body's own status decides the outcome.
        if (response.isSuccessful() && (response.body() != null)) {
            BaseResponse baseResponse = response.body();
            StatusCode statusCode = StatusCode.get(baseResponse.getStatus());
            // Built up front so both failing branches report the server's status, message and
            // body.
            APIError<T> error = new APIError<>(baseResponse.getStatus(), baseResponse.getMessage(), response.body());
            switch (statusCode) {
                case TASK_DELETED:
                case ACTION_COMPLETE:
                case PICK_UP_INCOMPLETE:
                case AVAIBALITY_STATUS_CHANGED:
                    // Passes the request URL to Toaster.success before handing the body to the
                    // subclass.
                    Toaster.success(call.request().url().toString());
                    success(response.body());
                    break;
                case INVALID_ACCESS_TOKEN:
                    fireError(call, error);
                    // The error is reported first, and then the session is invalidated using the
                    // same activity reference, which may already be cleared.
                    AppManager.getInstance().invalidateSession(weakActivity.get(), true);
                    break;
                default:
                    fireError(call, error);
                    break;
            }
        } else {
            // HTTP errors and empty bodies carry only the HTTP code and reason phrase, for example
            // 500 and its message, and no body.
            fireError(call, new APIError<T>(response.code(), response.message()));
        }
    }


    /**
     * Method to fire error
     *
     * @param error error object with all error parameters
     */
    private void fireError(Call<T> call, APIError<T> error) {
        ProgressDialog.dismiss();
        Toaster.error(call.request().url().toString());
        // The snackbar appears only when showError is set, the activity still exists and the error
        // is not an invalid token, since that case ends the session instead. failure is called in
        // every case.
        if (showError && weakActivity.get() != null && checkAuthorizationError(error)) {
            weakActivity.get().runOnUiThread(() -> Utils.snackBar(weakActivity.get(), error.getMessage(), Toast.LENGTH_SHORT));
        }
        failure(error);
    }

    /**
     * Method to check for authorization error
     *
     * @param error error object
     * @return boolean value if true then error is not of authorization otherwise false
     */
    private Boolean checkAuthorizationError(APIError<T> error) {
        return error.getStatusCode() != StatusCode.INVALID_ACCESS_TOKEN.getStatusCode();
    }


    /**
     * Method to resolve network errors which can occur while communicating with server
     *
     * @param t Throwable object
     */
    private void resolveError(Call<T> call, Throwable t) {
        StatusCode statusCode = StatusCode.NONE;
        Log.e("resolveNetworkError =", t.toString());

        // Only unknown host, socket timeout and refused connection count as network errors, and
        // IllegalStateException counts as a parsing error. Every other throwable keeps
        // StatusCode.NONE but still gets its own message from resolveNetworkError.
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
            statusCode = StatusCode.NETWORK_ERROR;
        } else if (t instanceof IllegalStateException) {
            statusCode = StatusCode.PARSING_ERROR;
        }
        fireError(call, new APIError<T>(statusCode.getStatusCode(), resolveNetworkError(t).getMessage(weakActivity.get())));
    }

    private Constants.StatusDescription resolveNetworkError(Throwable throwable) {
        // Subclasses must be tested before their parents. SSLHandshakeException comes before
        // SSLException, and the socket and SSL exceptions come before the general IOException.
        // Otherwise they would all get the end-of-stream message.
        if (throwable instanceof UnknownHostException) {
            return Constants.StatusDescription.NO_INTERNET;
        } else if (throwable instanceof SocketTimeoutException) {
            return Constants.StatusDescription.SOCKET_TIMED_OUT;
        } else if (throwable instanceof ConnectTimeoutException) {
            return Constants.StatusDescription.CONNECTION_TIMED_OUT;
        } else if (throwable instanceof SSLHandshakeException) {
            return Constants.StatusDescription.SSL_HANDSHAKE_FAILED;
        } else if (throwable instanceof ConnectException) {
            return Constants.StatusDescription.CONNECTION_REFUSED;
        } else if (throwable instanceof SSLException) {
            return Constants.StatusDescription.CONNECTION_RESET_BY_PEER;
        } else if (throwable instanceof IOException) {
            return Constants.StatusDescription.UNEXPECTED_END_OF_STREAM;
        } else if (throwable instanceof IllegalStateException) {
            return Constants.StatusDescription.PARSING_ERROR;
        }
        // Only throwables that match none of the types above are logged here.
        Log.e(TAG, "resolveNetworkError: " + throwable.getMessage());
        Log.e(TAG, "resolveNetworkError: " + throwable);
        return Constants.StatusDescription.UNKNOWN_ERROR_OCCURRED;

    }


    /**
     * Method which will notify code class of a failure
     *
     * @param error object
     */
    protected abstract void failure(APIError error);

    /**
     * Method which will notify code class with success
     *
     * @param response object
     */
    protected abstract void success(T response);
}
