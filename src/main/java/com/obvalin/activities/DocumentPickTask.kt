/*
 * Finds a picked document's file path off the main thread, then either uploads it to the custom
 * field document view or shows an alert. The progress dialog shown in onPreExecute is dismissed in
 * onPostExecute before the result is checked, so it closes on every outcome. The Intent is kept
 * only to read its captions extra at upload time.
 */
package com.obvalin.activities

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask

import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.dialog.AlertDialog
import com.obvalin.dialog.ProgressDialog
import com.obvalin.utility.DocumentUtils
import com.obvalin.utility.Utils

class DocumentPickTask(private val taskActivity: TaskDetailsActivity, private val data: Intent) : AsyncTask<Uri, Int, String>() {
    override fun onPreExecute() {
        ProgressDialog.show(taskActivity)
    }

    /**
     * Only the first Uri is read, and the returned path may be null, which onPostExecute treats as
     * a missing document.
     */
    override fun doInBackground(vararg params: Uri?): String? {
        return DocumentUtils.getFilePath(taskActivity, params[0])
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
    }

    override fun onPostExecute(result: String?) {
        ProgressDialog.dismiss()
        // An empty path, or a path with no known MIME type, goes to the missing-document alert.
        // Every other path goes on to the allowed-type check.
        if (!Utils.isEmpty(result) && Utils.getMimeType(result) != null) {
            // Allowed types are PDF, plain text, CSV under both MIME spellings, and the legacy and
            // OpenXML Word, PowerPoint and Excel types. Any other type, for example image/png,
            // gets the unsupported-document alert.
            if (Utils.getMimeType(result) == "application/pdf" || Utils.getMimeType(result) == "text/csv" || Utils.getMimeType(result) == "text/comma-separated-values" || Utils.getMimeType(result) == "application/msword" ||
                    Utils.getMimeType(result) == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" || Utils.getMimeType(result) == "application/vnd.ms-powerpoint" ||
                    Utils.getMimeType(result) == "application/vnd.openxmlformats-officedocument.presentationml.presentation" || Utils.getMimeType(result) == "application/vnd.ms-excel" ||
                    Utils.getMimeType(result) == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" || Utils.getMimeType(result) == "text/plain") {
                // When customFieldDocumentView is null, the document is silently dropped and no
                // alert is shown.
                taskActivity.customFieldDocumentView?.uploadCustomFieldDocument(result, data.getStringExtra("captions"))
            } else {
                // This alert has the same message and button as the missing-document one. Only the
                // listener differs, and both listeners do nothing when the alert closes.
                AlertDialog.Builder(taskActivity)
                        .message(Restring.getString(taskActivity, R.string.truck))
                        .button(R.string.no_text)
                        .listener(UnsupportedDocumentAlertListener(this))
                        .build().show()
            }
        } else {
            AlertDialog.Builder(taskActivity)
                    .message(Restring.getString(taskActivity, R.string.truck))
                    .button(R.string.no_text)
                    .listener(MissingDocumentAlertListener(this))
                    .build().show()
        }
    }
}
