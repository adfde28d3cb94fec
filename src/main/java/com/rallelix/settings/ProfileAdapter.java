/*
 * Supplies the rows and alphabetical section headers for a sticky-header list of saved profiles,
 * reading from a list the caller owns. getView fills a recycled row with the name, the surname and
 * a picture. A tap opens a detail screen with every profile field passed as an extra. A long press
 * asks to delete the matching stored record, then has the fragment refresh and makes the first
 * remaining record, or empty strings, the active profile in MyApplication's static fields and
 * shared preferences. Headers group rows by the first letter of the name through getCustomID.
 * displayProPic decodes, downsamples, rotates and square-crops a picture file.
 */
package com.rallelix.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelix.R;
import com.rallelix.dao.Profile;
import com.rallelix.database.Profiles;
import com.rallelix.follow.MyApplication;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    /**
     * Used to build the detail intent, the delete dialog and Picasso requests, so it must be able
     * to start activities and show dialogs.
     */
    Context context;
    /**
     * Needed separately from context because overridePendingTransition is an Activity method.
     */
    Activity activity;
    LayoutInflater inflater;
    /**
     * Written by both getHeaderView and getHeaderId on every call and returned by the latter, so
     * it holds only the id for the last position asked about, not state for any row.
     */
    long header_id;
    String objectID;
    /**
     * Stored by reference, not copied, so every position lookup reads the caller's current
     * contents; the caller must call notifyDataSetChanged after changing it.
     */
    private List<Profile> profileList = null;
    /**
     * A separate list filled once in the constructor, so later changes to profileList do not reach
     * it.
     */
    private ArrayList<Profile> arraylist = null;
    /**
     * Called back after a delete to reload the list and the navigation drawer.
     */
    ProfileList profileListFragment;

    public ProfileAdapter( Context context, List<Profile> profileList, Activity activity, ProfileList profileListFragment ) {

        this.profileListFragment = profileListFragment;

        this.context = context;
        this.profileList = profileList;

        this.activity = activity;

        inflater = LayoutInflater.from( context );
        this.arraylist = new ArrayList<>();
        // Throws NullPointerException if profileList is null, so the constructor needs a non-null
        // list even when it is empty.
        this.arraylist.addAll( profileList );

    }

    @Override
    public int getCount() {

        // Follows the live list size, so the row count changes as soon as the caller's list
        // changes.
        return profileList.size();
    }

    @Override
    public Object getItem( int position ) {

        return profileList.get( position );
    }

    @Override
    public long getItemId( int position ) {

        // The position serves as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {

        TextView name;
        TextView surname;
        ImageView icon;

    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        if( view == null ) {

            holder = new ViewHolder();

            // Inflated with a null parent, so the layout_ attributes on the row's root element are
            // not applied.
            view = inflater.inflate( R.layout.row_contact, null );

            holder.name = view.findViewById( R.id.name );
            holder.surname = view.findViewById( R.id.surname );
            holder.icon = view.findViewById( R.id.icon );

            // Store the holder with the view.
            view.setTag( holder );
        }
        else {
            // A recycled row always carries a ViewHolder, because the tag is set only in the
            // branch above.
            holder = ( ViewHolder ) view.getTag();
        }

        holder.name.setText( profileList.get( position ).name );
        holder.surname.setText( profileList.get( position ).surname );


        // An empty path means there is no picture; a null profile_pic would throw
        // NullPointerException here rather than show the default.
        if (profileList.get( position ).profile_pic.equals( "" )) {
            Picasso.with(context).load(R.drawable.default_contact).into(holder.icon);
        } else {
            displayProPic( profileList.get( position ).profile_pic, holder.icon);
        }


        // Open the profile details on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent( context, ProfileDetail.class );

                // Every field goes as a separate string extra; the picture travels as its file
                // path under "profile_pic".
                intent.putExtra( "name", profileList.get( position ).name );
                intent.putExtra( "surname", profileList.get( position ).surname );
                intent.putExtra( "position", profileList.get( position ).position );
                intent.putExtra( "company", profileList.get( position ).company );
                intent.putExtra( "website", profileList.get( position ).website );
                intent.putExtra( "facebook", profileList.get( position ).facebook );
                intent.putExtra( "snapchat", profileList.get( position ).snapchat );
                intent.putExtra( "insta", profileList.get( position ).insta );
                intent.putExtra( "twitter", profileList.get( position ).twitter );
                intent.putExtra( "email", profileList.get( position ).email );
                intent.putExtra( "phone", profileList.get( position ).phone );
                intent.putExtra( "skype", profileList.get( position ).skype );
                intent.putExtra( "profile_pic", profileList.get( position ).profile_pic );
                intent.putExtra( "linkedIn", profileList.get( position ).linkedIn );
                intent.putExtra( "youtube", profileList.get( position ).youtube );


                context.startActivity(intent);
                // Called right after startActivity, so the slide-in animation applies to the
                // transition that was just started.
                activity.overridePendingTransition( R.anim.slide_in_from_right, R.anim.hold );

            }
        });

        view.setLongClickable( true );

        // The dialog is built when the long press happens, so its title comes from the row's name
        // at that moment.
        view.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick( View v ) {

                AlertDialog.Builder builder = new AlertDialog.Builder( context );
                builder.setTitle( profileList.get( position ).name );
                builder.setMessage( "Are you sure you want to delete this profile?" )
                        .setCancelable( false )
                        .setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {

                                // Matches a record only when all fifteen fields are equal, so a
                                // stored record that differs in any field is not found and nothing
                                // is deleted.
                                RealmResults<Profiles> results = MyApplication.realm.where(Profiles.class)
                                        .equalTo("name", profileList.get( position ).name )
                                        .equalTo("surname", profileList.get( position ).surname )
                                        .equalTo("position", profileList.get( position ).position )
                                        .equalTo("company", profileList.get( position ).company )
                                        .equalTo("website", profileList.get( position ).website )
                                        .equalTo("facebook", profileList.get( position ).facebook )
                                        .equalTo("snapchat", profileList.get( position ).snapchat )
                                        .equalTo("insta", profileList.get( position ).insta )
                                        .equalTo("twitter", profileList.get( position ).twitter )
                                        .equalTo("email", profileList.get( position ).email )
                                        .equalTo("phone", profileList.get( position ).phone )
                                        .equalTo("skype", profileList.get( position ).skype )
                                        .equalTo("profile_pic", profileList.get( position ).profile_pic )
                                        .equalTo("linkedIn", profileList.get( position ).linkedIn )
                                        .equalTo("youtube", profileList.get( position ).youtube )
                                        .findAll();

                                // Realm allows deletions only inside a write transaction, so the
                                // delete sits between begin and commit.
                                MyApplication.realm.beginTransaction();
                                // Deletes only the first match, so if two identical records exist,
                                // one remains; with no match, nothing is removed.
                                results.deleteFirstFromRealm();
                                MyApplication.realm.commitTransaction();


                                // Runs after the commit, so any reload the fragment does no longer
                                // sees the deleted record.
                                profileListFragment.refresh();

                                // Takes the first stored record in query order as the new active
                                // profile, whichever profile was deleted.
                                RealmResults<Profiles> selectedProfiles = MyApplication.realm.where( Profiles.class ).findAll();
                                if (selectedProfiles.size()>0){
                                    Profiles chosenProfile = selectedProfiles.get( 0 );

                                    MyApplication.name = chosenProfile.getName();
                                    MyApplication.surname = chosenProfile.getSurname();
                                    MyApplication.position = chosenProfile.getPosition();
                                    MyApplication.company = chosenProfile.getCompany();
                                    MyApplication.website = chosenProfile.getWebsite();
                                    MyApplication.facebook = chosenProfile.getFacebook();
                                    MyApplication.snapchat = chosenProfile.getSnapchat();
                                    MyApplication.insta = chosenProfile.getInsta();
                                    MyApplication.twitter = chosenProfile.getTwitter();
                                    MyApplication.email = chosenProfile.getEmail();
                                    MyApplication.phone = chosenProfile.getPhone();
                                    MyApplication.skype = chosenProfile.getSkype();
                                    MyApplication.profile_pic = chosenProfile.getProfile_pic();
                                    MyApplication.linkedIn = chosenProfile.getLinkedIn();
                                    MyApplication.youtube = chosenProfile.getYoutube();

                                    // The picture path is saved under the key "pro_pic", not
                                    // "profile_pic" as in the intent extras, so anything reading
                                    // it back must use "pro_pic".
                                    SharedPreferences.Editor editor = MyApplication.prefs.edit();

                                    editor.putString( "name", MyApplication.name );
                                    editor.putString( "surname", MyApplication.surname );
                                    editor.putString( "position", MyApplication.position );
                                    editor.putString( "company", MyApplication.company );
                                    editor.putString( "website", MyApplication.website );

                                    editor.putString( "facebook", MyApplication.facebook );
                                    editor.putString( "snapchat", MyApplication.snapchat );
                                    editor.putString( "insta", MyApplication.insta );
                                    editor.putString( "twitter", MyApplication.twitter );
                                    editor.putString( "email", MyApplication.email );
                                    editor.putString( "phone", MyApplication.phone );
                                    editor.putString( "skype", MyApplication.skype );
                                    editor.putString( "pro_pic", MyApplication.profile_pic );
                                    editor.putString( "linkedIn", MyApplication.linkedIn );
                                    editor.putString( "youtube", MyApplication.youtube );
                                    // commit writes synchronously on the calling thread, and its
                                    // success result is not checked.
                                    editor.commit();

                                } else {

                                    // With no profiles left, every field is reset to an empty
                                    // string rather than null, so later equals checks on these
                                    // fields do not meet null.
                                    MyApplication.name = "";
                                    MyApplication.surname = "";
                                    MyApplication.position = "";
                                    MyApplication.company = "";
                                    MyApplication.website = "";
                                    MyApplication.facebook = "";
                                    MyApplication.snapchat = "";
                                    MyApplication.insta = "";
                                    MyApplication.twitter = "";
                                    MyApplication.email = "";
                                    MyApplication.phone = "";
                                    MyApplication.skype = "";
                                    MyApplication.profile_pic = "";
                                    MyApplication.linkedIn = "";
                                    MyApplication.youtube = "";

                                    SharedPreferences.Editor editor = MyApplication.prefs.edit();

                                    editor.putString( "name", MyApplication.name );
                                    editor.putString( "surname", MyApplication.surname );
                                    editor.putString( "position", MyApplication.position );
                                    editor.putString( "company", MyApplication.company );
                                    editor.putString( "website", MyApplication.website );

                                    editor.putString( "facebook", MyApplication.facebook );
                                    editor.putString( "snapchat", MyApplication.snapchat );
                                    editor.putString( "insta", MyApplication.insta );
                                    editor.putString( "twitter", MyApplication.twitter );
                                    editor.putString( "email", MyApplication.email );
                                    editor.putString( "phone", MyApplication.phone );
                                    editor.putString( "skype", MyApplication.skype );
                                    editor.putString( "pro_pic", MyApplication.profile_pic );
                                    editor.putString( "linkedIn", MyApplication.linkedIn );
                                    editor.putString( "youtube", MyApplication.youtube );
                                    editor.commit();

                                }
                                //Refresh DrawerList here with fragment.
                                profileListFragment.updateProfileImageAndNameOnNavDrawer();

                            }
                        } )

                        .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick( final DialogInterface dialog, final int id ) {
                                // Cancelling only closes the dialog; nothing in the database or
                                // the preferences changes.
                                dialog.cancel();
                            }
                        } );
                final AlertDialog alert = builder.create();
                alert.show();
                // Runs after show, so the back key can dismiss the dialog even though the builder
                // set it not cancelable.
                alert.setCancelable( true );

                // Consume the long click so the regular click does not open the details too
                return true;

            }
        } );

        return view;
    }

    /**
     * Caches the header's title view in the same way ViewHolder does for rows.
     */
    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {

        HeaderViewHolder holder;
        if( view == null ) {

            holder = new HeaderViewHolder();
            // Inflated with the parent but not attached, so the root's layout parameters are kept
            // for a header row.
            view = inflater.inflate( R.layout.row_header, viewGroup, false);

            holder.text = (TextView) view.findViewById( R.id.title );
            view.setTag( holder );
        }
        else {
            holder = ( HeaderViewHolder ) view.getTag();
        }

        //header_id is derived from the first letter of the name
        header_id = getCustomID( profileList.get( position ).name.substring( 0, 1 ) );

        //The header shows that letter
        String name = profileList.get( position ).name.substring( 0, 1 );
        // Shows the letter as stored, so "bob" and "Bill" share id 2 but their headers read "b"
        // and "B", depending on which row the header is drawn for.
        holder.text.setText( name );

        return view;
    }

    @Override
    public long getHeaderId(int position) {

        // substring(0, 1) throws StringIndexOutOfBoundsException for an empty name, and a null
        // name throws NullPointerException, so each profile needs a name of at least one
        // character.
        header_id = getCustomID( profileList.get( position ).name.substring( 0, 1 ) );

        return header_id;
    }

    /**
     * Maps the first letter, case-insensitively, to 1 through 26: "b" or "B" gives 2. Any other
     * character, such as a digit or an accented letter, gives 0, so those rows don't share the
     * header of "a".
     */
    public long getCustomID(String letter) {
        // toLowerCase uses the default locale: under a Turkish locale, "I" becomes dotless "ı",
        // misses the "i" case and falls to 0. A null letter throws NullPointerException.
        switch (letter.toLowerCase()) {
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
                return  10;
            case "k":
                return  11;
            case "l":
                return  12;
            case "m":
                return  13;
            case "n":
                return  14;
            case "o":
                return  15;
            case "p":
                return  16;
            case "q":
                return  17;
            case "r":
                return  18;
            case "s":
                return  19;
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
            default:
                // All non-letter first characters share id 0, so rows starting with different
                // digits or symbols fall under one id.
                return 0;
        }
    }

    /**
     * Shows the image at filename as a centred square, scaled down and rotated upright. A path
     * that doesn't decode (a deleted or broken file) shows the bundled default instead.
     */
    public void displayProPic(String filename, ImageView imageView) {

        // The first decode is full-size and is used only to read the dimensions; larger files are
        // decoded a second time below.
        Bitmap bitmap = BitmapFactory.decodeFile( filename );
        // BitmapFactory returns null rather than throwing for a missing or undecodable file, which
        // is how this case is detected.
        if (bitmap == null) {
            Picasso.with(context).load(R.drawable.default_contact).into(imageView);
            return;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Log.d( "PHOTO", "height: " + h + " width: " + w );

        // Picks a sampling factor from the larger side, for example 3000x2000 goes to the last
        // branch with factor 2 and decodes to about 1500x1000; images with neither side over 1280
        // keep the first decode.
        if (h > 6000 || w > 6000 ) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The factor divides each side, so the pixel count falls by about its square.
            options.inSampleSize = 6;
            bitmap = BitmapFactory.decodeFile( filename , options );

        } else if (h > 4000 || w > 4000) {

            BitmapFactory.Options options = new BitmapFactory.Options();


            options.inSampleSize = 3;
            bitmap = BitmapFactory.decodeFile( filename , options );


        } else if (h > 1280 || w > 1280) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;

            bitmap = BitmapFactory.decodeFile( filename, options);

        }

        // The orientation tag is read from the same file, because the decoded bitmap is stored
        // unrotated.
        ExifInterface ei;

        try {
            ei = new ExifInterface(filename);

            // A file without the tag counts as normal, which maps to 0 degrees.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotation values give a non-zero angle; mirrored orientations give 0,
            // so such images are shown as decoded.
            int degrees=exifToDegrees(orientation);
            Matrix matrix = new Matrix();

            if (orientation != 0){
                matrix.preRotate(degrees);

            }

            // Rotation by 90 or 270 swaps the sides: a 1500x1000 bitmap tagged ROTATE_90 becomes
            // 1000x1500. The true argument filters pixels during the transform.
            Bitmap rotatedBitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
            Bitmap croppedImage = null;

            // Crop the centre square of the rotated image
            if (rotatedBitmap.getWidth() >= rotatedBitmap.getHeight()){

                // Landscape or square: the square has the height as its side and is shifted right
                // by half the difference, so 1500x1000 gives x = 750 - 500 = 250 and a 1000x1000
                // crop.
                croppedImage = Bitmap.createBitmap( rotatedBitmap,
                        rotatedBitmap.getWidth()/2 - rotatedBitmap.getHeight()/2,
                        0,
                        rotatedBitmap.getHeight(),
                        rotatedBitmap.getHeight() );

            }else{

                // Portrait: the side is the width, shifted down, so 1000x1500 gives y = 750 - 500
                // = 250.
                croppedImage = Bitmap.createBitmap( rotatedBitmap,
                        0,
                        rotatedBitmap.getHeight()/2 - rotatedBitmap.getWidth()/2,
                        rotatedBitmap.getWidth(),
                        rotatedBitmap.getWidth() );

            }

            imageView.setImageBitmap( croppedImage );

        } catch (IOException ioe) {
            // On a read failure only a log line is written and the view is left unchanged, so a
            // recycled row can keep the previous profile's picture.
            Log.d("IOException", ioe.getMessage());
        }
    }

    /**
     * Turns the EXIF orientation constant into clockwise degrees for Matrix.preRotate; any value
     * other than the three rotations gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


}
