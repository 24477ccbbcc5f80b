package com.obvalin

import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.obvalin.fragment.launcher.ForgotPasswordFragment
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils

/**
 * The app's launcher. Its own screen is the sign-in step (an email field and "Forgot password");
 * the launcher's fragments open over it in the fragment container.
 */
class LauncherActivity : BaseActivity(), View.OnClickListener {

    private lateinit var llSignIn: View
    private lateinit var etSignInEmail: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        llSignIn = findViewById(R.id.llSignIn)
        etSignInEmail = findViewById(R.id.etSignInEmail)
        findViewById<View>(R.id.btnForgotPassword).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnForgotPassword -> showForgotPasswordScreen()
        }
    }

    /**
     * Opens the forgot-password screen with the email typed so far.
     */
    private fun showForgotPasswordScreen() {
        val args = Bundle()
        args.putString("email", Utils.get(etSignInEmail))
        val fragment = ForgotPasswordFragment.getInstance(args) ?: return
        llSignIn.visibility = View.GONE
        supportFragmentManager.beginTransaction()
                .replace(R.id.flLauncherContainer, fragment)
                .commitAllowingStateLoss()
    }

    /**
     * Takes the given launcher fragment off and shows the sign-in step again.
     */
    fun showSignInScreen(fragment: Fragment, animate: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction.remove(fragment).commitAllowingStateLoss()
        llSignIn.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back from a launcher fragment returns to the sign-in step.
        val fragment = supportFragmentManager.findFragmentById(R.id.flLauncherContainer)
        if (fragment != null) showSignInScreen(fragment, true) else super.onBackPressed()
    }
}
