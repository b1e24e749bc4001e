/*
 * Stand-in for the Answers CustomEvent (com.crashlytics.android.answers), which no registry serves.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        put("eventName", eventName);
    }
}
