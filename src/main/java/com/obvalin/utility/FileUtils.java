/*
 * Singleton helpers for opening a PDF in an outside viewer, checking paths and deleting files.
 * openFile builds a view intent and picks a plain file URI or a FileProvider content URI by
 * platform version. If any step fails, it tries to open the documents directory instead, and shows
 * a snackbar if that also fails. The path helpers share isSpace, so a null or all-whitespace path
 * counts as missing and has an empty extension.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.obvalin.R;
import com.obvalin.appdata.Constants;

import java.io.File;

public class FileUtils {
    private static final FileUtils ourInstance = new FileUtils();

    public static FileUtils getInstance() {
        return ourInstance;
    }

    private FileUtils() {
    }

    public void openFile(final Activity activity, final File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            // Below Android N a raw file URI is used; from N onward the file is wrapped by the
            // provider authority, and the viewer gets read permission through the flag.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, "com.uberz.agent.provider", file);
            }
            intent.setDataAndType(uri, "application/pdf");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to opening the documents folder
            try {
                File documentsFolder = Utils.getDirectory(Constants.FileType.DOCUMENTS);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.setDataAndType(Uri.fromFile(documentsFolder), "resource/folder");
                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // From N onward a null file shows the snackbar instead of the folder.
                    if (file != null) {
                        Uri uri = FileProvider.getUriForFile(activity, "com.uberz.agent.provider", documentsFolder);
                        intent.setDataAndType(uri, "resource/folder");

                        activity.startActivity(intent);
                    } else {
                        Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
            }
        }
    }


    public boolean isFileExists(String filePath) {
        return isFileExists(getFileByPath(filePath));
    }

    private boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    private File getFileByPath(String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    public String getFileExtension(String path) {
        if (isSpace(path)) return "";
        int lastDot = path.lastIndexOf('.');
        int lastSeparator = path.lastIndexOf(File.separator);
        // A dot counts only after the last separator: "/a/b.pdf" gives lastDot 4 > separator 2, so
        // ".pdf"; "/a.b/c" gives lastDot 2 < separator 4, so "".
        return lastDot != -1 && lastSeparator < lastDot ? "." + path.substring(lastDot + 1) : "";
    }

    private boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean deleteFile(File file) {
        // True when the file is already absent or when a regular file is deleted; false for null,
        // for directories and for a failed delete.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
}
