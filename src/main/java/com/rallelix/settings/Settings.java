/*
 * Shows an editable profile form with ten text fields and saves it. When the view is created, each
 * field is filled from the matching static profile value on MyApplication. The Save button, or the
 * Done action on the phone field, runs checkFields. checkFields requires only a non-empty name. It
 * then copies every field back into those statics and writes them to MyApplication.prefs. The
 * statics serve as shared in-memory profile state, and the preferences keep it across restarts.
 * The title is set to "My Profile" only while the fragment is both resumed and visible to the
 * user.
 */
package com.rallelix.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallelix.R;
import com.rallelix.follow.BaseFragment;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;

public class Settings extends BaseFragment {

    /**
     * Key under which newInstance stores the section number in the fragment's arguments Bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    Button save_button;
    /**
     * These are assigned in initViews and stay null until onCreateView has run, so clearErrors and
     * checkFields depend on the view already existing.
     */
    EditText name_edittext, surname_edittext, website_edittext, fb_edittext, snap_edittext, insta_edittext, twitter_edittext, email_edittext, phone_edittext, skype_edittext;

    public Settings() { }

    /**
     * The number goes into the arguments Bundle rather than a field because the framework restores
     * arguments when it re-creates the fragment.
     */
    public static Settings newInstance(int sectionNumber) {
        Settings fragment = new Settings();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from BaseFragment, and attachToRoot is false because the fragment manager
        // adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.settings, container, false);
        setHasOptionsMenu(true);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup below searches it.
     */
    public void initViews() {

        name_edittext = (EditText) rootView.findViewById(R.id.name);
        surname_edittext = (EditText) rootView.findViewById(R.id.surname);
        website_edittext = (EditText) rootView.findViewById(R.id.website);
        fb_edittext = (EditText) rootView.findViewById(R.id.fb);
        snap_edittext = (EditText) rootView.findViewById(R.id.snap);
        insta_edittext = (EditText) rootView.findViewById(R.id.insta);
        twitter_edittext = (EditText) rootView.findViewById(R.id.twitter);
        email_edittext = (EditText) rootView.findViewById(R.id.email);
        phone_edittext = (EditText) rootView.findViewById(R.id.phone);
        skype_edittext = (EditText) rootView.findViewById(R.id.skype);
        save_button = (Button) rootView.findViewById(R.id.save);

        name_edittext.setTypeface(MyApplication.typeFace);
        surname_edittext.setTypeface(MyApplication.typeFace);
        website_edittext.setTypeface(MyApplication.typeFace);
        fb_edittext.setTypeface(MyApplication.typeFace);
        snap_edittext.setTypeface(MyApplication.typeFace);
        insta_edittext.setTypeface(MyApplication.typeFace);
        twitter_edittext.setTypeface(MyApplication.typeFace);
        email_edittext.setTypeface(MyApplication.typeFace);
        phone_edittext.setTypeface(MyApplication.typeFace);
        skype_edittext.setTypeface(MyApplication.typeFace);

        // checkFields updates these statics on each successful save, so reopening the form shows
        // the last saved values.
        name_edittext.setText(MyApplication.name);
        surname_edittext.setText(MyApplication.surname);
        website_edittext.setText(MyApplication.website);
        fb_edittext.setText(MyApplication.facebook);
        snap_edittext.setText(MyApplication.snapchat);
        insta_edittext.setText(MyApplication.insta);
        twitter_edittext.setText(MyApplication.twitter);
        email_edittext.setText(MyApplication.email);
        phone_edittext.setText(MyApplication.phone);
        skype_edittext.setText(MyApplication.skype);

        // Pressing Done on the phone field submits the form, just as the Save button does.
        phone_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the window token of whichever view currently
                    // has focus.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    checkFields();
                    return true;
                }
                // Other editor actions return false, so their default handling still runs.
                return false;
            }
        });

        save_button.setTypeface(MyApplication.typeFace);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFields();
            }
        });

    }

    /**
     * setError only touches one field at a time, so markers from a previous failed attempt would
     * stay visible without this reset.
     */
    private void clearErrors() {
        name_edittext.setError(null);
        surname_edittext.setError(null);
        website_edittext.setError(null);
        fb_edittext.setError(null);
        snap_edittext.setError(null);
        insta_edittext.setError(null);
        twitter_edittext.setError(null);
        email_edittext.setError(null);
        phone_edittext.setError(null);
        skype_edittext.setError(null);
    }

    /**
     * Only the name is validated, and every other field is saved as typed, including empty. For
     * example, an empty name marks the name field, focuses it and saves nothing. A name of "Ann"
     * with everything else blank saves "Ann" plus nine empty strings.
     */
    public void checkFields() {

        // Reset errors.
        clearErrors();

        // Read the entered name.
        String mName = name_edittext.getText().toString();

        // focusView records the field to focus when a check fails; with the single name check, it
        // is non-null exactly when cancel is true.
        boolean cancel = false;
        View focusView = null;

        // The name is required.
        if (TextUtils.isEmpty(mName)) {
            name_edittext.setError(getString(R.string.error_field_required));
            focusView = name_edittext;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt save and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // The statics are updated before the preferences, so screens reading MyApplication see
            // the new values right away.
            MyApplication.name = name_edittext.getText().toString();
            MyApplication.surname = surname_edittext.getText().toString();
            MyApplication.website = website_edittext.getText().toString();
            MyApplication.facebook = fb_edittext.getText().toString();
            MyApplication.snapchat = snap_edittext.getText().toString();
            MyApplication.insta = insta_edittext.getText().toString();
            MyApplication.twitter = twitter_edittext.getText().toString();
            MyApplication.email = email_edittext.getText().toString();
            MyApplication.phone = phone_edittext.getText().toString();
            MyApplication.skype = skype_edittext.getText().toString();

            // commit writes synchronously, so the values are stored before the confirmation
            // appears.
            SharedPreferences.Editor editor = MyApplication.prefs.edit();
            editor.putString("name", MyApplication.name);
            editor.putString("surname", MyApplication.surname);
            editor.putString("website", MyApplication.website);
            editor.putString("facebook", MyApplication.facebook);
            editor.putString("snapchat", MyApplication.snapchat);
            editor.putString("insta", MyApplication.insta);
            editor.putString("twitter", MyApplication.twitter);
            editor.putString("email", MyApplication.email);
            editor.putString("phone", MyApplication.phone);
            editor.putString("skype", MyApplication.skype);
            editor.commit();

            Snackbar.make(rootView, "Saved!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

    }

    /**
     * The framework passes a visibility hint here, for example when the fragment is a page in a
     * pager. When the fragment becomes visible while already resumed, onResume is rerun so the
     * title updates.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments return early, so only the visible one sets the title; the cast requires
        // the host activity to be a MainActivity.
        if(!getUserVisibleHint()) {
            return;
        }
        ((MainActivity) getActivity()).setActionBarTitle("My Profile");
    }


    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // Keeps the host activity in the mActivity field inherited from BaseFragment.
        this.mActivity = mActivity;
    }

}
