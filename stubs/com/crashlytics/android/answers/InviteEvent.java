/*
 * Stand-in for the Answers InviteEvent (com.crashlytics.android.answers), which no registry serves.
 */
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent putMethod(String method) {
        return put("method", method);
    }
}
