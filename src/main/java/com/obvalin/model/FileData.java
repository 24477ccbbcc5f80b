package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * Text to append to a file: the file's type (folder and extension), its name and the text.
 */
public class FileData {

    public final Constants.FileType type;
    public final String name;
    public final String content;

    public FileData(Constants.FileType type, String name, String content) {
        this.type = type;
        this.name = name;
        this.content = content;
    }
}
