/*
 * Shows the documents attached to one custom field of a task as a horizontal list of thumbnails,
 * each with a name, an upload spinner and a delete button. Binding works out each item's name and
 * MIME type from its caption or its URL, then picks a thumbnail from that type. Taps on a
 * thumbnail open the file, and taps on delete ask for confirmation first. Confirmed deletions go
 * back to the host listener through setCurrentTaskCustomField and then deleteCustomFieldDocument.
 * The adapter only reads the list it is given.
 */
package com.obvalin.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.EditTaskActivity
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.dialog.OptionsDialog
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.model.Task
import com.obvalin.utility.Log
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

import java.io.File
import java.net.URL

/**
 * Items are read by index on bind, on click and on delete, so after any change to mDocumentsList
 * this adapter must be notified.
 */
class CustomFieldDocumentAdapter(private val customViewListener: CustomViewListener, private val mDocumentsList: ArrayList<ImageListItem>, private val customField: CustomField) :
        RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder>() {

    private val TAG = CustomFieldDocumentAdapter::class.java.name
    /**
     * The cast means the listener must also be an Activity; it is used to start viewers and to
     * show toasts, snackbars and dialogs.
     */
    private val activity: Activity = customViewListener as Activity
    /**
     * The task is read once, at construction, and binding dereferences it with !!, so the listener
     * needs a current task before this adapter is built.
     */
    private val task: Task? = customViewListener.currentTask
    /**
     * This is true only when the host is EditTaskActivity, and it is passed to Task.isEditable to
     * decide whether delete is offered.
     */
    private var isEditTask = customViewListener is EditTaskActivity


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomFieldDocumentAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.horizontal_scroll_document_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item: ImageListItem = mDocumentsList[viewHolder.adapterPosition]
        val url = item.imageUrl
        // The spinner shows only while the item is uploading, and its visibility also decides
        // whether the name label is written below.
        viewHolder.rlProgressBar.visibility = if (item.event == Constants.ActionEvent.UPLOADING) View.VISIBLE else View.GONE

        var mFileName = ""
        var mImageType : String? = null
        val caption = item.captionText
        // For example, the caption "/sdcard/a.pdf&&a.pdf&&application/pdf" gives the name "a.pdf"
        // and the type application/pdf, which maps to the PDF icon; the caption must have parts at
        // indexes 1 and 2.
        if (caption != null && caption.isNotEmpty()) {
            // caption format: path&&fileName&&mimeType
            val info = caption.split("&&".toRegex())
            mFileName = info[1]
            mImageType = info[2]
        } else {
            val imagePath = item.imageUrl
            if (imagePath != null && imagePath.isNotEmpty()) {
                // With no caption, the type comes from the URL's extension through MimeTypeMap,
                // and the name stays empty so that it is derived from the path below.
                mImageType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Utils.fileExt(item.imageUrl))
            }
        }
        Log.e(TAG, mFileName)

        // The label is written only when the item is not uploading.
        if (viewHolder.rlProgressBar.visibility != View.VISIBLE) {
            if (mFileName.isNotEmpty()) {
                viewHolder.tvName.text = mFileName
            } else {
                if (item.imageUrl != null) {
                    val imagePath = item.imageUrl!!
                    if (imagePath.isNotEmpty()) {
                        // This keeps the text after the last slash, so "/storage/docs/report.pdf"
                        // gives "report.pdf"; a path with no slash leaves the label unchanged.
                        if (imagePath.contains("/") && imagePath.lastIndexOf("/") > -1) {
                            mFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1)
                            viewHolder.tvName.text = mFileName
                        }
                    }
                }
            }
        }
        // Resetting to the placeholder first stops a recycled holder from showing the previous
        // item's thumbnail while Picasso loads or when the type is unknown.
        viewHolder.imgSnapshot.setImageResource(R.mipmap.image_placeholder)
        if (mImageType != null) {
            // PNG and JPEG types load the URL as a rounded image, the listed office, text, PDF and
            // CSV types get a fixed icon, and every other type keeps the placeholder.
            when (mImageType) {
                "image/png" -> PicassoUtils.loadRoundedImage(url, viewHolder.imgSnapshot)
                "image/pjpeg" -> {
                    PicassoUtils.loadRoundedImage(url, viewHolder.imgSnapshot)
                }
                "image/jpeg" //jpg
                -> PicassoUtils.loadRoundedImage(url, viewHolder.imgSnapshot)
                "application/msword" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_doc)
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_docx)
                "application/vnd.ms-powerpoint" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_ppt)
                "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pptx)
                "text/plain" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_txt)
                "application/pdf" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pdf)
                "application/vnd.ms-excel" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xls)
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xlsx)
                "text/csv" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv)
                "text/comma-separated-values" -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv)
                else ->

                    viewHolder.imgSnapshot.setImageResource(R.mipmap.image_placeholder)

            }
        } else {

            viewHolder.imgSnapshot.setImageResource(R.mipmap.image_placeholder)
        }

        // A tap opens the local file if the path exists; otherwise imageUrl is treated as a remote
        // URL and sent to ACTION_VIEW.
        viewHolder.imgSnapshot.setOnClickListener {
            try {

                val filePath: String
                // The caption path is index 0 of the same &&-separated format; without a caption,
                // imageUrl is used as the path.
                if (mDocumentsList[position].captionText != null) {
                    val captionText = mDocumentsList[position].captionText!!
                    filePath = captionText.split("&&".toRegex())[0]
                } else {
                    filePath = mDocumentsList[position].imageUrl!!
                }
                val file = File(filePath)
                if (file.exists()) {
                    val mimeTypeMap = MimeTypeMap.getSingleton()
                    val newIntent = Intent(Intent.ACTION_VIEW)
                    val mimeType = mimeTypeMap.getMimeTypeFromExtension(Utils.fileExt(filePath))
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            // getUriForFile needs this authority to match a FileProvider declared
                            // for the app.
                            val contentUri = FileProvider.getUriForFile(activity, "com.uberz.agent.provider", file)
                            newIntent.setDataAndType(contentUri, mimeType)
                        } else {
                            newIntent.setDataAndType(Uri.fromFile(file), mimeType)
                        }
                        activity.startActivity(newIntent)
                    } catch (e: ActivityNotFoundException) {
                        // This is reached when no installed app can handle the file's MIME type.
                        Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    val imgUrl = mDocumentsList[position].imageUrl
                    // Parsing through URL rejects a malformed or null imgUrl by throwing, and the
                    // outer catch handles that.
                    val uri = Uri.parse(URL(imgUrl).toURI().toString())
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
                    activity.startActivity(intent)
                }
            } catch (e: Exception) {
                // Any failure, including a null path, is only printed, so the tap has no visible
                // effect.
                e.printStackTrace()
            }
        }

        // The delete button is wired and shown only when the task allows editing this field on the
        // current screen.
        if (task!!.isEditable(customField, isEditTask)) {
            viewHolder.llDeleteImage.setOnClickListener { checkDeleteStatus(position) }
        }
        viewHolder.llDeleteImage.visibility = if (task.isEditable(customField, isEditTask)) View.VISIBLE else View.GONE
    }

    /**
     * Deletion is refused with a snackbar while the item's event is not idle; otherwise the user
     * is asked to confirm.
     */
    private fun checkDeleteStatus(position: Int) {
        val event = mDocumentsList[position].event
        if (!event.isIdle()) {
            val msg = Restring.getString(activity, R.string.please_wait_while_uploading_document_text)
            Utils.snackBar(activity, msg, activity.window.decorView, 2)
            return
        }
        OptionsDialog.Builder(activity)
                .message(R.string.delete_this_document_text)
                .listener(object : OptionsDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                        // This adapter's field is marked as current before the delete by position,
                        // so the delete applies to that field.
                        customViewListener.setCurrentTaskCustomField(customField)
                        customViewListener.deleteCustomFieldDocument(position)
                        Log.e(TAG, "Position :: $position")
                    }

                    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {

                    }
                })
                .build().show()
    }

    override fun getItemCount(): Int {
        return mDocumentsList.size
    }

    /**
     * Each holder looks up its four child views once per inflated row, so binding does not search
     * the layout again.
     */
    inner class ViewHolder(snapshotView: View) : RecyclerView.ViewHolder(snapshotView) {
        val imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot) as ImageView
        val rlProgressBar = snapshotView.findViewById(R.id.rlProgress) as RelativeLayout
        val llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage) as LinearLayout
        val tvName = snapshotView.findViewById(R.id.tvName) as TextView

    }
}
