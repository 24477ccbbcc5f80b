/*
 * Lists the files of a sign-up template field using CustomFieldImageAdapter's holder and layout.
 * The file extension of each path decides how it is shown: a known document type gets its icon and
 * opens through another app, and anything else is loaded as a thumbnail and opened in the viewer.
 * Deleting is refused while an item is uploading. After confirmation, the field listener's
 * SignupTemplateDocumentView removes the item by position.
 */
package com.obvalin.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.activities.VerificationActivity
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.customview.SignupTemplateDocumentView
import com.obvalin.dialog.AddImagesDialog
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

/**
 * The documents and images of one sign-up template field as thumbnails (an icon for documents)
 * with their name, an upload spinner and a delete button. A tap opens an image in the viewer or a
 * document in another app; a confirmed delete goes to the field's SignupTemplateDocumentView.
 */
class SignupTemplateDocumentAdapter(private val activity: VerificationActivity, private val imagesList: ArrayList<ImageListItem>,
                                    private val customField: CustomField?) : RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomFieldImageAdapter.ViewHolder {
        // Same layout as CustomFieldImageAdapter, so its holder's view ids match.
        return CustomFieldImageAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.horizontal_scroll_document_item, parent, false))
    }

    override fun onBindViewHolder(holder: CustomFieldImageAdapter.ViewHolder, position: Int) {
        val item = imagesList[position]
        // The server url comes first, then the local path, then an empty string. A row with
        // neither shows no name and gets no thumbnail url.
        val path = item.serverUrl ?: item.imageUrl ?: ""
        holder.rlProgress.visibility = if (item.event == Constants.ActionEvent.UPLOADING) View.VISIBLE else View.GONE
        // Shows the part after the last slash: "docs/report.pdf" shows "report.pdf". A path with
        // no slash is shown whole.
        holder.tvName.text = path.substringAfterLast('/')
        val icon = documentIcon(path)
        // An icon of 0 means the file is not a known document type, so its path is loaded as an
        // image.
        if (icon == 0) PicassoUtils.loadRoundedImage(path, holder.imgSnapshot) else holder.imgSnapshot.setImageResource(icon)
        holder.imgSnapshot.setOnClickListener {
            if (icon == 0) {
                // The viewer gets only this one file, not the whole list.
                AddImagesDialog.Builder(activity).images(arrayListOf(path)).build().show()
            } else {
                Utils.redirectUserToUrl(activity, path)
            }
        }
        // With no field, or a read-only one, the delete button is hidden.
        holder.llDeleteImage.visibility = if (customField == null || customField.isReadOnly) View.GONE else View.VISIBLE
        // The position is read at tap time, so it follows rows that moved after binding.
        holder.llDeleteImage.setOnClickListener { confirmDelete(holder.adapterPosition) }
    }

    /**
     * @return the icon of a document type, or 0 for an image (shown as a thumbnail)
     */
    private fun documentIcon(path: String): Int {
        // The extension is lowercased, so "Report.PDF" gets the PDF icon. A missing or unlisted
        // extension returns 0 and is shown as an image.
        return when (Utils.fileExt(path)?.lowercase()) {
            "pdf" -> R.drawable.ic_doc_pdf
            "doc" -> R.drawable.ic_doc_doc
            "docx" -> R.drawable.ic_doc_docx
            "ppt" -> R.drawable.ic_doc_ppt
            "pptx" -> R.drawable.ic_doc_pptx
            "xls" -> R.drawable.ic_doc_xls
            "xlsx" -> R.drawable.ic_doc_xlsx
            "csv" -> R.drawable.ic_doc_csv
            "txt" -> R.drawable.ic_doc_txt
            else -> 0
        }
    }

    /**
     * An item still uploading cannot be deleted yet.
     */
    private fun confirmDelete(position: Int) {
        // Drops the -1 that a detached row reports, and any stale position.
        if (position < 0 || position >= imagesList.size) return
        // An uploading item gets only the "please wait" notice, and no dialog opens.
        if (!imagesList[position].event.isIdle()) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_while_uploading_document_text))
            return
        }
        OptionsDialog.Builder(activity)
                .message(R.string.delete_this_document_text)
                .listener(object : OptionsDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                        (customField?.listener?.view as? SignupTemplateDocumentView)?.deleteImage(position)
                    }

                    // Cancelling leaves the list as it is.
                    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {}
                })
                .build().show()
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }
}
