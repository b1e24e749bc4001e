/*
 * Lists contacts alphabetically in a RecyclerView, showing an initial letter beside the first
 * contact of each letter group. setContacts replaces the list and marks which contacts start a
 * group, and each row then shows or hides the letter from that flag. getCharacterForElement
 * supplies the uppercase initial to the material scrollbar's index. Taps are passed to an
 * OnContactItemClickListener along with the full list and the tapped index.
 */
package com.ixsarex.getmerated.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.ABContactInfo;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> implements INameableAdapter {
    /**
     * addContact and addContactSeparator append to whatever list setContacts last set, which is
     * the caller's own list.
     */
    private List<ABContactInfo> contacts = new ArrayList<>();
    private Context context;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int LINEAR = 0;
    private OnContactItemClickListener listener;
    private Set<Integer> mSeparatorsSet = new HashSet<>();

    public ContactAdapter(Context context, OnContactItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addContact(ABContactInfo contact) {
        // Unlike setContacts, this does not recompute header flags, so the new contact keeps
        // whatever flag it already has.
        this.contacts.add(contact);
        notifyDataSetChanged();
    }

    public void setContacts(List<ABContactInfo> contacts) {
        this.contacts = contacts;
        setHeaders();
        notifyDataSetChanged();
    }

    /**
     * Marks a contact as a header when its first character differs from the one before it, so
     * contacts must be sorted for each letter to appear once. For "Anna", "Alex", "Ben" the flags
     * are true, false, true. The check is case-sensitive, so "anna" after "Alex" starts a new
     * group, and an empty display name makes charAt(0) throw.
     */
    private void setHeaders() {
        String lastHeader = "";
        for (int i = 0; i < contacts.size(); i++) {
            ABContactInfo contact = contacts.get(i);
            String header = String.valueOf(contact.getDisplayName().charAt(0));
            if (!TextUtils.equals(lastHeader, header)) {
                lastHeader = header;
                contact.setHeader(true);
            } else {
                contact.setHeader(false);
            }
        }
    }

    public void addContactSeparator(ABContactInfo contact) {
        this.contacts.add(contact);
        // Records the appended contact's index, which is size - 1 once it has been added.
        mSeparatorsSet.add(this.contacts.size() - 1);
        notifyDataSetChanged();
    }

    public void clearAll() {
        contacts.clear();
        mSeparatorsSet.clear();
        notifyDataSetChanged();
    }


    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same contact_item layout and the item type, so each holder takes the
        // TYPE_ITEM branch of bind.
        View view = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
        return new ContactHolder(view, TYPE_ITEM);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        holder.bind(contacts.get(position));
    }

    public ABContactInfo getItem(int pos) {
        return contacts.get(pos);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Character getCharacterForElement(int i) {
        // Uppercased so the scrollbar shows one letter per group whatever the case of the name.
        return Character.toUpperCase(contacts.get(i).getDisplayName().charAt(0));
    }


    class ContactHolder extends RecyclerView.ViewHolder {

        private int type;
        private TextView name;
        private TextView alphabeticalSign;


        public ContactHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            name = (TextView) itemView.findViewById(R.id.text);
            alphabeticalSign = (TextView) itemView.findViewById(R.id.alphabetic_sign);
            itemView.setTag(this);
        }


        public void bind(ABContactInfo contactInfo) {
            // The index is looked up with indexOf when tapped, so it points at the first equal
            // contact in the list as it is then.
            itemView.setOnClickListener(view -> listener.onContactClick(itemView, contacts, contacts.indexOf(contactInfo)));
            switch (type) {
                case TYPE_ITEM:
                    this.name.setText(contactInfo.getDisplayName());
                    if (contactInfo.isHeader()) {
                        alphabeticalSign.setVisibility(View.VISIBLE);
                        alphabeticalSign.setText(String.valueOf(contactInfo.getDisplayName().charAt(0)).toUpperCase());
                    } else {
                        // INVISIBLE rather than GONE keeps the letter's space, so names stay lined
                        // up whether or not a row shows a letter.
                        alphabeticalSign.setVisibility(View.INVISIBLE);
                    }
                    break;
                case TYPE_HEADER:
                    if (contactInfo.isHeader()) {
                        alphabeticalSign.setVisibility(View.VISIBLE);
                        alphabeticalSign.setText(String.valueOf(contactInfo.getDisplayName().charAt(0)).toUpperCase());
                    } else {
                        alphabeticalSign.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }

    }

    public interface OnContactItemClickListener {
        void onContactClick(View v, List<ABContactInfo> contacts, int selectedIndex);
    }


}
