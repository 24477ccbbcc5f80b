/*
 * Shows a password-reset form inside LauncherActivity. onAttach stores the host, onViewCreated
 * binds the views and labels, and onStart fills the email field from the fragment arguments. A tap
 * on submit or the keyboard's Done action checks the address, locks the button and queues the
 * reset request with a callback that receives this fragment. The companion object keeps one shared
 * instance.
 */
package com.obvalin.fragment.launcher

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obvalin.LauncherActivity
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.dialog.OptionsDialog
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseFragmentX
import com.obvalin.utility.Log
import com.obvalin.utility.Utils
import com.obvalin.R

class ForgotPasswordFragment : BaseFragmentX(), View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {

    private lateinit var etEmail: EditText
    /**
     * The same id finds the button in init and matches clicks in onClick.
     */
    private val iSubmit = com.uberz.agent.R.id.btnSubmit
    lateinit var btnSubmit: Button

    /**
     * Set in onAttach, where the cast throws if the host is not a LauncherActivity.
     */
    private var activity: LauncherActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as LauncherActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(parentView: View, savedInstanceState: Bundle?) {
        init(parentView)
    }

    /**
     * onStart reads etEmail, so this has to run first; onViewCreated always comes before onStart.
     */
    private fun init(parentView: View) {
        Log.e(TAG, "init")
        etEmail = parentView.findViewById(R.id.etEmail)
        etEmail.setOnEditorActionListener(this)
        btnSubmit = parentView.findViewById(iSubmit)
        btnSubmit.setOnClickListener(this)
        setStrings(parentView)
    }

    private fun setStrings(parentView: View) {
        // A failed string lookup is only printed, so the view stays usable with the text from the
        // layout.
        try {
            parentView.findViewById<TextView>(R.id.tvInformationText).text =
                    Restring.getString(activity, R.string.enter_your_forgot_password_information)
            parentView.findViewById<TextView>(R.id.tvForgotPasswordText).text =
                    Restring.getString(activity, R.string.forgot_password)
            btnSubmit.text = Restring.getString(activity, R.string.submit)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // This runs on every start, so the field is filled again from the arguments each time.
            // An invalid address becomes empty. Missing arguments make the !! throw, which skips
            // setting the hint and the cursor.
            val email = arguments!!.getString("email", "")
            etEmail.setText(Utils.assign(if (Utils.isEmailValid(email)) email else ""))
            etEmail.hint = Restring.getString(activity, R.string.email)
            Utils.adjustCursor(etEmail)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            iSubmit -> {
                AppManager.getInstance().logFirebaseEvent("sign_in_forgot_password_submit")
                sendRequestToResetPassword()
            }
        }
    }

    private fun sendRequestToResetPassword() {
        // An invalid address only puts an error on the field, and no request is sent.
        if (Utils.isEmailValid(Utils.get(etEmail))) {
            performResetPasswordAction()
        } else {
            try {
                Utils.setErrorOn(etEmail, Restring.getString(activity, R.string.please_enter_valid_email_text))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun performResetPasswordAction() {
        // Stops repeated taps from sending duplicate requests; the button stays unclickable until
        // lockSubmitButton(false) is called.
        lockSubmitButton(true)
        val params = CommonParams.Builder()
            .add("email", Utils.get(etEmail))
            .build()
        val apiInterface = RestClient.getApiInterface(activity)
        // enqueue sends the request asynchronously, and the callback gets this fragment so it can
        // call back into it.
        apiInterface.fleetForgotPassword(params.map).enqueue(ResetPasswordCallback(this, activity, false, true))
    }

    /**
     * Internal so that the callback can release the lock. The label switches between the wait text
     * and the submit text along with clickability.
     */
    internal fun lockSubmitButton(isLocked: Boolean) {
        btnSubmit.isClickable = !isLocked
        try {
            btnSubmit.text = Restring.getString(activity, if (isLocked) R.string.please_wait_text else R.string.submit)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun performBackAction() {
        if (activity != null)
            activity!!.showSignInScreen(this, false)
    }

    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
        // Only purpose 606 is handled. It sends the request again with the field's current text
        // and does not check the address.
        if (purpose == 606) {
            performResetPasswordAction()
        }
    }

    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
    }

    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done goes through the button's click handler, so it acts like a tap. Returning false
            // lets the editor's default handling continue.
            btnSubmit.performClick()
        }
        return false
    }


    companion object {
        private const val TAG = "ForgotPasswordFragment"
        private var forgotPasswordFragment: ForgotPasswordFragment? = null
        /**
         * The instance is built only once. Arguments are attached only when it has none yet, so
         * getInstance(a) followed by getInstance(b) keeps a.
         */
        fun getInstance(args: Bundle?): ForgotPasswordFragment? {
            if (forgotPasswordFragment == null) {
                forgotPasswordFragment = ForgotPasswordFragment()
            }
            if (forgotPasswordFragment!!.arguments == null && args != null) {
                forgotPasswordFragment!!.arguments = args
            }
            return forgotPasswordFragment
        }

        /**
         * Passing null clears the cache, so the next getInstance builds a new fragment. Any other
         * Fragment type makes the cast throw.
         */
        fun setInstance(instance: Fragment?) {
            ForgotPasswordFragment.forgotPasswordFragment = instance as ForgotPasswordFragment?
        }
    }
}
