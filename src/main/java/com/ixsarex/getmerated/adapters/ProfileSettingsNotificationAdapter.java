/*
 * Backs a ListView of notification settings, one row per string resource id in info, each with a
 * phone toggle and a mail toggle. Row positions 0 to 7 map through fixed switch cases to a pair of
 * push and regular flags in the signed-in user's SettingsData. loadSettings shows each toggle's
 * state from those flags, and NotificationClickListener flips them. Row 7 has only a push flag, so
 * its mail button is hidden. Changes are written into the settings object held here, which
 * getUserSettings returns to the caller; this adapter does not store them anywhere else.
 */
package com.ixsarex.getmerated.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;

public class ProfileSettingsNotificationAdapter extends BaseAdapter {

    /**
     * These tags tell the shared loadSettings and click code which of a row's two flags to use.
     * Any tag other than PHONE_TAG is treated as mail.
     */
    private static final String PHONE_TAG = "phone";
    private static final String MAIL_TAG = "mail";
    private Context mContext;
    /**
     * String resource ids, one per row. Their order must match the switch cases; for example,
     * index 6 drives the Chat flags.
     */
    private final int[] mInfo;
    /**
     * Fetched once, when the adapter is built, so GMRApplication must already have a current user
     * by then. The toggles edit this same object.
     */
    private MemberLoginBean.LoginData.SettingsData userSettings = GMRApplication.getCurrentUser().getData().getSettings();

    public ProfileSettingsNotificationAdapter(Context context,int[] info) {
        this.mContext = context;
        this.mInfo = info;
    }

    @Override
    public int getCount() {
        return mInfo.length;
    }

    @Override
    public Object getItem(int position) {
        return mInfo[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(mInfo != null){
            ViewHolder holder = new ViewHolder();
            // New rows have their buttons tagged once. Recycled rows keep those tags and reuse the
            // holder stored on the view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.profile_settings_notifications_item, null);
                holder.mInfo = (TextView) convertView.findViewById(R.id.info);
                holder.mPhone = (Button) convertView.findViewById(R.id.phone);
                holder.mMail = (Button) convertView.findViewById(R.id.mail);
                holder.mPhone.setTag(PHONE_TAG);
                holder.mMail.setTag(MAIL_TAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if(mInfo != null){
                // Both buttons are set from the flags on every bind, because a recycled row still
                // shows the selected state of the row it last held.
                loadSettings(position, holder.mPhone);
                loadSettings(position, holder.mMail);

                // Row 7 has no mail flag, so its mail button is hidden but keeps its space. Other
                // rows set it visible again, since a recycled row may come from row 7.
                if(position == 7){
                    holder.mMail.setVisibility(View.INVISIBLE);
                }else{
                    holder.mMail.setVisibility(View.VISIBLE);
                }

                holder.mInfo.setText(mContext.getString(mInfo[position]));

                // A new listener on every bind ties each button to the row's current position. One
                // listener class serves both buttons and reads the button's tag to choose the
                // flag.
                holder.mPhone.setOnClickListener(new ProfileSettingsNotificationAdapter.NotificationClickListener(position));
                holder.mMail.setOnClickListener(new ProfileSettingsNotificationAdapter.NotificationClickListener(position));
            }
            view = convertView;
        }

        return view;
    }
    
    /**
     * Positions above 7 match no case and leave the button's selected state as it was.
     */
    private void loadSettings(int position, View v){
    	switch(position){
         case 0:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationPhotoRatings());
                 }else{
                         v.setSelected(userSettings.isNotificationPhotoRatings());
                 }
                 break;
         case 1:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationFollows());
                 }else{
                         v.setSelected(userSettings.isNotificationFollows());
                 }
                 break;
         case 2:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationMentions());
                 }else{
                         v.setSelected(userSettings.isNotificationMentions());
                 }
                 break;
         case 3:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationPhotoComments());
                 }else{
                         v.setSelected(userSettings.isNotificationPhotoComments());
                 }
                 break;
         case 4:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationPhotoCommentsYouCommented());
                 }else{
                         v.setSelected(userSettings.isNotificationPhotoCommentsYouCommented());
                 }
                 break;
         case 5:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationFollowingPhotoQuestionPosts());
                 }else{
                         v.setSelected(userSettings.isNotificationFollowingPhotoQuestionPosts());
                 }
                 break;
         case 6:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationChat());
                 }else{
                         v.setSelected(userSettings.isNotificationChat());
                 }
                 break;
         // Only the phone flag exists for row 7, so a mail button passed here keeps its current
         // state.
         case 7:
                 if(v.getTag().equals(PHONE_TAG)){
                         v.setSelected(userSettings.isPushNotificationGeneral());
                 }
                 break;
    	}
    }

    private class NotificationClickListener implements View.OnClickListener{
        private int position;

        public NotificationClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Each case flips one flag, then sets the button from the value just written, so the
            // view and the data agree. For example, a phone tap on row 1 while push follows is
            // true sets it false and deselects the button.
            switch (position){
                case 0:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationPhotoRatings(!userSettings.isPushNotificationPhotoRatings());
                        v.setSelected(userSettings.isPushNotificationPhotoRatings());
                    }else{
                        userSettings.setNotificationPhotoRatings(!userSettings.isNotificationPhotoRatings());
                        v.setSelected(userSettings.isNotificationPhotoRatings());
                    }
                    break;
                case 1:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationFollows(!userSettings.isPushNotificationFollows());
                        v.setSelected(userSettings.isPushNotificationFollows());
                    }else{
                        userSettings.setNotificationFollows(!userSettings.isNotificationFollows());
                        v.setSelected(userSettings.isNotificationFollows());
                    }
                    break;
                    case 2:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationMentions(!userSettings.isPushNotificationMentions());
                        v.setSelected(userSettings.isPushNotificationMentions());
                    }else{
                        userSettings.setNotificationMentions(!userSettings.isNotificationMentions());
                        v.setSelected(userSettings.isNotificationMentions());
                    }
                    break;
                case 3:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationPhotoComments(!userSettings.isPushNotificationPhotoComments());
                        v.setSelected(userSettings.isPushNotificationPhotoComments());
                    }else{
                        userSettings.setNotificationPhotoComments(!userSettings.isNotificationPhotoComments());
                        v.setSelected(userSettings.isNotificationPhotoComments());
                    }
                    break;

                case 4:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationPhotoCommentsYouCommented(!userSettings.isPushNotificationPhotoCommentsYouCommented());
                        v.setSelected(userSettings.isPushNotificationPhotoCommentsYouCommented());
                    }else{
                        userSettings.setNotificationPhotoCommentsYouCommented(!userSettings.isNotificationPhotoCommentsYouCommented());
                        v.setSelected(userSettings.isNotificationPhotoCommentsYouCommented());
                    }
                    break;

                case 5:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationFollowingPhotoQuestionPosts(!userSettings.isPushNotificationFollowingPhotoQuestionPosts());
                        v.setSelected(userSettings.isPushNotificationFollowingPhotoQuestionPosts());
                    }else{
                        userSettings.setNotificationFollowingPhotoQuestionPosts(!userSettings.isNotificationFollowingPhotoQuestionPosts());
                        v.setSelected(userSettings.isNotificationFollowingPhotoQuestionPosts());
                    }
                    break;

                case 6:
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationChat(!userSettings.isPushNotificationChat());
                        v.setSelected(userSettings.isPushNotificationChat());
                    }else{
                        userSettings.setNotificationChat(!userSettings.isNotificationChat());
                        v.setSelected(userSettings.isNotificationChat());
                    }
                    break;
                case 7:
                    // A mail tap on row 7 changes nothing, which fits the mail button being hidden
                    // on that row.
                    if(v.getTag().equals(PHONE_TAG)){
                        userSettings.setPushNotificationGeneral(!userSettings.isPushNotificationGeneral());
                        v.setSelected(userSettings.isPushNotificationGeneral());
                    }
                    break;
            }
        }
    }

    /**
     * Holds a row's three views and is stored as the row view's tag.
     */
    private class ViewHolder{
        private TextView mInfo;
        private Button mPhone;
        private Button mMail;
    }

    /**
     * Returns the live settings object, with every toggle made in this list already applied.
     */
    public MemberLoginBean.LoginData.SettingsData getUserSettings() {
        return userSettings;
    }
}
