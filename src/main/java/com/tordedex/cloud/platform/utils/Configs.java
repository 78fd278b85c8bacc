/*
 * Loads key/value settings from the `tordedexCloud.properties` asset; if the file is missing or
 * unreadable, the error is printed and an empty (or partly loaded) `Properties` is returned.
 */
package com.tordedex.cloud.platform.utils;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configs {

    public static Properties getNetConfigProperties(Activity activity){
        Properties props = new Properties();
        try (InputStream in = activity.getAssets().open("tordedexCloud.properties")) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }
}
