/*
 * Shows one document field of a signup form as a horizontal list of images, lets the user add a
 * file or camera image, uploads it and keeps the field's stored value in step. render reads the
 * stored URL list into imagesList and builds the adapter over that same list.
 * uploadCustomFieldDocAndImage and deleteImage change the list. After each change,
 * updateCustomField writes every serverUrl back as a JSON array and checkExpiryVisibility
 * re-decides the expiry row. The context must be a VerificationActivity, and render must run
 * before clicks, uploads or deletes, since those steps dereference activity and customField with
 * !!.
 */
package com.obvalin.customview

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvalin.R
import com.obvalin.activities.VerificationActivity
import com.obvalin.adapter.SignupTemplateDocumentAdapter
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants.ActionEvent
import com.obvalin.appdata.Constants.ActionEvent.LOADING
import com.obvalin.appdata.Constants.ActionEvent.NONE
import com.obvalin.appdata.Constants.ActionEvent.SUCCESSFULLY_UPLOADED
import com.obvalin.appdata.Constants.ActionEvent.UPLOADING
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.fragment.picker.DatePickerFragment
import com.obvalin.listener.AWSUploadListener
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.plugin.MaterialEditText
import com.obvalin.utility.DateUtils
import com.obvalin.utility.ImageUtils
import com.obvalin.utility.Log
import com.obvalin.utility.Utils
import java.util.Arrays
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the CustomField.Listener for one field and as the date callback for its expiry picker;
 * the whole view tree is built once in init.
 */
class SignupTemplateDocumentView(context: Context) : CustomField.Listener, DatePickerDialog.OnDateSetListener {

    private val TAG: String = SignupTemplateDocumentView::class.java.simpleName
    /**
     * Public so the host can reach the chooser and compressImage results that this view starts.
     */
    var imageUtils: ImageUtils
    private var customField: CustomField? = null
    /**
     * Each item holds one image's upload event and serverUrl. The adapter is handed this list, so
     * every add or remove here is followed by a notify call on the adapter.
     */
    private var imagesList = ArrayList<ImageListItem>()
    private var signupTemplateDocumentAdapter: SignupTemplateDocumentAdapter? = null
    private var activity: VerificationActivity? = null
    private val view: View
    private val tvCustomFieldLabel: TextView
    private val rlAddImages: RelativeLayout
    private val llImages: LinearLayout
    private val rvAddedImages: RecyclerView
    private val llExpiryDate: LinearLayout
    private val etExpiryDate: MaterialEditText
    private val vDocumentSeparator: View
    private var retryUploadDoc: Int = 0
    /**
     * Last picked expiry date. The month is 0-based as DatePicker gives it, so March is stored as
     * 2.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0

    private val mLocale: Locale

    override fun getItemView(): View {
        return view
    }

    /**
     * If the context is not a VerificationActivity, activity stays null and the first activity!!
     * below throws a NullPointerException.
     */
    init {
        if (context is VerificationActivity) {
            this.activity = context
        }

        val inflater = activity!!.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent; the host attaches the returned view itself through render
        // or getItemView.
        view = inflater.inflate(R.layout.layout_signup_template_document, null)!!
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel)
        rlAddImages = view.findViewById(R.id.rlAddImages)
        llImages = view.findViewById(R.id.llImages)
        rvAddedImages = view.findViewById(R.id.rvImages)
        llExpiryDate = view.findViewById(R.id.llExpiryDate)
        etExpiryDate = view.findViewById(R.id.etExpiryDate)
        vDocumentSeparator = view.findViewById(R.id.vDocumentSeparator)

        mLocale = Dependencies.getLocale(activity!!)

        rvAddedImages.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity!!, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        imageUtils = ImageUtils(activity!!)

        // One listener serves all three views passed at the end and branches on the clicked view's
        // id.
        Utils.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.rlAddImages -> {
                        Utils.hideSoftKeyboard(activity!!, tvCustomFieldLabel)
                        retryUploadDoc = 0
                        // Records this field's index in the activity's signupTemplate list before
                        // a chooser opens; indexOf gives -1 if the field is not in that list.
                        activity!!.customFieldPosition = activity!!.signupTemplate.indexOf(customField)
                        // Documents with an expiry go through the ImageUtils chooser, which also
                        // needs CAMERA; other documents open the system content picker.
                        if (isDocTypeExpiry) {
                            // The chooser opens only when the permission check returns true;
                            // otherwise this tap ends here.
                            if (checkPermissionWithCamera()) {
                                imageUtils.showDocumentTypeExpiryChooserDialog(547)
                            }
                        } else {
                            if (checkPermission()) {
                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                // Any MIME type is accepted, and only a single item can be picked.
                                intent.type = "*/*"
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                                activity!!.startActivityForResult(intent, 546)
                            }
                        }
                    }
                    R.id.llExpiryDate, R.id.etExpiryDate -> openDatePicker()
                }
            }
        }, rlAddImages, llExpiryDate, etExpiryDate)

    }

    private fun openDatePicker() {
        val datePickerFragment = DatePickerFragment()
        datePickerFragment.setListener(this)
        // Passes the current time as the earliest selectable date.
        datePickerFragment.setMinDate(System.currentTimeMillis())
        // A stored date is restored only when year and day are above zero and the month (0-based)
        // is not negative; zeros mean no date has been picked yet.
        if (this.year > 0 && this.month >= 0 && day >0) {
            datePickerFragment.setDay(this.day)
            datePickerFragment.setMonth(this.month)
            datePickerFragment.setYear(this.year)
        }
        datePickerFragment.show(activity!!.supportFragmentManager, TAG)
    }

    /**
     * It checks all the required  permission are granted by user or not
     *
     *
     * Required : READ_STORAGE, WRITE_STORAGE
     */
    private fun checkPermission(): Boolean {
        // Both permission checks use the same request code and no rationale text; only the
        // permission arrays differ.
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val rationale = null
        return AppManager.getInstance()
                .askUserToGrantPermission(activity!!, permissions, rationale, 9)
    }

    /**
     * It checks all the required  permission are granted by user or not
     *
     *
     * Required : READ_STORAGE, WRITE_STORAGE, CAMERA
     */
    private fun checkPermissionWithCamera(): Boolean {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val rationale = null
        return AppManager.getInstance()
                .askUserToGrantPermission(activity!!, permissions, rationale, 9)
    }

    /**
     * Binds the field, rebuilds the label and image list from stored data, then applies read-only
     * and expiry state. customField is set first because every helper called below dereferences
     * it.
     */
    override fun render(instance: CustomField): View {
        customField = instance
        customField!!.setListener(this)
        // Uses fleet_data unless it is null, empty or "[]" in any case, then falls back to data.
        // For example, fleet_data "[]" with data ["a.jpg"] uses data.
        var fleetData: String = customField!!.fleet_data?.takeIf {it.isNotEmpty() && !it.equals("[]", true)} ?: customField!!.data

        val builder = SpannableStringBuilder()
        // Mandatory fields get a trailing asterisk coloured red by a span that covers only that
        // character.
        builder.append(instance.getLabelName(activity!!))
        if (customField!!.isMandatory) {
            val start = builder.length
            builder.append("*")
            val end = builder.length
            builder.setSpan(
                    ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvCustomFieldLabel.text = builder
        var list: ArrayList<String>? = null
        // Gson returns null for empty input, which leaves list null and the image list empty.
        try {
            list = Gson().fromJson<ArrayList<String>>(fleetData, object : TypeToken<ArrayList<String>>() {}.type)
        } catch (e: Exception) {
            fleetData = Utils.assign(fleetData)
            // Fallback for text that is not valid JSON. If it starts with '[', every bracket is
            // stripped and the rest is split on commas, so [a.jpg,b.jpg] gives a.jpg and b.jpg;
            // spaces after commas are kept. Any other text becomes a single item.
            if (!Utils.isEmpty(fleetData) && fleetData[0] == '[') {
                list = ArrayList()
                list.addAll(Arrays.asList<String>(*fleetData.replace("[\\[\\]]".toRegex(), "").split(",".toRegex()).toTypedArray()))
            } else {
                list = ArrayList()
                list.add(fleetData)
            }
        }

        Log.e(TAG,"fleet_data: " + fleetData)
        // Cleared so a second render does not duplicate items.
        imagesList.clear()
        if (list != null) {
            for (image in list) {
                val imageListItem = ImageListItem(image)
                // Stored entries are already remote, so the same string serves as path and
                // serverUrl.
                imageListItem.serverUrl = image
                imageListItem.setEvent(LOADING)
                imagesList.add(imageListItem)
            }
        }


        // No adapter is made for an empty list; the first upload creates one.
        if (imagesList.size > 0) {
            llImages.visibility = View.VISIBLE
            signupTemplateDocumentAdapter = SignupTemplateDocumentAdapter(activity!!, imagesList, customField)
            rvAddedImages.adapter = signupTemplateDocumentAdapter
        }

        checkForImageUpload()

        // Read-only hides the add button and locks the date. The editable branch leaves the add
        // button as checkForImageUpload set it.
        if (instance.isReadOnly) {
            rlAddImages.visibility = View.GONE
            vDocumentSeparator.visibility = View.VISIBLE
            etExpiryDate.isEnabled = false
            llExpiryDate.isEnabled = false
        } else {
            etExpiryDate.isEnabled = true
            llExpiryDate.isEnabled = true
        }
        checkExpiryVisibility()
        return view
    }

    /**
     * Adds a local image as UPLOADING, shows it at once, then uploads it. The callbacks update the
     * same item object, so its result follows it even if other items move.
     */
    fun uploadCustomFieldDocAndImage(image: String, isDocument: Boolean) {
        val customFieldImage = ImageListItem(image)
        customFieldImage.setEvent(UPLOADING)
        // An empty list means any earlier adapter is dropped, so a new one is built and attached
        // below.
        if (imagesList.size == 0) {
            signupTemplateDocumentAdapter = null
        }
        imagesList.add(customFieldImage)
        llImages.visibility = View.VISIBLE
        if (signupTemplateDocumentAdapter != null) {
            // Inserts at the end and scrolls to it; checkForImageUpload then hides the add button
            // once the count reaches six.
            signupTemplateDocumentAdapter!!.notifyItemInserted(imagesList.size - 1)
            rvAddedImages.smoothScrollToPosition(imagesList.size - 1)
            checkForImageUpload()
        } else {
            signupTemplateDocumentAdapter = SignupTemplateDocumentAdapter(activity!!, imagesList, customField)
            rvAddedImages.adapter = signupTemplateDocumentAdapter
        }
        // The stored value is rewritten before the upload finishes, using the new item's serverUrl
        // as it stands.
        updateCustomField()
        // The isDocument flag only selects the upload folder name.
        AppManager.getInstance().updateImage(activity!!, image, if (isDocument) "task_docs" else "task_images", object : AWSUploadListener {
            override fun onUploaded(url: String) {
                customFieldImage.setEvent(SUCCESSFULLY_UPLOADED)
                checkForImageUpload()
                customField!!.setNeedsUpdate(false)
                customFieldImage.serverUrl = url
                // The item is found where it is now; one deleted meanwhile is not put back.
                val index = imagesList.indexOf(customFieldImage)
                if (index >= 0) signupTemplateDocumentAdapter!!.notifyItemChanged(index)
                updateCustomField()
            }

            // A failed upload shows the message, removes the item, hides the list if it is now
            // empty and rewrites the stored URLs without it.
            override fun onError(message: String) {
                Utils.snackBar(activity!!, message)
                imagesList.remove(customFieldImage)
                signupTemplateDocumentAdapter!!.notifyDataSetChanged()
                if (imagesList.size > 0) {
                    llImages.visibility = View.VISIBLE
                } else {
                    llImages.visibility = View.GONE
                }
                checkForImageUpload()
                updateCustomField()
            }
        })
    }

    private fun checkForImageUpload() {
        // Caps the field at six images: with five the add button stays visible, with six it is
        // gone.
        rlAddImages.visibility = if (imagesList.size >= 6) View.GONE else View.VISIBLE
    }

    /**
     * Gives NONE for no images. Otherwise it gives the first item event that is still processing,
     * so UPLOADED then UPLOADING gives UPLOADING.
     */
    override fun getStatus(): ActionEvent {
        if (imagesList.isEmpty()) {
            return NONE
        } else {
            var event: ActionEvent? = null
            // if any imageUrl is having upload state, the upload the state of the custom field
            // will be considered same and will be returned
            for (item in imagesList) {
                event = item.event
                if (event.isProcessing()) {
                    break
                }
            }

            return if (event != null && event.isProcessing()) {
                // the current upload status of the custom field
                event
            } else {
                // if reached here, all images are uploaded successfully
                // returning the status to be uploaded
                SUCCESSFULLY_UPLOADED
            }
        }
    }

    /**
     * Only swaps the field reference; the image list and views are not rebuilt.
     */
    override fun reflect(customField: CustomField) {
        this.customField = customField
    }

    /**
     * Returns this wrapper object, not the Android view; getItemView gives the view.
     */
    override fun getView(): Any {
        return this
    }

    /**
     * position must be a valid index into imagesList, or removeAt throws
     * IndexOutOfBoundsException.
     */
    fun deleteImage(position: Int) {
        imagesList.removeAt(position)
        signupTemplateDocumentAdapter!!.notifyDataSetChanged()
        checkForImageUpload()
        // Removing the last image clears both stored values and the expiry date to empty strings
        // instead of writing an empty JSON array.
        if (imagesList.size <= 0) {
            llImages.visibility = View.GONE
            customField!!.fleet_data = ""
            customField!!.data = ""
            etExpiryDate.setText("")
            customField!!.expiry_date = ""
           checkExpiryVisibility()
        } else {
            updateCustomField()
        }
    }

    /**
     * Serializes every item's serverUrl in list order. Items u1 and u2 give ["u1","u2"], which is
     * stored in both fleet_data and data.
     */
    private fun updateCustomField() {
        val imageUrlList = ArrayList<String>()
        for (item in imagesList) {
            imageUrlList.add(item.serverUrl)
        }
        val updateDocumentModel = Gson().toJson(imageUrlList, object : TypeToken<ArrayList<String>>() {}.type)
        customField!!.fleet_data = updateDocumentModel
        customField!!.data = updateDocumentModel
        checkExpiryVisibility()
    }

    private fun checkExpiryVisibility() {
        // The expiry row applies only to DocumentWithExpiry fields that have at least one image;
        // any other case shows the separator instead.
        if (customField!!.data_type.equals("DocumentWithExpiry", true) && Utils.hasData(imagesList)) {
            if(!Utils.isEmpty(customField!!.expiry_date)) {
                etExpiryDate.setText(customField!!.expiry_date)
            }
            // A read-only field hides the row when no date is filled in; an editable one always
            // shows it.
            llExpiryDate.visibility = if (Utils.isEmpty(etExpiryDate) && customField!!.isReadOnly) View.GONE else View.VISIBLE
            vDocumentSeparator.visibility = View.GONE
        }else {
            llExpiryDate.visibility = View.GONE
            vDocumentSeparator.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the picked date and writes it to the text field and the model as yyyy/MM/dd.
     */
    private fun setDateVariables(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
        val cal = Calendar.getInstance()
        Log.i("Year", "==" + this.year + "===" + cal.get(Calendar.YEAR))
        Log.i("month", "==" + this.month + "===" + cal.get(Calendar.MONTH))
        Log.i("day", "==" + this.day + "===" + cal.get(Calendar.DAY_OF_MONTH))
        // Only the date is set; the time of day stays as now. Month 2 with day 5 formats as 03 and
        // 05.
        cal.set(this.year, this.month, this.day)
        val formattedDate = DateUtils.getInstance()
                .getFormattedDate(cal.time, "yyyy/MM/dd")
        etExpiryDate.setText(formattedDate)
        customField!!.expiry_date = formattedDate
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        setDateVariables(year, monthOfYear, dayOfMonth)
    }

    /**
     * Must not be read before render, since it dereferences customField.
     */
    val isDocTypeExpiry: Boolean
        get() = customField!!.data_type.equals("DocumentWithExpiry", true)

    /**
     * Takes the image that ImageUtils last captured, compresses it and uploads it as an image
     * rather than a document. A null path only shows an error snackbar.
     */
    fun compressAndSaveImageBitmap() {
        val imagePath = imageUtils.compressImage()
        Log.e(TAG,"Image Path: $imagePath")
        if (imagePath == null) {
            Utils.snackBar(activity!!, Restring.getString(activity, R.string.could_not_read_from_source_text), 0)
        } else {
            uploadCustomFieldDocAndImage(imagePath, false)
        }
    }

    companion object {
        const val PERM_CAMERA = 201
        const val PERM_READ_FILE = 202
        const val PERM_OPEN_GALLERY = 203
        const val PERM_SAVE_BITMAP = 204
    }
}
