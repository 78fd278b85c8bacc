// Stand-in for the Sensors Analytics SDK's SAConfigOptions: keeps the options it is given.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    public String serverUrl;
    public int autoTrackEventType;
    public boolean trackAppCrash;
    public boolean trackScreenOrientation;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setAutoTrackEventType(int eventType) {
        autoTrackEventType = eventType;
    }

    public void enableTrackAppCrash() {
        trackAppCrash = true;
    }

    public void enableTrackScreenOrientation(boolean enable) {
        trackScreenOrientation = enable;
    }
}
