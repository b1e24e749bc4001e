/*
 * Plain value holder for one message in a list: ids, text, a photo URL, a photo type and a
 * creation date, with a getter and setter for each field.
 */
package com.ixsarex.getmerated.bo;

public class MessageListBean {

    /**
     * There are no annotations, so these capitalized field names are the names a reflection-based
     * field mapping sees, and renaming a field changes the key it binds to.
     */
    private String CreateDate;
    private long MemberID;
    private String Message;
    private long MessageID;
    private String MessagePhotoURL;
    private int PhotoTypeID;

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public long getMemberID() {
        return MemberID;
    }

    public void setMemberID(long memberID) {
        MemberID = memberID;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public long getMessageID() {
        return MessageID;
    }

    public void setMessageID(long messageID) {
        MessageID = messageID;
    }

    public String getMessagePhotoURL() {
        return MessagePhotoURL;
    }

    public void setMessagePhotoURL(String messagePhotoURL) {
        MessagePhotoURL = messagePhotoURL;
    }

    public int getPhotoTypeID() {
        return PhotoTypeID;
    }

    public void setPhotoTypeID(int photoTypeID) {
        PhotoTypeID = photoTypeID;
    }
}
