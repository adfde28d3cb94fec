/*
 * Runs the app's main screen: a full-width navigation drawer whose header shows the active
 * profile's name and picture, and whose buttons either swap a fragment into content_frame through
 * loadFragment or start another activity. The active profile lives in MyApplication's static
 * fields and is mirrored in MyApplication.prefs, while profiles and contacts are Realm objects
 * reached through MyApplication.realm. A gallery pick flows from onActivityResult through
 * displayProPic into saveImageToProfile, and an encrypted contact link flows from onCreate or
 * onNewIntent through handleIntent into addContactViaLink. A language choice is stored under
 * "LANG" and applied by recreating the activity, and onCreate reapplies it on the next start.
 * prepareProfilesList must run before the profile switch dialog opens, because it fills the lists
 * and the index that dialog reads.
 */
package com.rallelix.follow;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelix.R;
import com.rallelix.about.About;
import com.rallelix.contacts.ContactDetails;
import com.rallelix.contacts.ContactsList;
import com.rallelix.dao.Profile;
import com.rallelix.database.Contacts;
import com.rallelix.database.Profiles;
import com.rallelix.mingle.AddContact;
import com.rallelix.mingle.Mingle;
import com.rallelix.mingle.ShareMyProfile;
import com.rallelix.settings.ProfileDetail;
import com.rallelix.settings.ProfileList;
import com.rallelix.utils.AESUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{
    private static final int PICK_Camera_IMAGE = 2;
    String mCurrentPhotoPath;
    Bitmap photo;
    Uri imageUri;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request code 1 serves both the storage permission request and the gallery pick; the two come
     * back through different callbacks, onRequestPermissionsResult and onActivityResult, so they
     * do not collide.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1; private static int RESULT_LOAD_IMG = 1;
    /**
     * File path of the current profile picture, set from prefs or from a gallery pick, then read
     * by displayProPic for decoding and by saveImageToProfile when storing it.
     */
    String imgDecodableString;
    /**
     * Title that restoreActionBar puts on the action bar; callers of loadFragment set it first, or
     * the previous title would come back.
     */
    private CharSequence mTitle;
    Fragment fragment = null;
    NavigationView navigationView;
    RelativeLayout add_profile_button, switch_profile_button;
    TextView name_textview;
    ImageView pro_pic;
    /**
     * Index into accountList of the profile matching the current MyApplication fields;
     * prepareProfilesList sets it and the switch dialog uses it as the checked item.
     */
    int activeAccountPosition;
    LinearLayout send_button,receive_button,contacts_button,profiles_button,language_button,about_button;
    /**
     * Parallel lists rebuilt by prepareProfilesList from the same Realm query, so name i shown by
     * the switch dialog belongs to the profile at position i in accountList.
     */
    private List<Profile> accountList; private List<String> accountNamesList;

    ImageView edit_profile_pic_ImageView;
    Boolean isImageSelected = false;
    /**
     * Builds the drawer, header and button handlers, shows the contacts list, applies a saved
     * language, sets the profile controls, handles a launching link and registers the two local
     * receivers that onDestroy removes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Called on every creation; the request itself is made only while read or write storage
        // access is missing.
        askForPermissions();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // navigation drawer takes the full screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = displayMetrics.widthPixels;
        navigationView.setLayoutParams(params);

        navigationView.getHeaderView(0);


        // The header name is the current profile's name and surname joined by a space, read from
        // the MyApplication statics.
        name_textview = (TextView) findViewById(R.id.name); name_textview.setText(MyApplication.name + " " + MyApplication.surname );
        edit_profile_pic_ImageView = (ImageView) findViewById(R.id.edit_profile_pic);
        pro_pic = (ImageView) findViewById(R.id.pro_pic);

        // An empty "pro_pic" pref means no picture, so the bundled default is shown; otherwise
        // displayProPic decodes the stored path, which also writes it back through
        // saveImageToProfile.
        if(!MyApplication.prefs.getString("pro_pic","").equals("")) {
            imgDecodableString = MyApplication.prefs.getString("pro_pic","");
             displayProPic();
        }else{
            pro_pic.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
        }

        // Tapping the picture or the edit icon below opens the system gallery; the chosen image
        // comes back to onActivityResult under RESULT_LOAD_IMG.
        pro_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
            }
        });

        edit_profile_pic_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
            }
        });


        // contacts screen is shown by default
        mTitle = this.getResources().getString(R.string.contacts);
        fragment = ContactsList.newInstance(1);
        loadFragment(fragment,this.getResources().getString(R.string.contacts));



        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration cfg = getBaseContext().getResources().getConfiguration();
        // A saved language code that differs from the current configuration's language is applied
        // and the activity recreated. Example: saved "ru" while the locale is "en" switches to
        // Russian and recreates; on the new instance both are "ru", so this branch is skipped and
        // no loop occurs. An empty code leaves the system language in place.
        String savedLang = prefs.getString("LANG","");
        if(!"".equals(savedLang) && !cfg.locale.getLanguage().equals(savedLang)){
            Locale loc = new Locale(savedLang);
            Locale.setDefault(loc);
            cfg.locale = loc;
            getResources().updateConfiguration(cfg, null);
            // recreate() is scheduled rather than immediate, so the rest of onCreate still runs on
            // this instance before it is replaced.
            recreate();
        }

        // The drawer opens on every creation, including after a language recreate.
        drawer.openDrawer(Gravity.LEFT);








        add_profile_button  = (RelativeLayout) findViewById(R.id.add_profile);
        switch_profile_button  = (RelativeLayout) findViewById(R.id.switch_profile);
        send_button = (LinearLayout) findViewById(R.id.send_deets);
        receive_button = (LinearLayout) findViewById(R.id.receive_deets);
        contacts_button = (LinearLayout) findViewById(R.id.contacts);
        profiles_button = (LinearLayout) findViewById(R.id.myprofiles);
        language_button = (LinearLayout) findViewById(R.id.languages);
        about_button = (LinearLayout) findViewById(R.id.about);




        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing needs at least one stored profile; with none, the dialog offers to
                // create one instead of opening ShareMyProfile.
                RealmResults<Profiles> profileResult =  MyApplication.realm.where(Profiles.class).findAll();


                if (profileResult.size() == 0) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle("No profile yet!");
                    alertDialog.setMessage("You need to create your profile first before you can share your deets. Would you like to create your profile now?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                gotoProfilesScreen();
                                // The broadcast is sent 300 ms after the profiles fragment swap is
                                // requested; LocalBroadcastManager delivers only to receivers
                                // registered at the moment of sending, so one registered later
                                // misses it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent intent = new Intent("open_add_profile_screen");
                                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                                    }
                                }, 300);


                            }
                    });


                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Not now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();


                        }
                    });
                    alertDialog.show();




                }else{
                    // With a profile present, the share screen slides in from the right while this
                    // screen holds still.
                    Intent intent = new Intent(MainActivity.this, ShareMyProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                }
            } // onClick
        }); // send button on click


        receive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Receiving a contact always opens AddContact, with no profile check.
                Intent intent = new Intent(MainActivity.this, AddContact.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            } // onClick
        });

        contacts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoContacts();
            } // onClick
        });

        profiles_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoProfilesScreen();
            } // onClick
        });

        language_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayLanguageOptions();
            } // onClick
        });

        about_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTitle = getResources().getString(R.string.about);
                fragment = About.newInstance(4);
                loadFragment(fragment,getResources().getString(R.string.about));

            } // onClick
        });



        add_profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "from" extra tells ProfileDetail that it was opened from this activity.
                Intent intent = new Intent(MainActivity.this, ProfileDetail.class);
                intent.putExtra("from", "MainActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            } // onClick
        });


        // Run once at start so the add and switch buttons and the edit icon match the stored
        // profile count before any tap. Example: with zero profiles, add is shown while switch and
        // the edit icon are hidden.
        prepareProfilesList();

        switch_profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilt on every tap so the dialog lists the current Realm profiles and checks
                // the one matching the active fields.
                prepareProfilesList();

                CharSequence[] items = accountNamesList.toArray(new CharSequence[accountNamesList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getResources().getString(R.string.select_profile));
                builder.setSingleChoiceItems(items, activeAccountPosition,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Selection i indexes accountList directly, relying on the
                                // parallel order set up by prepareProfilesList.
                                activeAccountPosition = i;

                                // All fifteen profile fields are copied into MyApplication, so
                                // every screen reading those statics now sees the chosen profile.
                                MyApplication.name = accountList.get(i).name;
                                MyApplication.surname = accountList.get(i).surname;
                                MyApplication.position = accountList.get(i).position;
                                MyApplication.company = accountList.get(i).company;
                                MyApplication.website = accountList.get(i).website;
                                MyApplication.facebook = accountList.get(i).facebook;
                                MyApplication.snapchat = accountList.get(i).snapchat;
                                MyApplication.insta = accountList.get(i).insta;
                                MyApplication.twitter = accountList.get(i).twitter;
                                MyApplication.email = accountList.get(i).email;
                                MyApplication.phone = accountList.get(i).phone;
                                MyApplication.skype = accountList.get(i).skype;
                                MyApplication.profile_pic = accountList.get(i).profile_pic;
                                MyApplication.linkedIn = accountList.get(i).linkedIn;
                                MyApplication.youtube = accountList.get(i).youtube;

                                // The same fields are persisted to MyApplication.prefs; the
                                // picture goes under "pro_pic", the key that
                                // updateProfileImageAndName and onCreate read. commit() writes
                                // synchronously before the refresh below.
                                SharedPreferences.Editor editor = MyApplication.prefs.edit();
                                editor.putString("name",MyApplication.name);
                                editor.putString("surname",MyApplication.surname);
                                editor.putString("position",MyApplication.position);
                                editor.putString("company",MyApplication.company);
                                editor.putString("website",MyApplication.website);
                                editor.putString("facebook",MyApplication.facebook);
                                editor.putString("snapchat",MyApplication.snapchat);
                                editor.putString("insta",MyApplication.insta);
                                editor.putString("twitter",MyApplication.twitter);
                                editor.putString("email",MyApplication.email);
                                editor.putString("phone",MyApplication.phone);
                                editor.putString("skype",MyApplication.skype);
                                editor.putString("pro_pic",MyApplication.profile_pic);
                                editor.putString("linkedIn",MyApplication.linkedIn);
                                editor.putString("youtube",MyApplication.youtube);
                                editor.commit();

                                // Redraws the header name and picture from the values just stored.
                                updateProfileImageAndName();

                                dialog.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();


            } // onClick
        });





        // handle a contact link the activity was started with
        Intent intent = getIntent();
        // Covers a share link that launches the activity, once: a recreated activity (after the
        // language recreate above, or a rotation) has saved state and the same intent, so it skips
        // it. Links that arrive while it is running come through onNewIntent.
        if (savedInstanceState == null) handleIntent(intent);



        // Profile add or edit events from other screens rebuild the switch list through
        // mMessageReceiver while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("profile_added_or_edited"));


        LocalBroadcastManager.getInstance(this).registerReceiver(newContactAddedViaScanMessageReceiver,
                new IntentFilter("new_contact_added_via_scan"));

    }

    /**
     * Shows the profile list fragment; mTitle is set first so restoreActionBar inside loadFragment
     * keeps the new title.
     */
    private void gotoProfilesScreen(){
        mTitle = getResources().getString(R.string.my_profiles);
        fragment = ProfileList.newInstance(2);
        loadFragment(fragment,getResources().getString(R.string.my_profiles));
    }

    /**
     * Same pattern for the contacts list, used by the contacts button and after a contact link is
     * saved.
     */
    private void gotoContacts(){
        mTitle = getResources().getString(R.string.contacts);
        fragment = ContactsList.newInstance(1);
        loadFragment(fragment,getResources().getString(R.string.contacts));
    }
    // runs when a link is opened while the activity already exists
    @Override
    protected void onNewIntent(Intent intent){
        // The new intent goes straight to handleIntent; getIntent() keeps returning the launching
        // intent.
        super.onNewIntent(intent);
        handleIntent(intent);
    } // onNewIntent

    // adds the contact carried by an encrypted share link
    private void handleIntent(Intent intent){
        // Only links whose authority is "com.rallelix" and whose path is "/contact" are handled;
        // an intent without data, such as a plain launcher start, does nothing here.
        Uri data = intent.getData();

        //IF THE DATA OF THE INTENT EXISTS
        if (data != null) {
            //CHECK THAT THE LINK POINTS TO A CONTACT
            if(data.getAuthority().equals("com.rallelix") && data.getPath().equals("/contact")){


                // Removing MyApplication.shareLinkUrlPrefix from the full link leaves the
                // encrypted part; after AESUtils.decrypt the plain query is put back behind the
                // same prefix so addContactViaLink can parse it as a URI.
                String url = data.toString();
                url = url.replace(MyApplication.shareLinkUrlPrefix,"");


                String decryptedParams = "";
                try {
                    decryptedParams = AESUtils.decrypt(url);
                    addContactViaLink(MyApplication.shareLinkUrlPrefix + decryptedParams);
                    Log.d("encrypted",  "decrypted link params:" + decryptedParams);
                } catch (Exception e) {
                    // Any exception from decrypting or saving is only printed to the stack trace
                    // and is not passed on.
                    e.printStackTrace();
                }





            } // IF THE URI AUTHORITY HAS A VALUE
        } // IF THE DATA OF THE INTENT EXISTS
    } // private void handleIntent(Intent intent)

    /**
     * Parses a plain contact URI, stores one new Contacts row built from its query parameters,
     * switches to the contacts list and then opens ContactDetails for the new contact. The host
     * and path are checked again here, so a URL with another target is ignored.
     */
    public void addContactViaLink(String url){

        Uri data = Uri.parse(url);
        data.getScheme();
        String server = data.getAuthority();
        String path = data.getPath();
        data.getQueryParameterNames();
        Log.d("LINk data", "link data - server" + server + "  path: " + path);


        if (server.equals("com.rallelix") && path.equals("/contact") ){
            Log.d("LINk data 2", "link data - server" + server + "  path: " + path);
            // Uri returns query values decoded, and a parameter absent from the link yields null,
            // which is stored and passed on as is.
            String name = data.getQueryParameter("name");
            String surname = data.getQueryParameter("surname");
            String position = data.getQueryParameter("position");
            String company = data.getQueryParameter("company");
            String website = data.getQueryParameter("website");
            String facebook = data.getQueryParameter("facebook");
            String snapchat = data.getQueryParameter("snapchat");
            String insta = data.getQueryParameter("insta");
            String twitter = data.getQueryParameter("twitter");
            String email = data.getQueryParameter("email");
            String phone = data.getQueryParameter("phone");
            String skype = data.getQueryParameter("skype");
            String linkedIn = data.getQueryParameter("linkedIn");
            String youtube = data.getQueryParameter("youtube");

            Log.d("Link DATA: ", "DATA: " + name + " " + surname + " " + twitter);


            // Each call creates a new row without looking for an existing one, so opening the same
            // link twice stores the contact twice.
            MyApplication.realm.beginTransaction();
            Contacts contact = MyApplication.realm.createObject(Contacts.class);
            contact.setName(name);
            contact.setSurname(surname);
            contact.setPosition(position);
            contact.setCompany(company);
            contact.setWebsite(website);
            contact.setFacebook(facebook);
            contact.setSnapchat(snapchat);
            contact.setInsta(insta);
            contact.setTwitter(twitter);
            contact.setEmail(email);
            contact.setPhone(phone);
            contact.setSkype(skype);
            contact.setLinkedIn(linkedIn);
            contact.setYoutube(youtube);
            MyApplication.realm.commitTransaction();


            Toast.makeText(this,"Contact Saved",Toast.LENGTH_LONG).show();
            gotoContacts();

            // ContactDetails is started 200 ms after the contacts fragment swap is requested and
            // receives the same fields as extras rather than a database reference.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(MainActivity.this, ContactDetails.class);
                    intent.putExtra("name", name);
                    intent.putExtra("surname", surname);
                    intent.putExtra("position", position);
                    intent.putExtra("company", company);

                    intent.putExtra("website", website);
                    intent.putExtra("facebook", facebook);
                    intent.putExtra("snapchat", snapchat);
                    intent.putExtra("insta", insta);


                    intent.putExtra("twitter", twitter);
                    intent.putExtra("email", email);
                    intent.putExtra("phone", phone);
                    intent.putExtra("skype", skype);

                    intent.putExtra("linkedIn", linkedIn);
                    intent.putExtra("youtube", youtube);


                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);


                }
            }, 200);




        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // When an Image is picked
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
                    && null != data) {
                // Get the Image from data

                Uri selectedImage = data.getData();
                // The gallery result is a content URI; querying its MediaStore DATA column turns
                // it into a file path that BitmapFactory and ExifInterface can open.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // The cursor is closed even if reading the column throws; any exception in this
                // block, including a null cursor, reaches the outer catch and is only logged,
                // leaving the picture unchanged.
                try {
                    imgDecodableString = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }


                isImageSelected = true;

                // Shows the picked picture and stores its path.
                displayProPic();

            }

        } catch (Exception e) {
            Log.e("Something went wrong", e.toString());
        }


    }

    public void displayProPic(){

        // The first decode is full size and serves to measure the picture; a file that cannot be
        // decoded returns here and leaves the current picture untouched.
        photo = BitmapFactory.decodeFile(imgDecodableString);
        if (photo == null) {
            return;
        }


        final BitmapFactory.Options options = new BitmapFactory.Options();


        // The full-size dimensions pick a sample size by thresholds: a side above 6000 uses 6,
        // above 4000 uses 3, above 1280 uses 2, otherwise the first decode is kept. Example: a
        // 4608×3456 photo has a side over 4000 but none over 6000, so it is decoded again with
        // inSampleSize 3.
        int reqHeight = photo.getHeight();
        int reqWidth = photo.getWidth();
        Log.d("PHOTO","height: " + reqHeight + " width: " + reqWidth);


        // large pictures are decoded downsampled
        if(reqHeight > 6000 || reqWidth > 6000 ){
            options.inSampleSize = 6;
            photo = BitmapFactory.decodeFile(imgDecodableString, options);
        }else if(reqHeight > 4000 || reqWidth > 4000 ){
            options.inSampleSize = 3;
            photo = BitmapFactory.decodeFile(imgDecodableString, options);
        }else if(reqHeight > 1280 || reqWidth > 1280 ){
            options.inSampleSize = 2;
            photo = BitmapFactory.decodeFile(imgDecodableString, options);
        }


        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgDecodableString);
            // The orientation tag defaults to normal when absent; exifToDegrees turns it into an
            // angle for the matrix.
            int rotation= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = exifToDegrees(rotation);
            Matrix matrix = new Matrix();

            if (rotation != 0) { matrix.preRotate(rotationInDegrees); }

            // createBitmap applies the rotation with filtering. Example: a 1600×1200 bitmap tagged
            // rotate-90 comes out as 1200×1600.
            Bitmap adjustedBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);



            // crop to a centred square
            Bitmap croppedBitmap;
            // Crops a centred square whose side is the shorter dimension. Example: 1200×1600 takes
            // the else branch with top offset 1600/2 − 1200/2 = 200, keeping rows 200 to 1399; a
            // 1600×1200 picture instead starts at column 200.
            if(adjustedBitmap.getWidth() >= adjustedBitmap.getHeight()){

                croppedBitmap = Bitmap.createBitmap(
                        adjustedBitmap,
                        adjustedBitmap.getWidth()/2 - adjustedBitmap.getHeight()/2,
                        0,
                        adjustedBitmap.getHeight(),
                        adjustedBitmap.getHeight()
                );

            }else{

                croppedBitmap = Bitmap.createBitmap(
                        adjustedBitmap,
                        0,
                        adjustedBitmap.getHeight()/2 - adjustedBitmap.getWidth()/2,
                        adjustedBitmap.getWidth(),
                        adjustedBitmap.getWidth()
                );


            }



            pro_pic.setImageBitmap(croppedBitmap);
            // Every successful display stores the path again, including loads from prefs at start
            // and after a profile switch.
            saveImageToProfile();





        } catch (IOException e) {
            // An unreadable EXIF block ends the method here, so the picture is neither shown nor
            // stored.
            Log.d("IOException", e.getMessage());
        }

    }


    /**
     * Writes the current path onto the stored profile matching the active MyApplication fields,
     * and into MyApplication.profile_pic and the "pro_pic" pref. The transaction body runs on a
     * Realm background thread and reads imgDecodableString when it runs, not when it is queued.
     */
    public void saveImageToProfile(){
        // store the picture path on the active profile
        MyApplication.realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The match uses twelve fields, from name to skype; linkedIn, youtube and the
                // picture are not compared, so the first of several profiles equal on those twelve
                // gets the picture.
                Profiles profile = realm.where(Profiles.class).equalTo("name",MyApplication.name).equalTo("surname",MyApplication.surname)
                        .equalTo("position",MyApplication.position).equalTo("company",MyApplication.company)
                        .equalTo("website",MyApplication.website).equalTo("facebook",MyApplication.facebook)
                        .equalTo("snapchat",MyApplication.snapchat).equalTo("insta",MyApplication.insta)
                        .equalTo("twitter",MyApplication.twitter).equalTo("email",MyApplication.email)
                        .equalTo("phone",MyApplication.phone).equalTo("skype",MyApplication.skype)
                        .findFirst();
                // With no matching profile the picture is still kept for the header.
                if (profile != null) profile.setProfile_pic(imgDecodableString);
                // These updates sit inside the transaction body, so they happen on the background
                // thread and only once it runs.
                MyApplication.profile_pic = imgDecodableString;

                SharedPreferences.Editor editor = MyApplication.prefs.edit();
                editor.putString("pro_pic", imgDecodableString);
                editor.commit();



            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
            }
        });

    }


    /**
     * Replaces whatever fragment is in content_frame, sets the title, closes the drawer and
     * reapplies mTitle; a null fragment skips only the replacement. Because restoreActionBar runs
     * last, the visible title is mTitle rather than newTitle, so callers set mTitle to the same
     * string first.
     */
    public void loadFragment(Fragment newFragment,String newTitle){

        if (newFragment != null) {


            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            // commit() schedules the replacement; the new fragment is attached on a later pass of
            // the main thread, not before this method returns.
            transaction.commit();





        }

        if(getSupportActionBar() != null) getSupportActionBar().setTitle(newTitle);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        restoreActionBar();
    }


    /**
     * Requests read and write storage together when either is missing; the outcome arrives in
     * onRequestPermissionsResult, which only logs it.
     */
    public void askForPermissions(){
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ){

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);

        }
    } // askForPermissions



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("PERMISSIONS","");
        switch (requestCode) {
            // grantResults follows the order of the requested array, so index 0 is read and index
            // 1 is write, and both must be granted for the granted branch.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSION GRANTED","");

                } else {
                    Log.d("PERMISSION GRANTED","NOT");
                }
                return;
            }

        }
    }


    /**
     * Also refreshes the header name; with the drawer open a back press only closes it, otherwise
     * the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        name_textview.setText(MyApplication.name + " " + MyApplication.surname );

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MyApplication.refreshMenuOnce acts as a one-shot flag: the header is refreshed once and
        // the flag cleared, so later resumes skip the work until it is set again.
        if(MyApplication.refreshMenuOnce){
            updateProfileImageAndName();
            MyApplication.refreshMenuOnce = false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();



        // Each drawer menu item loads its fragment the same way as the header buttons; the
        // language item opens the dialog without changing the fragment. The method always reports
        // the item as handled.
        if (id == R.id.contacts) {
            mTitle = getResources().getString(R.string.contacts);
            fragment = ContactsList.newInstance(1);
            loadFragment(fragment,getResources().getString(R.string.contacts));
        } else if (id == R.id.settings) {
            mTitle = getResources().getString(R.string.my_profiles);
            fragment = ProfileList.newInstance(2);
            loadFragment(fragment,getResources().getString(R.string.my_profiles));

        }else if (id == R.id.mingle) {
            mTitle = getResources().getString(R.string.mingle);
            fragment = Mingle.newInstance(3);
            loadFragment(fragment,getResources().getString(R.string.mingle));
        }else if (id == R.id.about) {
            mTitle = getResources().getString(R.string.about);
            fragment = About.newInstance(4);
            loadFragment(fragment,getResources().getString(R.string.about));
        }else if (id == R.id.language) {
            displayLanguageOptions();
        }

        name_textview.setText(MyApplication.name + " " + MyApplication.surname );
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Offers five languages whose dialog positions map to codes in list order: 0 en, 1 zh, 2 pt, 3
     * ru, 4 es. The code goes to the default shared preferences under "LANG", the store onCreate
     * reads on the next start.
     */
    public void displayLanguageOptions(){
        List<String> languageList= new ArrayList<>();

        languageList.add(this.getResources().getString(R.string.english));
        languageList.add(this.getResources().getString(R.string.mandarin));
        languageList.add(this.getResources().getString(R.string.portuguese));
        languageList.add(this.getResources().getString(R.string.russian));
        languageList.add(this.getResources().getString(R.string.spanish));


        CharSequence[] items = languageList.toArray(new CharSequence[languageList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_language));
        builder.setSingleChoiceItems(items, MyApplication.languagePosition,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {


                        if(i == 0){
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("LANG","en").commit();
                            switchLanguage("en");
                        }else if(i == 1){
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("LANG","zh").commit();
                            switchLanguage("zh");
                        }else if(i == 2){
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("LANG","pt").commit();
                            switchLanguage("pt");
                        }else if(i == 3){
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("LANG","ru").commit();
                            switchLanguage("ru");
                        }else if(i == 4){
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("LANG","es").commit();
                            switchLanguage("es");
                        }


                        // switchLanguage only schedules the recreate, so the position is still
                        // saved here; MyApplication.languagePosition preselects that item next
                        // time the dialog opens.
                        MyApplication.languagePosition = i;
                        SharedPreferences.Editor editor = MyApplication.prefs.edit();
                        editor.putInt("langauage_position",MyApplication.languagePosition);
                        editor.commit();
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Sets the process default locale and the resource configuration, then recreates the activity
     * so every view is inflated again with the new language's strings.
     */
    public void switchLanguage(String languageSwitchCode){

        Configuration cfg = getBaseContext().getResources().getConfiguration();
        Locale loc = new Locale(languageSwitchCode);
        Locale.setDefault(loc);
        cfg.locale = loc;
        getResources().updateConfiguration(cfg, null);
        MainActivity.this.recreate();
    }




    /**
     * Relies on the support action bar set from the toolbar in onCreate.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }





    /**
     * Sets a title directly without storing it in mTitle, so the next loadFragment replaces it.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

// ****************************************



    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Rebuilds the switch list and the header buttons whenever another screen sends
        // "profile_added_or_edited".
        @Override
        public void onReceive(Context context, Intent intent) {
            // a profile was added or edited
            prepareProfilesList();

        }
    };

    private BroadcastReceiver newContactAddedViaScanMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onDestroy() {
        // A recreated activity registers its own receivers, so this instance stops listening.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newContactAddedViaScanMessageReceiver);
        super.onDestroy();
    }




// ****************************************



    public void updateProfileImageAndName(){
        // Reloads the header from MyApplication and prefs and toggles the switch and add buttons
        // by the number of stored profiles; unlike prepareProfilesList it leaves the edit icon and
        // the switch list untouched.
        name_textview.setText(MyApplication.name + " " + MyApplication.surname );


        if(!MyApplication.prefs.getString("pro_pic","").equals("")) {
            imgDecodableString = MyApplication.prefs.getString("pro_pic","");
             displayProPic();
        }else{
            pro_pic.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
        }

        RealmResults<Profiles> profileResult =  MyApplication.realm.where(Profiles.class).findAll();
        if(profileResult.size() > 0){
            switch_profile_button.setVisibility(View.VISIBLE);
            add_profile_button.setVisibility(View.GONE);
        }else{
            switch_profile_button.setVisibility(View.GONE);
            add_profile_button.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Rebuilds accountList and accountNamesList from all stored profiles in query order, picks
     * activeAccountPosition and sets the header buttons by whether any profile exists.
     */
    public void prepareProfilesList(){


        accountList = new ArrayList<>();
        accountNamesList = new ArrayList<>();


        RealmResults<Profiles> profileResult =  MyApplication.realm.where(Profiles.class).findAll();
        if(profileResult.size() > 0){

            // Reset to 0 only when profiles exist; with none, the earlier index is kept while the
            // switch button is hidden.
            activeAccountPosition = 0;


            for(int a=0; a<profileResult.size(); a++){
                Profile newProfile = new Profile();


                newProfile.name = profileResult.get(a).getName();
                newProfile.surname = profileResult.get(a).getSurname();
                newProfile.position = profileResult.get(a).getPosition();


                newProfile.company = profileResult.get(a).getCompany();
                newProfile.website = profileResult.get(a).getWebsite();
                newProfile.facebook = profileResult.get(a).getFacebook();
                newProfile.snapchat = profileResult.get(a).getSnapchat();


                newProfile.insta = profileResult.get(a).getInsta();
                newProfile.twitter = profileResult.get(a).getTwitter();
                newProfile.email = profileResult.get(a).getEmail();
                newProfile.phone = profileResult.get(a).getPhone();
                newProfile.skype = profileResult.get(a).getSkype();
                newProfile.profile_pic = profileResult.get(a).getProfile_pic();
                newProfile.linkedIn = profileResult.get(a).getLinkedIn();
                newProfile.youtube = profileResult.get(a).getYoutube();

                accountList.add(newProfile);


                String name = profileResult.get(a).getName();
                String surname = profileResult.get(a).getSurname();
                String profile_name = name + " " + surname;
                accountNamesList.add(profile_name);


                // the profile matching the current one becomes the active choice
                if(MyApplication.name.equals(profileResult.get(a).getName()) &&
                        MyApplication.surname.equals(profileResult.get(a).getSurname()) &&
                        MyApplication.position.equals(profileResult.get(a).getPosition()) &&

                        MyApplication.company.equals(profileResult.get(a).getCompany()) &&
                        MyApplication.website.equals(profileResult.get(a).getWebsite()) &&
                        MyApplication.facebook.equals(profileResult.get(a).getFacebook()) &&
                        MyApplication.snapchat.equals(profileResult.get(a).getSnapchat()) &&
                        MyApplication.insta.equals(profileResult.get(a).getInsta()) &&
                        MyApplication.twitter.equals(profileResult.get(a).getTwitter()) &&

                        MyApplication.email.equals(profileResult.get(a).getEmail()) &&
                        MyApplication.phone.equals(profileResult.get(a).getPhone()) &&
                        MyApplication.skype.equals(profileResult.get(a).getSkype()) &&
                        MyApplication.linkedIn.equals(profileResult.get(a).getLinkedIn()) &&
                        MyApplication.youtube.equals(profileResult.get(a).getYoutube())

                        ){

                    // The match compares fourteen fields, all but the picture; with no match the
                    // first profile stays checked, and with several matches the last one wins.
                    activeAccountPosition = a;

                }


            } // LOOPING
        }


        // Zero profiles shows add and hides switch and the edit icon; any profile does the
        // reverse.
        if(accountList.size() == 0){
            switch_profile_button.setVisibility(View.GONE);
            add_profile_button.setVisibility(View.VISIBLE);
            edit_profile_pic_ImageView.setVisibility(View.GONE);
        }else{
            switch_profile_button.setVisibility(View.VISIBLE);
            add_profile_button.setVisibility(View.GONE);
            edit_profile_pic_ImageView.setVisibility(View.VISIBLE);
        }



    }



    /**
     * Only the three pure rotation tags give an angle; normal, undefined and the mirrored
     * orientations all map to 0 and leave the bitmap unrotated.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
        return 0;
    }

}
