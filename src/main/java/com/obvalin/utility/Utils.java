package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.obvalin.BuildConfig;
import com.obvalin.appdata.Constants;

import java.io.File;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Small helpers shared by the screens: messages, keyboard, text, files and views.
 */
public final class Utils {

    /**
     * Folder on shared storage that holds the app's files (the same one FileWriterTask uses).
     */
    private static final String APP_FOLDER = BuildConfig.APPLICATION_NAME;

    /* ---------- snackbar ---------- */

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, 1);
    }

    /**
     * @param duration 0 for a short message, anything else for a long one
     */
    public static void snackBar(Activity activity, String message, int duration) {
        if (activity == null) return;
        snackBar(activity, message, activity.findViewById(android.R.id.content), duration);
    }

    /**
     * Shows the message in a snackbar attached to view (or the activity's content when null).
     *
     * @param duration 0 for a short message, anything else for a long one
     */
    public static void snackBar(Activity activity, String message, View view, int duration) {
        if (activity == null || activity.isFinishing() || message == null) return;
        if (view == null) view = activity.findViewById(android.R.id.content);
        if (view == null) return;
        Snackbar.make(view, message, duration == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
    }

    /* ---------- text ---------- */

    public static boolean hasData(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean hasData(String text) {
        return !isEmpty(text);
    }

    /**
     * @return text, or "" when it is null
     */
    public static String assign(String text) {
        return text == null ? "" : text;
    }

    /**
     * @return text, or fallback when text is null or blank
     */
    public static String assign(String text, String fallback) {
        return isEmpty(text) ? fallback : text;
    }

    /**
     * Null, empty and blank text count as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(TextView textView) {
        return textView == null || isEmpty(textView.getText().toString());
    }

    /**
     * @return the trimmed text of the field (never null)
     */
    public static String get(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public static boolean isEmailValid(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Puts the cursor after the last character.
     */
    public static void adjustCursor(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * Shows the error on the field and focuses it.
     */
    public static void setErrorOn(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    /**
     * Prints an object (for example a map of values) as indented JSON.
     */
    public static String prettyJson(Object object) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(object);
    }

    /* ---------- keyboard and views ---------- */

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        hideSoftKeyboard(activity, view);
    }

    /**
     * @param context may be null; the view's context is used then
     */
    public static void hideSoftKeyboard(Context context, View view) {
        if (view == null) return;
        if (context == null) context = view.getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) return;
        View view = activity.getCurrentFocus();
        if (view != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the url in a browser or viewer app.
     */
    public static void redirectUserToUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("Utils", "redirectUserToUrl: " + e.getMessage());
        }
    }

    /* ---------- files ---------- */

    /**
     * @return the extension of a path or url in lower case, without the dot, or null when it has
     * none
     */
    public static String fileExt(String url) {
        if (url == null) return null;
        int cut = url.indexOf('?');
        if (cut > -1) url = url.substring(0, cut);
        cut = url.indexOf('#');
        if (cut > -1) url = url.substring(0, cut);
        int dot = url.lastIndexOf('.');
        if (dot < 0 || dot < url.lastIndexOf('/') || dot == url.length() - 1) return null;
        return url.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * @return the MIME type guessed from the extension of the path, or null when unknown
     */
    public static String getMimeType(String path) {
        String extension = fileExt(path);
        if (extension == null) return null;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) mimeType = URLConnection.guessContentTypeFromName("file." + extension);
        return mimeType;
    }

    /**
     * Deletes a file, or a folder with its content.
     *
     * @return whether it is gone
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }

    /**
     * The folder on shared storage for files of this type; created when missing.
     */
    public static File getDirectory(Constants.FileType type) {
        File directory = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + File.separator + type.directory);
        if (!directory.exists()) directory.mkdirs();
        return directory;
    }

    /**
     * @return the battery level in percent, as text ("" when unknown)
     */
    public static String getBatteryLevel(Activity activity) {
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return "";
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) return "";
        return String.valueOf(level * 100 / scale);
    }
}
