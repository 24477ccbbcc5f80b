/*
 * Shows the images of a task in a RecyclerView and deletes them, either on the server or only in
 * the list. Binding reads each item's event: it shows the spinner during upload or delete, and the
 * delete button only while the item is idle and the task is editable. A confirmed delete goes
 * through a listener that is given this adapter, the item and its position, which leads to
 * deleteItem. Each server answer passes first through the resolver and then through
 * onDeleteAnswered. On success, remove updates the list, the task history and the activity.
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
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.dialog.AddImagesDialog
import com.obvalin.dialog.OptionsDialog
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.AddImageItem
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.RestClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The images added to a task (items of [AddImageItem]) as thumbnails with an upload or delete
 * spinner. A tap opens the image viewer; a confirmed delete removes the image on the server and
 * then from the list and the task's history. The activity, when it is a [CustomViewListener], is
 * told about the delete and about a removed task.
 */
class AddedImagesAdapter(private val activity: Activity, private val imageList: MutableList<*>) :
        RecyclerView.Adapter<AddedImagesAdapter.ViewHolder>() {

    /**
     * This is null when the activity does not implement CustomViewListener. Binding then treats
     * the task as editable, and deleteItem removes items locally only, because there is no task.
     */
    var customViewListener: CustomViewListener? = activity as? CustomViewListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.horizontal_scroll_document_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is untyped, so every element must be an AddImageItem or this cast throws.
        val item = imageList[position] as AddImageItem
        holder.rlProgress.visibility = if (item.event == Constants.ActionEvent.UPLOADING || item.event == Constants.ActionEvent.DELETING) View.VISIBLE else View.GONE
        holder.tvName.visibility = View.GONE
        com.obvalin.utility.PicassoUtils.loadRoundedImage(item.url, holder.imgSnapshot)
        holder.imgSnapshot.setOnClickListener {
            val urls = ArrayList<String>()
            val captions = ArrayList<String>()
            for (image in imageList) {
                // A null url or caption becomes an empty string. This keeps both lists the same
                // length as the adapter, so the viewer's position indexes them correctly.
                urls.add((image as AddImageItem).url ?: "")
                captions.add(image.caption ?: "")
            }
            AddImagesDialog.Builder(activity).images(urls).caption(captions).position(holder.adapterPosition).build().show()
        }
        // If there is no listener, or it has no current task, the images count as editable.
        val editable = customViewListener?.currentTask?.isEditable() ?: true
        // An item that is uploading or deleting is not idle, so it gets no delete button while its
        // spinner shows.
        holder.llDeleteImage.visibility = if (editable && item.event.isIdle()) View.VISIBLE else View.GONE
        holder.llDeleteImage.setOnClickListener {
            // The position is read when the button is tapped, not when the row was bound.
            // deleteItem still checks it against the list's bounds.
            OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(AddedImagesAdapterDeleteListener(this, item, holder.adapterPosition))
                    .build().show()
        }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Deletes the image at position: one not stored on the server yet is only removed here.
     */
    fun deleteItem(position: Int) {
        // A stale position or RecyclerView's -1 for a detached row is ignored.
        if (position < 0 || position >= imageList.size) return
        val item = imageList[position] as AddImageItem
        val task = customViewListener?.currentTask
        // An image the server never stored is dropped without a request. Examples are an id of
        // null or one such as "offline_2", and any delete made while no task is known.
        if (item.id == null || item.id.startsWith("offline") || task == null) {
            remove(item)
            return
        }
        // Rebinds the row before the request is sent, so it shows the item's current event.
        notifyItemChanged(position)
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.job_id)
                .add("id", item.id)
                .build()
        val resolver = AddedImagesAdapterDeleteResolver(this, activity, false, true, item)
        // The resolver records the outcome on the item; the list follows it afterwards.
        RestClient.getApiInterface(activity).deleteImage(params.map).enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                // The resolver runs first on both paths, so onDeleteAnswered sees the event that
                // the resolver wrote on the item.
                resolver.onResponse(call, response)
                onDeleteAnswered(item)
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                resolver.onFailure(call, t)
                onDeleteAnswered(item)
            }
        })
    }

    private fun onDeleteAnswered(item: AddImageItem) {
        // Any other outcome keeps the item and redraws every row.
        if (item.event == Constants.ActionEvent.SUCCESSFULLY_DELETED) remove(item) else notifyDataSetChanged()
    }

    /**
     * Drops the image from the list and from the task's history.
     */
    private fun remove(item: AddImageItem) {
        // Looks the item up by identity rather than by the old position. Rows may have moved while
        // the request was pending, and equal items must not be confused.
        val index = imageList.indexOfFirst { it === item }
        if (index >= 0) imageList.removeAt(index)
        // Removes only history entries of type "image_added" that have this item's id. An item
        // with a null id removes no history.
        customViewListener?.currentTask?.task_history?.removeAll { it.id != null && it.id == item.id && it.type == "image_added" }
        notifyDataSetChanged()
        // Tells the host that the task changed, after the list is already redrawn.
        customViewListener?.itemAdded("image_deleted")
    }

    /**
     * CustomFieldImageAdapter and SignupTemplateDocumentAdapter use the same layout ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSnapshot: ImageView = itemView.findViewById(R.id.imgSnapshot)
        val rlProgress: RelativeLayout = itemView.findViewById(R.id.rlProgress)
        val llDeleteImage: LinearLayout = itemView.findViewById(R.id.llDeleteImage)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }
}
