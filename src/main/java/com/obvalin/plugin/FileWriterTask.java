/*
 * Appends a text entry to a file on external storage, off the main thread. doInBackground builds
 * the path from the external storage root, the application name and the file type's directory,
 * then adds the entry name plus the type's extension. Directories and the file are created as
 * needed. The task's result is true only when the entry was written and flushed.
 */
package com.obvalin.plugin;

import android.os.AsyncTask;
import android.os.Environment;

import com.obvalin.BuildConfig;
import com.obvalin.appdata.Constants;
import com.obvalin.model.FileData;

import java.io.File;
import java.io.FileWriter;

public class FileWriterTask extends AsyncTask<FileData, Boolean, Boolean> {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected Boolean doInBackground(FileData... fileData) {
        // Only the first FileData is used, and any further arguments are ignored.
        return writeFile(fileData[0]);
    }

    private boolean writeFile(FileData data) {
        boolean isSuccess = false;
        Constants.FileType fileType = data.type;
        try {
            File file = new File(getDirectory(fileType), data.name + fileType.extension);
            if (!file.exists()) {
                // A file that cannot be created ends the task with false before anything is
                // written.
                if (!file.createNewFile()) return false;
            }
            // Append mode keeps earlier entries. Each entry is preceded by a newline, so a new
            // file starts with an empty line. The writer is closed on failure too.
            try (FileWriter fileWriter = new FileWriter(file, true)) {
                fileWriter.append("\n").append(data.content);
                fileWriter.flush();
            }
            isSuccess = true;
        } catch (Exception ignored) {
        }
        return isSuccess;
    }

    private File getDirectory(Constants.FileType type) {
        try {
            String exPath = Environment.getExternalStorageDirectory() + File.separator + BuildConfig.APPLICATION_NAME + File.separator + type.directory;
            File directory = new File(exPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            return directory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
