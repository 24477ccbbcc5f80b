/*
 * Shows the images of one custom field in a RecyclerView. A confirmed delete is passed on,
 * together with a position, to a listener built with this adapter. Binding reads each
 * ImageListItem's event and its server or local url. Editability comes from the current task of
 * the host, checked against this field. Deleting requires the item to be idle; otherwise a
 * snackbar asks the user to wait.
 */
package com.obvalin.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.activities.EditTaskActivity
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.dialog.AddImagesDialog
import com.obvalin.dialog.OptionsDialog
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

/**
 * Shows the images of one custom field as thumbnails with an upload spinner and a delete button.
 * A tap opens the image viewer; a delete is confirmed, then handed to the host for this field.
 * The listener must also be an Activity.
 */
class CustomFieldImageAdapter(internal val customViewListener: CustomViewListener, private val imageList: ArrayList<ImageListItem>,
                              internal val customField: CustomField) : RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder>() {

    internal val TAG: String = CustomFieldImageAdapter::class.java.simpleName
    /**
     * If the listener is not an Activity, this cast throws while the adapter is being constructed.
     */
    private val activity: Activity = customViewListener as Activity
    /**
     * When the host is the edit-task screen, the field's editability is checked in edit mode.
     */
    private val isEditTask = customViewListener is EditTaskActivity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.horizontal_scroll_document_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = imageList[position]
        // Only an upload shows the spinner here.
        holder.rlProgress.visibility = if (item.event == Constants.ActionEvent.UPLOADING) View.VISIBLE else View.GONE
        holder.tvName.visibility = View.GONE
        // The server copy is preferred. An image not uploaded yet is shown from its local
        // imageUrl.
        PicassoUtils.loadRoundedImage(item.serverUrl ?: item.imageUrl, holder.imgSnapshot)
        holder.imgSnapshot.setOnClickListener {
            val images = ArrayList<String>()
            // Built in list order, so the bound position picks the same image in the viewer.
            for (image in imageList) images.add(image.serverUrl ?: image.imageUrl)
            AddImagesDialog.Builder(activity).images(images).position(position).build().show()
        }
        // Read again on each bind, so a change in the task's editability shows after the next
        // refresh.
        val editable = customViewListener.currentTask.isEditable(customField, isEditTask)
        holder.llDeleteImage.visibility = if (editable) View.VISIBLE else View.GONE
        // The image must still be idle when tapped, not only when bound, so the state is checked
        // at tap time.
        holder.llDeleteImage.setOnClickListener { checkDeleteStatus(position) }
    }

    /**
     * An image still uploading cannot be deleted yet.
     */
    private fun checkDeleteStatus(position: Int) {
        // An uploading image is not idle. It only gets the notice, and no dialog opens.
        if (!imageList[position].event.isIdle()) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_while_uploading_image_text), activity.window.decorView, 2)
            return
        }
        // The dialog's listener receives this adapter and the position that was tapped.
        OptionsDialog.Builder(activity)
                .message(R.string.delete_this_image_text)
                .listener(CustomFieldImageAdapterListener(this, position))
                .build().show()
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Shared with SignupTemplateDocumentAdapter, which binds the same layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSnapshot: ImageView = itemView.findViewById(R.id.imgSnapshot)
        val rlProgress: RelativeLayout = itemView.findViewById(R.id.rlProgress)
        val llDeleteImage: LinearLayout = itemView.findViewById(R.id.llDeleteImage)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }
}
