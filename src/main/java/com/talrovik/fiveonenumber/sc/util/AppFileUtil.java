/*
 * Builds the path of an "ids" folder under the app cache directory, creates it with any missing
 * parents, and returns it.
 */
package com.talrovik.fiveonenumber.sc.util;

import android.content.Context;

import java.io.File;

public class AppFileUtil {
    public static File getIdsParentFile(Context context) {
        File file = new File(context.getCacheDir() + File.separator + "ids/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
