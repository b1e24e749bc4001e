/*
 * Stand-in for the Answers SearchEvent (com.crashlytics.android.answers), which no registry serves.
 */
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        return put("query", query);
    }
}
