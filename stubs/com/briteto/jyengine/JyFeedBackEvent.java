// Stand-in for the WhaleCloud SDK's feedback event: the event id the game link reports.
package com.briteto.jyengine;

public class JyFeedBackEvent {
    public int eventID;

    public JyFeedBackEvent(int eventID) {
        this.eventID = eventID;
    }
}
