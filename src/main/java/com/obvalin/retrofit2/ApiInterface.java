package com.obvalin.retrofit2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Delivery backend API. Every call posts form fields (the access token and, for task calls, the
 * job id among them) and gets back the common status, message and data.
 */
public interface ApiInterface {

    /** A table field: the whole body (data = body JSON, flag = 1) or one cell (data, row, col). */
    @FormUrlEncoded @POST("task/update_table_field") Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> params);

    /** Sends a password reset to the fleet's email. */
    @FormUrlEncoded @POST("fleet/forgot_password") Call<CommonResponse> fleetForgotPassword(@FieldMap Map<String, String> params);

    /** The task of job_id followed by its linked tasks, as an array of tasks. */
    @FormUrlEncoded @POST("task/details") Call<CommonResponse> getTaskDetails(@FieldMap Map<String, String> params);

    /** Sets job_status of job_id (reason optional). */
    @FormUrlEncoded @POST("task/change_status") Call<CommonResponse> changeTaskStatus(@FieldMap Map<String, String> params);

    /** Checks the otp of job_id. */
    @FormUrlEncoded @POST("task/verify_otp") Call<CommonResponse> verifyOtp(@FieldMap Map<String, String> params);

    /** The invoice of job_id (invoice, invoice_html). */
    @FormUrlEncoded @POST("task/invoice") Call<CommonResponse> getInvoice(@FieldMap Map<String, String> params);

    /** The url of the transaction PDF of job_id. */
    @FormUrlEncoded @POST("task/transaction_pdf") Call<CommonResponse> getTransactionPdf(@FieldMap Map<String, String> params);

    /** Sets the given task fields of job_id, answers the updated task as an array. */
    @FormUrlEncoded @POST("task/update") Call<CommonResponse> updateTask(@FieldMap Map<String, String> params);

    /** Any custom field of job_id (label, data): text, checkbox, date, conditional, images, documents, audio, checklist. */
    @FormUrlEncoded @POST("task/update_custom_field") Call<CommonResponse> updateCustomField(@FieldMap Map<String, String> params);

    /** Adds an image (image url, caption) to job_id's history. */
    @FormUrlEncoded @POST("task/add_image") Call<CommonResponse> addImage(@FieldMap Map<String, String> params);

    /** Deletes the history image id of job_id. */
    @FormUrlEncoded @POST("task/delete_image") Call<CommonResponse> deleteImage(@FieldMap Map<String, String> params);

    /** Adds the signature (image url) of job_id. */
    @FormUrlEncoded @POST("task/insert_signature") Call<CommonResponse> insertSignature(@FieldMap Map<String, String> params);

    /** Replaces the signature id (image url) of job_id. */
    @FormUrlEncoded @POST("task/update_signature") Call<CommonResponse> updateSignature(@FieldMap Map<String, String> params);

    /** Adds a file (attachment url) to job_id's history. */
    @FormUrlEncoded @POST("task/add_attachment") Call<CommonResponse> addAttachment(@FieldMap Map<String, String> params);

    /** Adds a note (text) to job_id's history. */
    @FormUrlEncoded @POST("task/add_note") Call<CommonResponse> addNote(@FieldMap Map<String, String> params);

    /** Deletes the note id of job_id. */
    @FormUrlEncoded @POST("task/delete_note") Call<CommonResponse> deleteNote(@FieldMap Map<String, String> params);

    /** Adds a barcode to job_id's history. */
    @FormUrlEncoded @POST("task/add_barcode") Call<CommonResponse> addBarcode(@FieldMap Map<String, String> params);

    /** Deletes the barcode id of job_id. */
    @FormUrlEncoded @POST("task/delete_barcode") Call<CommonResponse> deleteBarcode(@FieldMap Map<String, String> params);

    /** Checks a scanned barcode against the barcode field (label) of job_id and stores it. */
    @FormUrlEncoded @POST("task/verify_barcode") Call<CommonResponse> verifyBarcode(@FieldMap Map<String, String> params);

    /** Answers a task notification (job_id, job_status: the TaskStatus value of accept or decline). */
    @FormUrlEncoded @POST("notification/action") Call<CommonResponse> notificationAction(@FieldMap Map<String, String> params);

    /** The fleet's availability schedule. */
    @FormUrlEncoded @POST("fleet/availability") Call<CommonResponse> getAvailability(@FieldMap Map<String, String> params);

    /** Sets the availability of one slot (date, slot, available_status). */
    @FormUrlEncoded @POST("fleet/update_availability") Call<CommonResponse> updateAvailability(@FieldMap Map<String, String> params);
}
