// Stand-in for the maker's support library: the app's storage folder on external storage.
package com.anzogame;

import android.os.Environment;

import java.io.File;

public class GlobalDefine {

    public static final String APP_PATH_NAME = "artifact";

    public static final String APP_PATH =
            new File(Environment.getExternalStorageDirectory(), APP_PATH_NAME).getAbsolutePath();

    static {
        new File(APP_PATH).mkdirs();
    }
}
