/*
 * Keeps received push messages in the app preferences and finds or deletes them by notification
 * id, syncing the shared state after every write.
 */
package com.ixsarex.getmerated.utils;

import com.dratanex.core.CoreApplication;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.bo.GCMMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCMNotificationManager {

    public static void addNewMessage(GCMMessage msg) {
        GMRApplication.getPreferences().addGCMMessage(msg);
        CoreApplication.getState().sync();
    }

    /**
     * Removes every message with this id by filtering the stored list with an iterator and writing
     * it back; the list is written and synced even when nothing matched, so the logged count can
     * be 0.
     */
    public static void removeMessagesById(long id) {
        List<GCMMessage> gcmMessages = GMRApplication.getPreferences().getGCMMessages();
        int counter = 0;
        Iterator<GCMMessage> it = gcmMessages.iterator();
        while (it.hasNext()) {
            final GCMMessage message = it.next();
            if (message.getGCMNotificationId() == id) {
                it.remove();
                counter++;
            }
        }
        GMRApplication.getPreferences().setGCMMessages(gcmMessages);
        CoreApplication.getState().sync();
        LogIt.d(GCMNotificationManager.class, counter, "notifications has been deleted for id: ", id);
    }

    /**
     * Returns a new list of matches, empty when none match, and leaves the stored list untouched.
     */
    public static List<GCMMessage> getMessagesById(long id) {
        List<GCMMessage> gcmMessages = GMRApplication.getPreferences().getGCMMessages();
        List<GCMMessage> result = new ArrayList<>();
        for (GCMMessage msg : gcmMessages) {
            if (msg.getGCMNotificationId() == id) {
                result.add(msg);
            }
        }
        return result;
    }
}
