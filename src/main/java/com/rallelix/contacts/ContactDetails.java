/*
 * Shows one contact whose fields arrive as string extras on the starting intent, hides the views
 * of empty fields together with their dividers, and turns several rows into taps that open a
 * social profile or website, compose an email, or place a phone call. The options menu either
 * prefills the system add-contact screen or shares an encrypted link built by contactLink from all
 * fourteen extras. Calling needs CALL_PHONE: call dials when it is granted, otherwise
 * askForPermissions prompts and onRequestPermissionsResult invokes call again after a grant.
 * initViews stores the intent field first, and the click, menu and permission handlers read from
 * it.
 */
package com.rallelix.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelix.R;
import com.rallelix.follow.BaseActivity;
import com.rallelix.follow.MyApplication;
import com.rallelix.utils.AESUtils;

public class ContactDetails extends BaseActivity {

    /**
     * Set once in initViews and read by the click listeners, menu actions and call, so the data
     * shown and the data acted on come from the same extras.
     */
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_contact_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to become the support action bar before getSupportActionBar is used, or
        // that call returns null; initViews comes last because it looks up views in this inflated
        // layout.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    /**
     * Every key read here must be present in the extras, even as an empty string, because isEmpty
     * is called directly on each getStringExtra result; name is the only field shown without an
     * emptiness check.
     */
    public void initViews() {

        intent = getIntent();

        TextView name = (TextView) findViewById(R.id.name);
        TextView surname = (TextView) findViewById(R.id.surname);
        TextView position = (TextView) findViewById(R.id.position);
        TextView company = (TextView) findViewById(R.id.company);

        name.setText(intent.getStringExtra("name"));
        surname.setText(intent.getStringExtra("surname"));
        position.setTypeface(MyApplication.boldTypeFace);
        company.setTypeface(MyApplication.boldTypeFace);

        // The trailing " at" is added only when both are present: position "Designer" with company
        // "Studio" shows "Designer at" then "Studio", while position "Designer" with no company
        // shows just "Designer".
        if (!intent.getStringExtra("position").isEmpty() && !intent.getStringExtra("company").isEmpty()) {
            position.setText(intent.getStringExtra("position") + " at");
        }
        else {
            position.setText(intent.getStringExtra("position"));
        }
        company.setText(intent.getStringExtra("company"));

        // GONE, not INVISIBLE, removes the view from layout so the remaining lines close up with
        // no blank gap.
        if (intent.getStringExtra("surname").isEmpty()) {
            surname.setVisibility(View.GONE);
        }
        if (intent.getStringExtra("position").isEmpty()) {
            position.setVisibility(View.GONE);
        }
        if (intent.getStringExtra("company").isEmpty()) {
            company.setVisibility(View.GONE);
        }


        final TextView facebookText = (TextView) findViewById(R.id.facebook_text);
        TextView twitterText = (TextView) findViewById(R.id.twitter_text);
        TextView instaText = (TextView) findViewById(R.id.insta_text);
        TextView snapchatText = (TextView) findViewById(R.id.snapchat_text);
        TextView phoneText = (TextView) findViewById(R.id.phone_text);
        TextView emailText = (TextView) findViewById(R.id.email_text);
        TextView websiteText = (TextView) findViewById(R.id.website_text);
        TextView skypeText = (TextView) findViewById(R.id.skype_text);
        TextView linkedInText = (TextView) findViewById(R.id.linkedIn_text);
        TextView youtubeText = (TextView) findViewById(R.id.youtube_text);

        RelativeLayout facebook = (RelativeLayout) findViewById(R.id.facebook);
        RelativeLayout twitter = (RelativeLayout) findViewById(R.id.twitter);
        RelativeLayout insta = (RelativeLayout) findViewById(R.id.insta);
        RelativeLayout snapchat = (RelativeLayout) findViewById(R.id.snapchat);
        RelativeLayout phone = (RelativeLayout) findViewById(R.id.phone);
        RelativeLayout email = (RelativeLayout) findViewById(R.id.email);
        RelativeLayout website = (RelativeLayout) findViewById(R.id.website);
        RelativeLayout skype = (RelativeLayout) findViewById(R.id.skype);
        RelativeLayout linkedIn = (RelativeLayout) findViewById(R.id.linkedIn);
        RelativeLayout youtube = (RelativeLayout) findViewById(R.id.youtube);


        // Each of the ten rows below follows one pattern: an empty extra hides the row and its
        // divider together, otherwise the row's text view gets the raw value.
        if (intent.getStringExtra("facebook").isEmpty()) {
            facebook.setVisibility(View.GONE);
            findViewById(R.id.fb_divider).setVisibility(View.GONE);
        }
        else {
            facebookText.setText(intent.getStringExtra("facebook"));
        }


        if (intent.getStringExtra("twitter").isEmpty()) {
            twitter.setVisibility(View.GONE);
            findViewById(R.id.twitter_divider).setVisibility(View.GONE);

        }
        else {
            twitterText.setText(intent.getStringExtra("twitter"));
        }


        if (intent.getStringExtra("insta").isEmpty()) {
            insta.setVisibility(View.GONE);
            findViewById(R.id.insta_divider).setVisibility(View.GONE);

        }
        else {
            instaText.setText(intent.getStringExtra("insta"));
        }


        if (intent.getStringExtra("snapchat").isEmpty()) {
            snapchat.setVisibility(View.GONE);
            findViewById(R.id.snapchat_divider).setVisibility(View.GONE);

        }
        else {
            snapchatText.setText(intent.getStringExtra("snapchat"));
        }


        if (intent.getStringExtra("phone").isEmpty()) {
            phone.setVisibility(View.GONE);
            findViewById(R.id.phone_divider).setVisibility(View.GONE);
        }
        else {
            phoneText.setText(intent.getStringExtra("phone"));
        }


        if (intent.getStringExtra("email").isEmpty()) {
            email.setVisibility(View.GONE);
            findViewById(R.id.email_divider).setVisibility(View.GONE);

        }
        else {
            emailText.setText(intent.getStringExtra("email"));
        }


        if (intent.getStringExtra("website").isEmpty()) {
            website.setVisibility(View.GONE);
            findViewById(R.id.website_divider).setVisibility(View.GONE);

        }
        else {
            websiteText.setText(intent.getStringExtra("website"));
        }


        if (intent.getStringExtra("skype").isEmpty()) {
            skype.setVisibility(View.GONE);
            findViewById(R.id.skype_divider).setVisibility(View.GONE);

        }
        else {
            skypeText.setText(intent.getStringExtra("skype"));
        }


        if (intent.getStringExtra("linkedIn").isEmpty()) {
            linkedIn.setVisibility(View.GONE);
            findViewById(R.id.linkedIn_divider).setVisibility(View.GONE);

        }
        else {
            linkedInText.setText(intent.getStringExtra("linkedIn"));
        }


        if (intent.getStringExtra("youtube").isEmpty()) {
            youtube.setVisibility(View.GONE);
            findViewById(R.id.youtube_divider).setVisibility(View.GONE);

        }
        else {
            youtubeText.setText(intent.getStringExtra("youtube"));
        }


        // Listeners read the extra again at tap time and build the target from the stored handle,
        // not from the displayed text.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the Facebook app when it is installed and falls back to the web profile
                // otherwise; the extra is used as the profile id in both cases.
                Intent facebookIntent = getOpenFacebookIntent(ContactDetails.this, intent.getStringExtra("facebook"));
                startActivity(facebookIntent);

            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The twitter extra is a bare handle appended to the site's base address, so a
                // stored "jdoe" opens that user's profile page.
                openSite("http://www.twitter.com/" + intent.getStringExtra("twitter"));
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSite("http://www.instagram.com/_u/" + intent.getStringExtra("insta"));
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialing goes through call so the CALL_PHONE check happens on every tap.
                call();
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email(intent.getStringExtra("email"));
            }
        });
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scheme is always prepended, so the website extra is expected to hold only
                // host and path, without a scheme of its own.
                openSite("http://" + intent.getStringExtra("website"));
            }
        });
        snapchat.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                openSite("http://www.snapchat.com/add/" + intent.getStringExtra("snapchat"));
            }
        });

    }

    /**
     * Building or encrypting the link can throw; the failure is logged with its stack trace and
     * shown to the user as a toast, and nothing is shared.
     */
    private void generateLink() {
        try {
            shareLink(contactLink(intent));
        } catch (Exception e) {
            e.printStackTrace();
            popToast(this, "Link generation failed.");
        }
    }

    /**
     * Builds a contact URL carrying every field of the intent's extras as a query parameter.
     * Uri.Builder percent-encodes the values. The shared link is the prefix followed by the
     * encrypted remainder. ShareMyProfile builds its QR code link here too.
     */
    public static String contactLink(Intent intent) throws Exception {

        // Parameters are appended in a fixed order from the same fourteen keys this screen
        // displays, so the link carries the whole contact.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
            .authority("com.rallelix")
            .appendPath("contact")
            .appendQueryParameter("name", intent.getStringExtra("name"))
            .appendQueryParameter("surname", intent.getStringExtra("surname"))
            .appendQueryParameter("position", intent.getStringExtra("position"))
            .appendQueryParameter("company", intent.getStringExtra("company"))
            .appendQueryParameter("website", intent.getStringExtra("website"))
            .appendQueryParameter("facebook", intent.getStringExtra("facebook"))
            .appendQueryParameter("snapchat", intent.getStringExtra("snapchat"))
            .appendQueryParameter("insta", intent.getStringExtra("insta"))
            .appendQueryParameter("twitter", intent.getStringExtra("twitter"))
            .appendQueryParameter("email", intent.getStringExtra("email"))
            .appendQueryParameter("phone", intent.getStringExtra("phone"))
            .appendQueryParameter("skype", intent.getStringExtra("skype"))
            .appendQueryParameter("linkedIn", intent.getStringExtra("linkedIn"))
            .appendQueryParameter("youtube", intent.getStringExtra("youtube"));
        String myUrl = builder.build().toString();

        // Removing the prefix leaves only the per-contact part for encryption; if the built URL
        // does not contain shareLinkUrlPrefix, nothing is removed and the whole URL is encrypted,
        // yet the prefix is still prepended below.
        myUrl = myUrl.replace(MyApplication.shareLinkUrlPrefix, "");

        // Any exception from encryption passes up through the throws clause to generateLink, which
        // catches it.
        String encryptedParams = AESUtils.encrypt(myUrl);
        return MyApplication.shareLinkUrlPrefix + encryptedParams;
    }

    private void shareLink(String myUrl) {

        String name = intent.getStringExtra("name");
        // The surname is joined only when present and non-empty, e.g. "First" and "Last" give
        // "First Last", while an empty surname gives "First" with no trailing space.
        if (intent.getStringExtra("surname") != null && !intent.getStringExtra("surname").isEmpty()) {
            name = name + " " + intent.getStringExtra("surname");
        }

        String myIntentText = "Hey! Here are " + name + "'s Deets. Just tap this link and open it using Deet to save the contact: " + myUrl + " If you haven't installed Deet yet download it on Google Play here https://play.google.com/store/apps/details?id=com.rallelix&hl=en and start sharing your Deets.";

		// ACTION_SEND inside a chooser lets the user pick any app that accepts plain text;
		// EXTRA_SUBJECT is used by apps that have a subject, such as email clients.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, name + "'s Deets");
		sendIntent.putExtra(Intent.EXTRA_TEXT, myIntentText);
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_your_deets_using)));

    }

    /**
     * The local intent shadows the field of the same name; startActivity throws
     * ActivityNotFoundException if no installed app can view the URL.
     */
    public void openSite(String url) {


        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void email(String email) {


        // EXTRA_EMAIL takes an array of recipients, here just the one address; the empty subject
        // and body leave both for the user to fill in.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * The permission is checked on every attempt because the user can revoke it at any time; when
     * it is missing, the tap only triggers the request, and the call itself happens later from
     * onRequestPermissionsResult.
     */
    public void call() {

        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.CALL_PHONE)
            == PackageManager.PERMISSION_GRANTED) {
            makeCall(intent.getStringExtra("phone"));
        } else {
            askForPermissions();
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and the catch
     * then returns a browser address for the same userId instead of the app scheme.
     */
    public static Intent getOpenFacebookIntent(Context context, String userId) {

        try {
            context.getPackageManager()
                .getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + userId));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.facebook.com/" + userId));
        }
    }

    /**
     * A "+" is always put before the number, so a stored "12345" dials "tel:+12345"; ACTION_CALL
     * dials without a confirmation screen and therefore needs the CALL_PHONE permission that call
     * checks.
     */
    public void makeCall(String phone) {

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + "+" + phone));
        startActivity(intent);
    }

    /**
     * Request code matched in onRequestPermissionsResult to tell this call-permission request
     * apart from others.
     */
    private final static int MY_PERMISSIONS_REQUEST_CALL = 1;

    /**
     * Prompts only when the permission is still missing; the user's answer arrives later through
     * onRequestPermissionsResult, not as a return value.
     */
    public void askForPermissions() {
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE},
                MY_PERMISSIONS_REQUEST_CALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("PERMISSIONS", "");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL:
            {
                // An empty grantResults means the request was interrupted and counts as a denial;
                // on a grant, call runs again, now passes its check, and places the call without a
                // second tap.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED", "");
                    call();
                } else {
                    Log.d("PERMISSION GRANTED","NOT");
                }
                return;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                closeActivity();
                return true;

            // Opens the system insert-contact screen prefilled with the name plus the email and
            // phone as work entries, so the user reviews and confirms the save there.
            case R.id.save:
                // Same name joining as in shareLink: the surname follows a single space only when
                // it is non-empty.
                String name = intent.getStringExtra("name");
                if (intent.getStringExtra("surname") != null && !intent.getStringExtra("surname").isEmpty()) {
                    name = name + " " + intent.getStringExtra("surname");
                }

                Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                contactIntent
                    .putExtra(ContactsContract.Intents.Insert.EMAIL, intent.getStringExtra("email"))
                    .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, intent.getStringExtra("phone"))
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .putExtra(ContactsContract.Intents.Insert.NAME, name);
                startActivity(contactIntent);

                return true;
            // Share builds and encrypts the contact link before the chooser opens; failures end in
            // a toast.
            case R.id.share:
                generateLink();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Back goes through closeActivity so both the back key and the up arrow leave with the same
     * slide-out animation.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    public void closeActivity() {
        finish();
        // overridePendingTransition right after finish sets the exit animation, mirroring the
        // slide-in ContactsAdapter uses to open this screen.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
