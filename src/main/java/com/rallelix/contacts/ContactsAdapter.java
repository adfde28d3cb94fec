/*
 * Feeds a sticky-header list of stored contacts, showing first name and surname in each row under
 * a header for the first letter of the name. Tapping a row starts ContactDetails with every
 * contact field as a string extra; a long press asks for confirmation, deletes the matching Realm
 * record inside a transaction and then has the ContactsList fragment refresh. getHeaderId and
 * getHeaderView both key on the name's first character through getCustomID, so names with the same
 * initial in either case share a header id; contacts sorted by name keep each letter's header in
 * one run.
 */
package com.rallelix.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallelix.R;
import com.rallelix.dao.Contact;
import com.rallelix.database.Contacts;
import com.rallelix.follow.MyApplication;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter {


    Context context;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Holds a row's two text views in the view's tag so a recycled row skips findViewById.
     */
    public class ViewHolder {
        TextView name;
        TextView surname;
    }




    /**
     * The list the adapter reads by position in every method; the constructor stores the caller's
     * list itself rather than a copy.
     */
    private List<Contact> contactList = null;
    private ArrayList<Contact> arraylist = null;
    ContactsList contactsListFragment;
    String objectID;


    /**
     * The activity is used only to override the transition animation when a row opens
     * ContactDetails, and the fragment only to refresh after a delete.
     */
    public ContactsAdapter(Context context, List<Contact> contactList, Activity activity, ContactsList contactsListFragment) {

        this.contactsListFragment = contactsListFragment;
        this.context = context;
        this.contactList = contactList;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        // arraylist receives a separate shallow copy of the starting contacts, so later changes to
        // contactList do not reach it.
        this.arraylist = new ArrayList<Contact>();
        this.arraylist.addAll(contactList);
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int i) {
        return contactList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        final ViewHolder holder;

        // With no recycled view a new row is inflated and its holder stored in the tag; a recycled
        // row just returns its holder.
        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_contact, null);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.surname = (TextView) view.findViewById(R.id.surname);

            view.setTag(holder);

        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(contactList.get(position).name);
        holder.surname.setText(contactList.get(position).surname);


        // Listeners are set again on each bind because a recycled view still holds the previous
        // row's listeners; the final position ties each listener to the row now shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys match the ones ContactDetails reads, and that screen calls
                // isEmpty on every one of them.
                Intent myIntent = new Intent(context, ContactDetails.class);
                myIntent.putExtra("name", contactList.get(position).name);
                myIntent.putExtra("surname", contactList.get(position).surname);
                myIntent.putExtra("position", contactList.get(position).position);
                myIntent.putExtra("company", contactList.get(position).company);
                myIntent.putExtra("website", contactList.get(position).website);
                myIntent.putExtra("facebook", contactList.get(position).facebook);
                myIntent.putExtra("snapchat", contactList.get(position).snapchat);
                myIntent.putExtra("insta", contactList.get(position).insta);
                myIntent.putExtra("twitter", contactList.get(position).twitter);
                myIntent.putExtra("email", contactList.get(position).email);
                myIntent.putExtra("phone", contactList.get(position).phone);
                myIntent.putExtra("skype", contactList.get(position).skype);
                myIntent.putExtra("linkedIn", contactList.get(position).linkedIn);
                myIntent.putExtra("youtube", contactList.get(position).youtube);

                context.startActivity(myIntent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
        });


        view.setLongClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(contactList.get(position).name);
                builder.setMessage("Are you sure you want to delete this contact?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The record is found by matching all fourteen field values; if
                            // several stored contacts match, deleteFirstFromRealm removes only the
                            // first of them.
                            RealmResults<Contacts> realmResults= MyApplication.realm.where(Contacts.class)
                                .equalTo("name", contactList.get(position).name)
                                .equalTo("surname", contactList.get(position).surname)
                                .equalTo("position", contactList.get(position).position)
                                .equalTo("company", contactList.get(position).company)
                                .equalTo("website", contactList.get(position).website)
                                .equalTo("facebook", contactList.get(position).facebook)
                                .equalTo("snapchat", contactList.get(position).snapchat)
                                .equalTo("insta", contactList.get(position).insta)
                                .equalTo("twitter", contactList.get(position).twitter)
                                .equalTo("email", contactList.get(position).email)
                                .equalTo("phone", contactList.get(position).phone)
                                .equalTo("skype", contactList.get(position).skype)
                                .equalTo("linkedIn", contactList.get(position).linkedIn)
                                .equalTo("youtube", contactList.get(position).youtube).findAll();

                            // Realm allows writes only inside a transaction; once it is committed,
                            // the fragment is told to refresh so the list reflects the removal.
                            MyApplication.realm.beginTransaction();
                            realmResults.deleteFirstFromRealm();
                            MyApplication.realm.commitTransaction();

                            contactsListFragment.refresh();

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();
                // Applied after show so the back key can dismiss the dialog even though the
                // builder set it non-cancelable.
                alert.setCancelable(true);


                // Consume the long click so the regular click does not open the details too
                return true;
            }
        });

        return view;

    }



    /**
     * The header shows the name's first character exactly as stored, so its case comes from the
     * row passed in; substring(0, 1) requires a non-empty name.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.row_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        header_id = getCustomID(contactList.get(position).name.substring(0, 1));
        String letter = contactList.get(position).name.substring(0, 1);
        holder.text.setText(letter);


        return convertView;
    }

    long header_id;

    /**
     * The library starts a new sticky header wherever this id changes between neighbouring rows,
     * e.g. names starting with "A" and "a" both return 1.
     */
    @Override
    public long getHeaderId(int position) {

        header_id = getCustomID(contactList.get(position).name.substring(0, 1));
        return header_id;
    }


    // Maps a first letter to its section id (a=1 .. z=26); anything else gets section 0, its own.
    public long getCustomID(String firstCharacter) {
        switch (firstCharacter.toLowerCase()) {
            case "a":
                return 1;
            case "b":
                return 2;
            case "c":
                return 3;
            case "d":
                return 4;
            case "e":
                return 5;
            case "f":
                return 6;
            case "g":
                return 7;
            case "h":
                return 8;
            case "i":
                return 9;
            case "j":
                return 10;
            case "k":
                return 11;
            case "l":
                return 12;
            case "m":
                return 13;
            case "n":
                return 14;
            case "o":
                return 15;
            case "p":
                return 16;
            case "q":
                return 17;
            case "r":
                return 18;
            case "s":
                return 19;
            case "t":
                return 20;
            case "u":
                return 21;
            case "v":
                return 22;
            case "w":
                return 23;
            case "x":
                return 24;
            case "y":
                return 25;
            case "z":
                return 26;
        }

        // Digits, symbols and accented letters return 0, so they don't share the "a" header.
        return 0;
    }

    /**
     * Header counterpart of ViewHolder, kept in the header view's tag for reuse.
     */
    class HeaderViewHolder {
        TextView text;
    }
}
