/*
 * Shows a translucent full-screen dialog that pages through image paths with a ViewPager. A header
 * shows the current position, and an action bar can be hidden from within the pages. The nested
 * Builder collects the activity, images, captions, start position and title, and build() runs
 * init() once to create the dialog and wire up the pager; show() then displays it. The page
 * listener keeps currentItem and the header counter in step with swipes, and dismiss() drops the
 * dialog reference.
 */
package com.obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.obvalin.R
import com.obvalin.adapter.ViewAddedImagesAdapter
import com.obvalin.appdata.Restring
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

class AddImagesDialog {
    companion object {
        private val TAG = AddImagesDialog::class.java.simpleName
    }

    /**
     * Called back by the adapter. When not zoomed, each call toggles the action bar between
     * VISIBLE and GONE; when zoomed, the bar is forced to GONE. This needs init() to have found
     * rlActionBar, or the !! throws.
     */
    fun setHeaderVisibility(isZoomed: Boolean) {
        if (!isZoomed) {
            rlActionBar!!.visibility = if (rlActionBar!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else {
            rlActionBar!!.visibility = if (isZoomed) View.GONE else View.VISIBLE
        }
    }

    private var title: String? = null
    private var activity: Activity? = null
    private var mDialog: Dialog? = null
    private var purpose: Int = 0
    private var listener: Listener? = null
    private var backpack: Bundle? = null
    private var tvTitle: TextView? = null
    private var rlActionBar: RelativeLayout? = null
    private var currentItem: Int = 0
    private var imagesList = ArrayList<String>()
    private var captionList: ArrayList<String>? = null

    /**
     * Reads the activity, images, captions and start page only once, so the Builder must set them
     * before build(). An exception is logged and leaves the dialog partly built.
     */
    private fun init(): AddImagesDialog {
        try {
            mDialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
            mDialog!!.setContentView(R.layout.dialog_view_images)
            mDialog!!.window!!.attributes.dimAmount = 0.6f

            mDialog!!.window!!.attributes.windowAnimations = R.style.CustomDialogStyle
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            mDialog!!.setCancelable(true)
            tvTitle = mDialog!!.findViewById(com.uberz.agent.R.id.tvTitle)
            tvTitle?.text = title
            rlActionBar = mDialog!!.findViewById(R.id.rlActionBar)
            mDialog!!.findViewById<View>(com.uberz.agent.R.id.llBack).setOnClickListener { dismiss() }
            // Runs after the title is set, so the position counter replaces the title text
            // whenever an activity is present.
            inflateIndicators(currentItem)
            val pager = mDialog!!.findViewById<ViewPager>(R.id.vpImages);
            pager.adapter = ViewAddedImagesAdapter(activity!!, imagesList, captionList, ::setHeaderVisibility);
            pager.currentItem = currentItem;
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    inflateIndicators(position)
                    currentItem = position;
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            });
        } catch (e: Exception) {
            Log.e(TAG, "init(): $e")
        }

        return this
    }


    /**
     * Builds the counter from the zero-based page index: position 2 with 5 images gives "3", the
     * localized of_text string, then "5".
     */
    private fun inflateIndicators(position: Int) {
        activity?.let {
            val header = """${position + 1} ${Restring.getString(it, R.string.of_text)} ${imagesList.size}"""
            tvTitle!!.text = header
        }
    }


    /**
     * If init() failed before creating the dialog, or dismiss() has already cleared it, nothing
     * happens.
     */
    fun show() {
        activity?.let {
            if (mDialog != null) {
                try {
                    mDialog!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Only a dialog that is showing is dismissed, and the reference is then cleared, so this
     * instance cannot be shown again. A cancel by the back key closes the dialog without clearing
     * it.
     */
    private fun dismiss() {
        activity?.let {
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    try {
                        mDialog!!.dismiss()
                        mDialog = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Each constructor adopts the activity or fragment as the Listener when it implements that
     * interface, and listener() replaces that choice. Setters called after build() do not change
     * views that are already built.
     */
    class Builder {
        constructor(activity: Activity?) {
            viewImagesDialog = AddImagesDialog()
            viewImagesDialog.activity = activity
            if (activity is Listener) {
                viewImagesDialog.listener = activity
            }
        }

        constructor(fragment: Fragment) {
            viewImagesDialog = AddImagesDialog()
            // The fragment's activity is null when the fragment is detached. init() then fails
            // inside its try block, and the dialog is never created.
            viewImagesDialog.activity = fragment.activity
            if (fragment is Listener) {
                viewImagesDialog.listener = fragment
            }
        }

        private val viewImagesDialog: AddImagesDialog

        fun title(title: String?): Builder {
            viewImagesDialog.title = title
            return this
        }

        fun purpose(purpose: Int): Builder {
            viewImagesDialog.purpose = purpose
            return this
        }

        fun caption(imageListCaption: java.util.ArrayList<String>?): Builder {
            viewImagesDialog.captionList = imageListCaption
            return this
        }

        fun position(currentItem: Int): Builder {
            viewImagesDialog.currentItem = currentItem
            return this
        }

        fun listener(listener: Listener?): Builder {
            viewImagesDialog.listener = listener
            return this
        }

        fun backpack(backpack: Bundle?): Builder {
            viewImagesDialog.backpack = backpack
            return this
        }

        fun build(): AddImagesDialog {
            // The current title and the localized view_images_text string are passed to
            // Utils.assign, and its result becomes the title.
            viewImagesDialog.title = Utils.assign(viewImagesDialog.title, Restring.getString(viewImagesDialog.activity, R.string.view_images_text))
            return viewImagesDialog.init()
        }

        fun images(imagesList: ArrayList<String>): Builder {
            viewImagesDialog.imagesList = imagesList
            return this
        }
    }

    interface Listener {/**
     * Method to get the back pressed request.
     *
     * @param purpose  the purpose.
     * @param backpack the backpack.
     */
    fun onBackPressed(purpose: Int, backpack: Bundle?)
    }
}
