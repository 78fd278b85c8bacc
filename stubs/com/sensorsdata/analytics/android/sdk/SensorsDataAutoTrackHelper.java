// Stand-in for the Sensors Analytics SDK's auto-track helper: clicks become $AppClick events.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("$element_type", view.getClass().getSimpleName());
            // Here $element_id is the numeric view id; the real helper records the view's resource
            // entry name.
            properties.put("$element_id", view.getId());
            SensorsDataAPI.sharedInstance().track("$AppClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackDialog(DialogInterface dialogInterface, int whichButton) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("$element_type", "Dialog");
            properties.put("$element_id", whichButton);
            SensorsDataAPI.sharedInstance().track("$AppClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
