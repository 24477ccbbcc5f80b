/*
 * Tests the forgot-password flow started from the launcher's sign-in screen against the backend
 * stub. The open helper starts the backend and clears the fragment's stored instance so each test
 * gets a fresh one. It then fills the sign-in email, opens the fragment and returns the fragment's
 * email field.
 */
package com.obvalin.fragment.launcher;

import android.app.AlertDialog;
import android.widget.*;

import com.obvalin.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private LauncherActivity launcher;

    private EditText open(String email) throws Exception {
        Backend.start();
        ForgotPasswordFragment.Companion.setInstance(null);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.etSignInEmail)).setText(email);
        launcher.findViewById(R.id.btnForgotPassword).performClick();
        // Idling shows the fragment before its field is looked up.
        shadowOf(getMainLooper()).idle();
        return launcher.findViewById(R.id.etEmail);
    }

    @Test
    public void unknownEmailOffersRetryAndKnownOneGetsLink() throws Exception {
        EditText email = open("nobody@example.com");
        email.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // The submit button is unclickable while the request is pending, and becomes clickable
        // again once the error dialog shows.
        assertFalse(launcher.findViewById(R.id.btnSubmit).isClickable());
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No account is registered with this email.", shadowOf(retry).getMessage().toString());
        assertTrue(launcher.findViewById(R.id.btnSubmit).isClickable());
        email.setText("agent@example.com");
        // Retrying with a known address sends a new request with the edited email.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error's snackbar goes out before the success one comes in.
        Backend.waitFor(() -> launcher.findViewById(R.id.llSignIn).isShown()
                && Backend.shows(launcher, "A link to reset your password has been sent to agent@example.com."));
        TextView message = launcher.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("A link to reset your password has been sent to agent@example.com.", message.getText().toString());
    }

    @Test
    public void invalidEmailIsRefusedOnTheField() throws Exception {
        EditText email = open("agent@");
        launcher.findViewById(R.id.btnSubmit).performClick();
        // The malformed address is refused on the field before any request is made, and the button
        // stays usable.
        assertEquals("Please enter a valid email address.", email.getError().toString());
        assertTrue(launcher.findViewById(R.id.btnSubmit).isClickable());
    }
}
