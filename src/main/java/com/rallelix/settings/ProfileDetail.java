/*
 * Shows a form for one contact profile (name, job, web and social-network fields) that either
 * creates a new record or edits an existing one. onCreate sets up the toolbar and calls initViews,
 * which binds the fields, fills them from the launching Intent when it carries a "name" extra, and
 * routes the save button and the phone field's Done key to checkFields. checkFields requires a
 * name, then either creates a Realm Profiles record on the spot or hands off to storeProfileEdits,
 * which updates the matching record on a background Realm thread. Both save paths copy the values
 * into MyApplication's static fields and SharedPreferences, set MyApplication.refreshProfiles and
 * close with a slide-out animation.
 */
package com.rallelix.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelix.R;
import com.rallelix.database.Profiles;
import com.rallelix.follow.BaseActivity;
import com.rallelix.follow.MyApplication;

import io.realm.Realm;

/**
 * Create versus edit mode is decided by whether the launching Intent has a "name" extra; initViews
 * and checkFields both test it on the same stored Intent, so they always agree.
 */
public class ProfileDetail extends BaseActivity {
    EditText name_edittext;
    EditText surname_edittext;
    EditText position_edittext;
    EditText company_edittext;
    EditText website_edittext;
    EditText fb_edittext;
    EditText snap_edittext;
    EditText insta_edittext;
    EditText twitter_edittext;
    EditText email_edittext;
    EditText phone_edittext;
    EditText skype_edittext;
    EditText linkedIn_edittext;
    EditText youtube_edittext;
    Button save_button;
    /**
     * Launching Intent, kept so checkFields and the background transaction can still read the
     * original values after initViews; it is null until initViews runs, so checkFields must not be
     * called earlier.
     */
    Intent intent;
    RelativeLayout rootlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.profile));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must follow setContentView, because every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    public void initViews(){
        rootlayout = (RelativeLayout)findViewById(R.id.root);
        name_edittext = (EditText)findViewById(R.id.name);
        surname_edittext = (EditText)findViewById(R.id.surname);
        position_edittext = (EditText)findViewById(R.id.position);
        company_edittext = (EditText)findViewById(R.id.company);
        website_edittext = (EditText)findViewById(R.id.website);
        fb_edittext = (EditText)findViewById(R.id.fb);
        snap_edittext = (EditText)findViewById(R.id.snap);
        insta_edittext = (EditText)findViewById(R.id.insta);
        twitter_edittext = (EditText)findViewById(R.id.twitter);
        email_edittext = (EditText)findViewById(R.id.email);
        phone_edittext = (EditText)findViewById(R.id.phone);
        skype_edittext = (EditText)findViewById(R.id.skype);
        linkedIn_edittext = (EditText)findViewById(R.id.linkedIn);
        youtube_edittext = (EditText)findViewById(R.id.youtube);
        save_button = (Button)findViewById(R.id.save);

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
        linkedIn_edittext.setTypeface(MyApplication.typeFace);
        youtube_edittext.setTypeface(MyApplication.typeFace);
        save_button.setTypeface(MyApplication.typeFace);

        ImageView fb_question_mark_image = (ImageView)findViewById(R.id.fb_question_mark);
        // setError shows its message as a popup only while the field has focus, so the help text
        // is attached as an error and focus is then moved to the Facebook field.
        fb_question_mark_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fb_edittext.setError(getString(R.string.fb_help));
                fb_edittext.requestFocus();
            }
        });

        // Fields are prefilled only in edit mode; an extra that is absent yields null, which the
        // EditText shows as empty text. The "profile_pic" extra has no field here and is read
        // later by storeProfileEdits.
        this.intent = getIntent();
        if(intent.hasExtra("name")){
            name_edittext.setText(intent.getStringExtra("name"));
            surname_edittext.setText(intent.getStringExtra("surname"));
            position_edittext.setText(intent.getStringExtra("position"));
            company_edittext.setText(intent.getStringExtra("company"));
            website_edittext.setText(intent.getStringExtra("website"));
            fb_edittext.setText(intent.getStringExtra("facebook"));
            snap_edittext.setText(intent.getStringExtra("snapchat"));
            insta_edittext.setText(intent.getStringExtra("insta"));
            twitter_edittext.setText(intent.getStringExtra("twitter"));
            email_edittext.setText(intent.getStringExtra("email"));
            phone_edittext.setText(intent.getStringExtra("phone"));
            skype_edittext.setText(intent.getStringExtra("skype"));
            linkedIn_edittext.setText(intent.getStringExtra("linkedIn"));
            youtube_edittext.setText(intent.getStringExtra("youtube"));
        }

        // The phone field acts as the form's submit key: Done hides the keyboard and validates,
        // and returning true consumes the action. Any other action returns false so the default
        // handling, such as moving to the next field, still happens.
        phone_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    checkFields();
                    return true;
                }
                return false;
            };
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
     * Run before each validation so that only the current failures are marked, e.g. a "required"
     * error left on the name from an earlier attempt disappears once a name is typed.
     */
    private void clearErrors() {
        // Reset errors.
        name_edittext.setError(null);
        surname_edittext.setError(null);
        position_edittext.setError(null);
        company_edittext.setError(null);
        website_edittext.setError(null);
        fb_edittext.setError(null);
        snap_edittext.setError(null);
        insta_edittext.setError(null);
        twitter_edittext.setError(null);
        email_edittext.setError(null);
        phone_edittext.setError(null);
        skype_edittext.setError(null);
        linkedIn_edittext.setError(null);
        youtube_edittext.setError(null);
    }

    /**
     * Only the name is required; with an empty name the field is marked, focused and nothing is
     * stored. focusView is set whenever cancel is, so requestFocus is never called on null.
     */
    public void checkFields(){
        clearErrors();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(name_edittext.getText().toString())) {
            name_edittext.setError(getString(R.string.error_field_required));
            focusView = name_edittext;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Every "@" is removed, not just a leading one: "@jane" becomes "jane" and "a@b"
            // becomes "ab". The same stripped value goes to Realm, the static field and
            // preferences.
            String twitter_handle = twitter_edittext.getText().toString().replace("@", "");

            // No "name" extra means create mode: a new record is added rather than an existing one
            // updated.
            if(!intent.hasExtra("name")){
                // Realm allows createObject only inside a write transaction, so the object is
                // created and filled between beginTransaction and commitTransaction on the shared
                // UI-thread Realm. A new profile starts with an empty picture.
                MyApplication.realm.beginTransaction();
                final Profiles profile = MyApplication.realm.createObject(Profiles.class);
                profile.setName(name_edittext.getText().toString());
                profile.setSurname(surname_edittext.getText().toString());
                profile.setPosition(position_edittext.getText().toString());
                profile.setCompany(company_edittext.getText().toString());
                profile.setWebsite(website_edittext.getText().toString());
                profile.setFacebook(fb_edittext.getText().toString());
                profile.setSnapchat(snap_edittext.getText().toString());
                profile.setInsta(insta_edittext.getText().toString());
                profile.setTwitter(twitter_handle);
                profile.setEmail(email_edittext.getText().toString());
                profile.setPhone(phone_edittext.getText().toString());
                profile.setSkype(skype_edittext.getText().toString());
                profile.setProfile_pic("");
                profile.setLinkedIn(linkedIn_edittext.getText().toString());
                profile.setYoutube(youtube_edittext.getText().toString());
                MyApplication.realm.commitTransaction();

                // The saved profile becomes the current one held in MyApplication's static fields;
                // these are then written to SharedPreferences under the same names, except the
                // picture, which uses the key "pro_pic".
                MyApplication.name = name_edittext.getText().toString();
                MyApplication.surname = surname_edittext.getText().toString();
                MyApplication.position = position_edittext.getText().toString();
                MyApplication.company = company_edittext.getText().toString();
                MyApplication.website = website_edittext.getText().toString();
                MyApplication.facebook = fb_edittext.getText().toString();
                MyApplication.snapchat = snap_edittext.getText().toString();
                MyApplication.insta = insta_edittext.getText().toString();
                MyApplication.twitter = twitter_handle;
                MyApplication.email = email_edittext.getText().toString();
                MyApplication.phone = phone_edittext.getText().toString();
                MyApplication.skype = skype_edittext.getText().toString();
                MyApplication.profile_pic = "";
                MyApplication.linkedIn = linkedIn_edittext.getText().toString();
                MyApplication.youtube = youtube_edittext.getText().toString();

                SharedPreferences.Editor editor = MyApplication.prefs.edit();
                editor.putString("name", MyApplication.name);
                editor.putString("surname", MyApplication.surname);
                editor.putString("position", MyApplication.position);
                editor.putString("company", MyApplication.company);
                editor.putString("website", MyApplication.website);
                editor.putString("facebook", MyApplication.facebook);
                editor.putString("snapchat", MyApplication.snapchat);
                editor.putString("insta", MyApplication.insta);
                editor.putString("twitter", MyApplication.twitter);
                editor.putString("email", MyApplication.email);
                editor.putString("phone", MyApplication.phone);
                editor.putString("skype", MyApplication.skype);
                editor.putString("pro_pic", MyApplication.profile_pic);
                editor.putString("linkedIn", MyApplication.linkedIn);
                editor.putString("youtube", MyApplication.youtube);
                // commit writes synchronously, so the values are on disk before the activity
                // finishes.
                editor.commit();

                popToast(this, "Profile Saved!");

                // Read by ProfileList.onResume, which reloads its list and the drawer header and
                // then clears the flag.
                MyApplication.refreshProfiles = true;

                // refreshMenuOnce is set only when the caller passed "from" = "MainActivity"; the
                // edit path never sets it.
                if(intent.hasExtra("from") && (intent.getStringExtra("from")).equals("MainActivity")){
                    MyApplication.refreshMenuOnce = true;
                }

                // overridePendingTransition is called right after finish so the closing uses the
                // hold/slide-out animation instead of the default one.
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);

            } else {
                storeProfileEdits();
            }
        }
    }

    /**
     * Edit mode. The stored record has no key used here, so it is found by matching every field
     * against the original extras. findFirst() picks only the first match, so of two identical
     * profiles only one is updated. The twitter extra gets the same "@" stripping as saved values
     * so it can match them. twitter_handle is captured before the asynchronous transaction starts.
     * A second save before the activity closes finds no record with the old values, since the
     * first save already wrote the edits, and writes nothing.
     */
    public void storeProfileEdits(){
        final String twitter_handle = twitter_edittext.getText().toString().replace("@", "");
        // executeTransactionAsync runs execute on a background thread with its own Realm, bgRealm,
        // so the record is looked up through bgRealm rather than MyApplication.realm. onSuccess
        // runs after the commit on the calling thread.
        MyApplication.realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Profiles profile = bgRealm.where(Profiles.class)
                        .equalTo("name", intent.getStringExtra("name"))
                        .equalTo("surname",intent.getStringExtra("surname"))
                        .equalTo("position", intent.getStringExtra("position"))
                        .equalTo("company",intent.getStringExtra("company"))
                        .equalTo("website",intent.getStringExtra("website"))
                        .equalTo("facebook",intent.getStringExtra("facebook"))
                        .equalTo("snapchat",intent.getStringExtra("snapchat"))
                        .equalTo("insta",intent.getStringExtra("insta"))
                        .equalTo("twitter", intent.getStringExtra("twitter").replace("@", ""))
                        .equalTo("email",intent.getStringExtra("email"))
                        .equalTo("phone",intent.getStringExtra("phone"))
                        .equalTo("skype",intent.getStringExtra("skype"))
                        .equalTo("linkedIn",intent.getStringExtra("linkedIn"))
                        .equalTo("youtube",intent.getStringExtra("youtube"))
                        .findFirst();
                // With no match nothing is written, but the transaction still completes normally,
                // so onSuccess still updates the statics and preferences and closes the screen.
                if (profile == null) return;

                // Overwrite the stored profile with the edited values.
                profile.setName(name_edittext.getText().toString());
                profile.setSurname(surname_edittext.getText().toString());
                profile.setPosition(position_edittext.getText().toString());
                profile.setCompany(company_edittext.getText().toString());
                profile.setWebsite(website_edittext.getText().toString());
                profile.setFacebook(fb_edittext.getText().toString());
                profile.setSnapchat(snap_edittext.getText().toString());
                profile.setInsta(insta_edittext.getText().toString());
                profile.setTwitter(twitter_handle);
                profile.setEmail(email_edittext.getText().toString());
                profile.setPhone(phone_edittext.getText().toString());
                profile.setSkype(skype_edittext.getText().toString());
                // profile_pic is not among the overwritten fields, so the stored picture stays as
                // it was.
                profile.setLinkedIn(linkedIn_edittext.getText().toString());
                profile.setYoutube(youtube_edittext.getText().toString());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                MyApplication.name = name_edittext.getText().toString();
                MyApplication.surname = surname_edittext.getText().toString();
                MyApplication.position = position_edittext.getText().toString();
                MyApplication.company = company_edittext.getText().toString();
                MyApplication.website = website_edittext.getText().toString();
                MyApplication.facebook = fb_edittext.getText().toString();
                MyApplication.snapchat = snap_edittext.getText().toString();
                MyApplication.insta = insta_edittext.getText().toString();
                MyApplication.twitter = twitter_handle;
                MyApplication.email = email_edittext.getText().toString();
                MyApplication.phone = phone_edittext.getText().toString();
                MyApplication.skype = skype_edittext.getText().toString();
                // The picture comes from the "profile_pic" extra rather than the record, since the
                // form cannot change it; if the extra is missing the value is null.
                MyApplication.profile_pic = intent.getStringExtra("profile_pic");
                MyApplication.linkedIn = linkedIn_edittext.getText().toString();
                MyApplication.youtube = youtube_edittext.getText().toString();

                SharedPreferences.Editor editor = MyApplication.prefs.edit();
                editor.putString("name", MyApplication.name);
                editor.putString("surname", MyApplication.surname);
                editor.putString("position", MyApplication.position);
                editor.putString("company", MyApplication.company);
                editor.putString("website", MyApplication.website);
                editor.putString("facebook", MyApplication.facebook);
                editor.putString("snapchat", MyApplication.snapchat);
                editor.putString("insta", MyApplication.insta);
                editor.putString("twitter", MyApplication.twitter);
                editor.putString("email", MyApplication.email);
                editor.putString("phone", MyApplication.phone);
                editor.putString("skype", MyApplication.skype);
                editor.putString("pro_pic", MyApplication.profile_pic);
                editor.putString("linkedIn", MyApplication.linkedIn);
                editor.putString("youtube", MyApplication.youtube);
                editor.commit();

                popToast(ProfileDetail.this, "Profile Saved!");

                // The Handler is created in onSuccess on the calling thread, so the
                // "profile_added_or_edited" broadcast is posted there 1000 ms later, after finish
                // has already been called.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        // This local intent shadows the activity's intent field inside run.
                        Intent intent = new Intent("profile_added_or_edited");
                        LocalBroadcastManager.getInstance(ProfileDetail.this).sendBroadcast(intent);
                    }
                };
                handler.postDelayed(r, 1000);

                // Makes ProfileList reload on its next resume, as in create mode.
                MyApplication.refreshProfiles = true;

                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch(id) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                closeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Clears refreshProfiles so that leaving without saving does not make ProfileList reload; a
     * flag set by an earlier save that ProfileList has not yet consumed is cleared as well.
     */
    public void closeActivity(){
        MyApplication.refreshProfiles = false;
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
