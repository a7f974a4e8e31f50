/*
 * Reads a whole file into memory; read failures propagate, and Base64.DEFAULT inserts line breaks
 * into the result.
 */
package com.elralor.baseutils.util;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

public class ImageUtil {
    /** The file's bytes as Base64 text. */
    public static String encodeBase64File(String path) throws Exception {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.DEFAULT);
    }
}
