/*
 * Fragment page whose two buttons forward their clicks, by view id, to buttons in the host
 * activity's view tree, so the activity's own handlers do the work. Its title handling matches
 * ContactsList: onResume sets the action bar title only while the page is visible.
 */
package com.rallelix.mingle;

import android.app.Activity;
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

/**
 * Page with the two ways to swap details; each does what the drawer's button of the same job does.
 */
public class Mingle extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static Mingle newInstance(int sectionNumber) {
        Mingle fragment = new Mingle();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mingle, container, false);
        // send_my_details forwards to send_deets, and receive_details forwards to receive_deets.
        passClickTo((Button) rootView.findViewById(R.id.send_my_details), R.id.send_deets);
        passClickTo((Button) rootView.findViewById(R.id.receive_details), R.id.receive_deets);
        return rootView;
    }

    /**
     * drawerButtonId is final so that the anonymous listener can read it.
     */
    private void passClickTo(Button button, final int drawerButtonId) {
        button.setTypeface(MyApplication.typeFace);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the id up in the whole activity at click time. The host layout must
                // contain it, or findViewById returns null and the call throws. performClick runs
                // that view's listener as if it had been tapped.
                getActivity().findViewById(drawerButtonId).performClick();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can come before resume, so onResume is called early only once the
        // fragment is resumed.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.mingle));
    }

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }
}
