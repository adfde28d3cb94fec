/*
 * Shows the about screen, whose button opens ContactUs with a slide-in animation.
 * setUserVisibleHint and onResume work together so the action bar title is set only when the
 * fragment is both resumed and visible to the user.
 */
package com.rallelix.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rallelix.R;
import com.rallelix.follow.BaseFragment;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;

public class About extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";


    /**
     * Passes the section number through the arguments bundle, which the framework keeps and
     * restores when it recreates the fragment.
     */
    public static About newInstance(int sectionNumber) {
        About fragment = new About();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public About() {
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Assigns the rootView field inherited from BaseFragment, so the inflated layout is held
        // there as well as returned.
        rootView = inflater.inflate(R.layout.about, container, false);
        setHasOptionsMenu(true);

        Button contactUs = (Button) rootView.findViewById(R.id.contact_us);
        contactUs.setTypeface(MyApplication.typeFace);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             Intent myIntent = new Intent(getActivity(), ContactUs.class);
             About.this.startActivity(myIntent);
             getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can change after onResume has already run, so onResume is called again by hand
        // to set the title for the newly visible fragment.
        if (isVisibleToUser && isResumed()) { //check after refresh
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resumed but hidden fragment leaves the action bar title alone; the cast below requires
        // the host activity to be a MainActivity.
        if (!getUserVisibleHint()) {
            return;
        }

        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.about));
    }

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

}
