/*
 * Robolectric tests of the navigation drawer: switching the active profile in a single-choice
 * dialog, adding a profile from the header, picking a profile picture, and choosing the app
 * language. Profiles are seeded in Realm. The active profile is set through MyApplication's static
 * name, surname and company fields, and the dialog's checked row and the picture code rely on
 * these. The picture test serves its own rotated JPEG through the nested Gallery content provider.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;
import com.rallelix.settings.ProfileDetail;
import com.rallelix.settings.ProfileList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The header name view shows name and surname joined by a space, for example "Amy A".
     */
    private static String headerName(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void switchListsProfilesWithTheActiveOneCheckedAndPicksAnother() {
        storeProfile("Amy", "A", "Acme");
        storeProfile("Bob", "B", "Bolt");
        // Setting the static fields to Bob's makes Bob the active profile. The dialog must then
        // list Amy at row 0 and check row 1.
        MyApplication.name = "Bob";
        MyApplication.surname = "B";
        MyApplication.company = "Bolt";
        MainActivity activity = startMain();

        activity.findViewById(R.id.switch_profile).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("Amy A", dialog.getListView().getItemAtPosition(0).toString());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());

        // Picking Amy copies her into the MyApplication fields and prefs (company Acme) and
        // updates the header at once.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("Amy", MyApplication.name);
        assertEquals("Acme", MyApplication.prefs.getString("company", null));
        assertEquals("Amy A", headerName(activity));
    }

    @Test
    public void addFromTheDrawerShowsTheNewProfileInTheHeader() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.add_profile).performClick();
        ProfileDetail form = follow(main.get(), ProfileDetail.class);
        // The form learns through the "from" extra that it was opened from MainActivity.
        assertEquals("MainActivity", form.getIntent().getStringExtra("from"));
        ((EditText) form.findViewById(R.id.name)).setText("Cleo");
        ((EditText) form.findViewById(R.id.surname)).setText("C");
        form.findViewById(R.id.save).performClick();

        // Going through pause and resume is what makes the header show the new "Cleo C".
        main.pause().resume();
        assertEquals("Cleo C", headerName(main.get()));
    }

    /** A gallery pick: a content URI whose DATA column names a 1600x1200 JPEG turned 90 degrees. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureShowsSquareAndUprightAndIsStored() throws Exception {
        storeProfile("Amy", "A", "Acme");
        MyApplication.name = "Amy";
        MyApplication.surname = "A";
        MyApplication.company = "Acme";
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A 1600x1200 image with the top 600 rows red and the bottom 600 blue (the clipRect limits
        // the blue fill). EXIF orientation ROTATE_90 is then written into the file, so the image
        // only looks upright if that tag is applied.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 600, 1600, 1200);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Robolectric.setupContentProvider(Gallery.class, "com.rallelix.test.gallery");
        Gallery.path = jpeg.getPath();

        MainActivity activity = startMain();
        activity.findViewById(R.id.pro_pic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Returns RESULT_OK to the pick request with the content URI as the result data.
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.rallelix.test.gallery/1")));
        idle(0);

        // The picture must come out 600x600. Turning 1600x1200 by 90 degrees clockwise moves the
        // red top to the right and the blue bottom to the left. At mid height (y 300), x 590 is
        // red and x 10 is blue.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.pro_pic)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(600, shown.getHeight());
        assertTrue(Color.red(shown.getPixel(590, 300)) > 200 && Color.blue(shown.getPixel(590, 300)) < 60);
        assertTrue(Color.blue(shown.getPixel(10, 300)) > 200 && Color.red(shown.getPixel(10, 300)) < 60);
        // The file path is stored in three places: MyApplication.profile_pic, the pro_pic pref and
        // the active Realm Profiles row.
        assertEquals(jpeg.getPath(), MyApplication.profile_pic);
        assertEquals(jpeg.getPath(), MyApplication.prefs.getString("pro_pic", null));
        assertEquals(jpeg.getPath(), MyApplication.realm.where(com.rallelix.database.Profiles.class)
                .findFirst().getProfile_pic());

        // The My Profiles list shows the same picture as its icon, also 600 wide.
        activity.findViewById(R.id.myprofiles).performClick();
        StickyListHeadersListView list = page(activity).getView().findViewById(R.id.list);
        ImageView icon = list.getAdapter().getView(0, null, list.getWrappedList()).findViewById(R.id.icon);
        assertEquals(600, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // Once the active fields match no stored profile (as after Settings), a pick is kept for the header.
        MyApplication.company = "Acme Ltd";
        // A separate copy gives the second pick its own path. The asserts can then tell the pref
        // (now second.jpg) from the Realm profile, which keeps photo.jpg.
        File second = new File(jpeg.getParent(), "second.jpg");
        Files.copy(jpeg.toPath(), second.toPath());
        Gallery.path = second.getPath();
        activity.findViewById(R.id.pro_pic).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://com.rallelix.test.gallery/2")));
        idle(0);
        assertEquals(second.getPath(), MyApplication.prefs.getString("pro_pic", null));
        assertEquals(jpeg.getPath(), MyApplication.realm.where(com.rallelix.database.Profiles.class)
                .findFirst().getProfile_pic());
    }

    /**
     * A minimal gallery: any query, whatever its URI, projection or selection, returns one row
     * with a single DATA column holding the static path. Writes change nothing. The path is static
     * so the test can set it before each pick.
     */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void languagePickShowsTheAppInThatLanguageNowAndNextStart() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.languages).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Five languages are offered, with Español at index 4.
        assertEquals(5, dialog.getListView().getCount());
        assertEquals("Español", dialog.getListView().getItemAtPosition(4).toString());

        // Picking Spanish rebuilds the activity, which is read again through the controller. It is
        // saved as "es" under LANG in the default prefs and as index 4 under langauage_position. A
        // later startMain still shows "Contactos", so the choice lasts to the next start.
        shadowOf(dialog).clickOnItem(4);
        idle(0);
        MainActivity recreated = main.get();
        assertEquals("Contactos", recreated.getSupportActionBar().getTitle());
        assertEquals("Enviar datos", ((TextView) ((android.view.ViewGroup) recreated.findViewById(R.id.send_deets)).getChildAt(0)).getText().toString());
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(recreated).getString("LANG", null));
        assertEquals(4, MyApplication.prefs.getInt("langauage_position", 0));
        assertEquals("Contactos", startMain().getSupportActionBar().getTitle());
    }
}
