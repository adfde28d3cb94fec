/*
 * A fragment page that lists every stored Profiles record from Realm, copied into plain Profile
 * objects, sorted by name and shown in a sticky-header list through ProfileAdapter. refresh
 * rebuilds the list when the view is created, on swipe-to-refresh, and on resume while
 * MyApplication.refreshProfiles is set; that flag is set by ProfileDetail and cleared here after
 * use. The add menu item and the local broadcast "open_add_profile_screen" both open ProfileDetail
 * without extras, which puts it in create mode. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.rallelix.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rallelix.R;
import com.rallelix.dao.Profile;
import com.rallelix.database.Profiles;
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
 * A fragment representing a list of Profiles.
 */
public class ProfileList extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    ProfileAdapter adapter;
    private List<Profile> profileList;
    StickyListHeadersListView listview;

    /**
     * The section number goes into the argument Bundle, which the framework keeps when it
     * recreates the fragment, unlike a constructor parameter.
     */
    public static ProfileList newInstance(int sectionNumber) {
        ProfileList fragment = new ProfileList();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        setHasOptionsMenu(true);
        initViews();

        // Registration follows the view's lifetime and is undone in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("open_add_profile_screen"));

        return rootView;
    }

    public void initViews(){
        listview = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        refresh();
    }

    /**
     * Rebuilds the list from scratch from Realm on each call. Because adapter is reset to null
     * first, a new ProfileAdapter is created every time there are profiles.
     */
    public void refresh(){
        profileList = new ArrayList<>();
        adapter = null;
        showLoader("Loading", "Please wait...");

        RealmResults<Profiles> profiles = MyApplication.realm.where(Profiles.class).findAll();
        int profilesNumber = profiles.size();
        // Records are read from last to first and copied into detached Profile objects.
        // Collections.sort is stable, so two profiles with the same name keep that reversed order:
        // with "Anna" stored first and a second "Anna" stored later, the later one is shown first.
        for(int i = (profilesNumber - 1); i >= 0; i--){
            Profile profile = new Profile();
            profile.name = profiles.get(i).getName();
            profile.surname = profiles.get(i).getSurname();
            profile.position = profiles.get(i).getPosition();
            profile.company = profiles.get(i).getCompany();
            profile.website = profiles.get(i).getWebsite();
            profile.facebook = profiles.get(i).getFacebook();
            profile.snapchat = profiles.get(i).getSnapchat();
            profile.insta = profiles.get(i).getInsta();
            profile.twitter = profiles.get(i).getTwitter();
            profile.email = profiles.get(i).getEmail();
            profile.phone = profiles.get(i).getPhone();
            profile.skype = profiles.get(i).getSkype();
            profile.profile_pic = profiles.get(i).getProfile_pic();
            profile.linkedIn = profiles.get(i).getLinkedIn();
            profile.youtube = profiles.get(i).getYoutube();

            profileList.add(profile);
        }

        Collections.sort(profileList, new Comparator<Profile>() {
            @Override
            public int compare(Profile p1, Profile p2) {
                // The comparison ignores case, so "bob" and "Bob" count as equal and keep their
                // reversed storage order.
                return p1.name.compareToIgnoreCase(p2.name);
            }
        });

        refreshComplete();
        hideLoader();

        // With no records, the list is hidden and a placeholder with an image and a "no profiles"
        // message is shown instead.
        if(profilesNumber > 0){
            listview.setVisibility(View.VISIBLE);
            if(adapter == null){
                adapter = new ProfileAdapter(getActivity(), profileList, getActivity(), this);
                listview.setAdapter(adapter);
            } else{
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
        } else{
            showFeedbackNoTitle(R.drawable.profile_pic, getResources().getString(R.string.no_profiles_yet));
            listview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // A page replaced in the drawer stops listening, so only the shown page opens the form.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * Any "open_add_profile_screen" broadcast opens the form; the Intent's contents are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goToProfileDetail();
        }
    };

    private void goToProfileDetail(){
        // No extras are passed, so ProfileDetail finds no "name" extra and starts in create mode.
        Intent intent = new Intent(getActivity(), ProfileDetail.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch(id) {
            case R.id.add:
                goToProfileDetail();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager, a page that is already resumed gets no new onResume when swiped into view,
        // so it is called here to run the refresh check.
        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Avoid executing subsequent code if resume was called due to user swiping to another page
        if (!getUserVisibleHint()) {
            return;
        }

        // The flag is consumed once: the drawer header and the list are reloaded, then it is
        // cleared so later resumes skip the reload.
        if(MyApplication.refreshProfiles){
            updateProfileImageAndNameOnNavDrawer();
            refresh();
            MyApplication.refreshProfiles = false;
        }

        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.my_profiles));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
    }

    public void updateProfileImageAndNameOnNavDrawer(){
        ((MainActivity)getActivity()).updateProfileImageAndName();
    }
}
