/*
 * Groups a flat list of member feed entries into consecutive left and right pairs for two-column
 * display. The static getEntryImages walks the list once, filling a left slot and then a right
 * slot before starting a new pair; the pair objects hold only those two references.
 */
package com.ixsarex.getmerated.bo;

import java.util.ArrayList;
import java.util.List;

public class EntryProfileImageFeed{

    private MemberFeed.MemberFeedData entryLeft, entryRight;

    /**
     * A null or empty input gives an empty list. Tracing five items a to e gives pairs (a,b),
     * (c,d) and (e, null); four items give just (a,b) and (c,d), because the fresh pair started
     * after d is never added.
     */
    public static List<EntryProfileImageFeed> getEntryImages(List<MemberFeed.MemberFeedData> dataList){
        List<EntryProfileImageFeed> images = new ArrayList<>();
        if(dataList != null && dataList.size() > 0){

            EntryProfileImageFeed feed = new EntryProfileImageFeed();
            for (int i = 0; i < dataList.size(); i++) {
                MemberFeed.MemberFeedData data = dataList.get(i);
                // Left is always filled before right, so a pair with only one entry has it on the
                // left.
                if(feed.getEntryLeft() == null){
                    feed.setEntryLeft(data);
                    if(i == dataList.size() - 1){
                        //this is the last one but no right... that is ok
                        images.add(feed);
                        break;
                    }
                }else if(feed.getEntryRight() == null){
                    feed.setEntryRight(data);
                    images.add(feed);
                    // A new pair is started only once right is filled, so an odd final item lands
                    // alone on the left of its own pair.
                    feed = new EntryProfileImageFeed();
                }
            }
        }
        return images;
    }

    public MemberFeed.MemberFeedData getEntryLeft() {
        return entryLeft;
    }

    public void setEntryLeft(MemberFeed.MemberFeedData entryLeft) {
        this.entryLeft = entryLeft;
    }

    public MemberFeed.MemberFeedData getEntryRight() {
        return entryRight;
    }

    public void setEntryRight(MemberFeed.MemberFeedData entryRight) {
        this.entryRight = entryRight;
    }
    
}
