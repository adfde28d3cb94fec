/*
 * Fragment page that lists the stored contacts. onCreateView inflates the layout, and initViews
 * finds the list and the refresh layout, wires a pull to refresh and loads once. refresh reads
 * every Contacts row from MyApplication.realm, copies and sorts them, then either fills a new
 * ContactsAdapter or shows an empty-state message. setUserVisibleHint and onResume together set
 * the action bar title only while this page is the one shown.
 */
package com.rallelix.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelix.R;
import com.rallelix.dao.Contact;
import com.rallelix.database.Contacts;
import com.rallelix.follow.BaseFragment;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The received contacts, A to Z under sticky letter headers.
 */
public class ContactsList extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the section number in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    ContactsAdapter adapter;
    private List<Contact> contactList;
    StickyListHeadersListView listview;

    public static ContactsList newInstance(int sectionNumber) {
        ContactsList fragment = new ContactsList();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        initViews();
        return rootView;
    }

    public void initViews() {
        listview = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The first load runs right here, on the calling thread, before onCreateView returns its
        // view.
        refresh();
    }

    /**
     * Rebuilds the list from every stored contact, copying each realm object into a plain Contact
     * for the adapter, sorted by name ignoring case.
     */
    public void refresh() {
        // Each refresh starts from a fresh list, so rows do not pile up across pulls.
        contactList = new ArrayList<>();
        showLoader("Loading", "Please wait...");

        RealmResults<Contacts> contacts = MyApplication.realm.where(Contacts.class).findAll();
        for (Contacts stored : contacts) {
            Contact contact = new Contact();
            contact.name = stored.getName();
            contact.surname = stored.getSurname();
            contact.position = stored.getPosition();
            contact.company = stored.getCompany();
            contact.website = stored.getWebsite();
            contact.facebook = stored.getFacebook();
            contact.snapchat = stored.getSnapchat();
            contact.insta = stored.getInsta();
            contact.twitter = stored.getTwitter();
            contact.email = stored.getEmail();
            contact.phone = stored.getPhone();
            contact.skype = stored.getSkype();
            contact.linkedIn = stored.getLinkedIn();
            contact.youtube = stored.getYoutube();
            contactList.add(contact);
        }

        // Sorting ignores case, so "anna" comes before "Bob"; a plain compareTo would put "Bob"
        // first because 'B' is 66 and 'a' is 97. Every stored name must be non-null, because
        // c1.name is dereferenced.
        Collections.sort(contactList, new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                return c1.name.compareToIgnoreCase(c2.name);
            }
        });

        // The loading state ends before the outcome is shown, on both the filled path and the
        // empty path.
        refreshComplete();
        hideLoader();

        if (contactList.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            // A new adapter is built on every non-empty refresh rather than updating the old one.
            adapter = new ContactsAdapter(getActivity(), contactList, getActivity(), this);
            listview.setAdapter(adapter);
        } else {
            showFeedbackNoTitle(R.drawable.default_contact, getResources().getString(R.string.no_contacts_yet));
            listview.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can arrive before the fragment is resumed. onResume is called early
        // only once the fragment is resumed; otherwise the regular onResume sets the title later.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are resumed but not shown return here, so only the visible page sets the
        // title. The host must be a MainActivity or the cast throws.
        if (!getUserVisibleHint()) {
            return;
        }
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.contacts));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity in the inherited mActivity field.
        mActivity = activity;
    }
}
