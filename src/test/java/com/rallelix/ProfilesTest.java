/*
 * Drives the profile screens through Robolectric. Each test opens the my-profiles page from
 * MainActivity, reads its rows through the list adapter and follows the ProfileDetail form the
 * page starts. It then checks MyApplication.realm, the MyApplication fields and
 * MyApplication.prefs. Records are written with Screens.storeProfile; if the page is already open,
 * refresh or a pause and resume brings them onto it. The helpers below wrap the repeated steps:
 * opening the page, reading a row, typing into a form box and answering the delete dialog.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallelix.database.Profiles;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;
import com.rallelix.settings.ProfileDetail;
import com.rallelix.settings.ProfileList;
import com.rallelix.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Returns the fragment that fills content_frame after the click. page() runs due main-looper
     * tasks before looking, so a fragment change posted by the click is in place; a different
     * fragment there gives a ClassCastException.
     */
    private static ProfileList openMyProfiles(MainActivity activity) {
        activity.findViewById(R.id.myprofiles).performClick();
        return (ProfileList) page(activity);
    }

    private static StickyListHeadersListView list(ProfileList page) {
        return page.getView().findViewById(R.id.list);
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so its text can be read even
     * when the list is not laid out. The parent handed over is the inner wrapped ListView.
     */
    private static String rowName(ProfileList page, int position) {
        StickyListHeadersListView list = list(page);
        View row = list.getAdapter().getView(position, null, list.getWrappedList());
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static void type(ProfileDetail form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Finds the first stored profile with exactly this name; the delete test expects null once it
     * is gone.
     */
    private static Profiles stored(String name) {
        return MyApplication.realm.where(Profiles.class).equalTo("name", name).findFirst();
    }

    /**
     * Long-clicking the row view opens the confirmation dialog. button is one of the
     * DialogInterface BUTTON_ constants, and idle(0) lets work posted by the answer run before the
     * caller checks the store or the page.
     */
    private static void confirmDelete(ProfileList page, int position, int button) {
        StickyListHeadersListView list = list(page);
        list.getAdapter().getView(position, null, list.getWrappedList()).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myProfilesListsAToZOrSaysNoneAndAddOpensTheForm() {
        MainActivity activity = startMain();
        ProfileList page = openMyProfiles(activity);
        // With no profiles stored, the list is hidden and the feedback message shows
        // no_profiles_yet instead.
        assertEquals(View.GONE, list(page).getVisibility());
        assertEquals(activity.getString(R.string.no_profiles_yet),
                ((TextView) page.getView().findViewById(R.id.feedback_message)).getText().toString());
        assertEquals(activity.getString(R.string.my_profiles), activity.getSupportActionBar().getTitle());

        // zed's picture path names a file that is never created in the cache directory, so the
        // page must still draw a row whose image is missing.
        Profiles zed = storeProfile("zed", "Z", "");
        MyApplication.realm.beginTransaction();
        zed.setProfile_pic(new File(activity.getCacheDir(), "deleted.jpg").getPath());
        MyApplication.realm.commitTransaction();
        // zed is stored first, so Amy coming out at position 0 shows the rows follow the names,
        // not the order of storing.
        storeProfile("Amy", "A", "");
        page.refresh();
        assertEquals("Amy", rowName(page, 0));
        assertEquals("zed", rowName(page, 1));
        // Different header ids mean A and Z fall under separate sticky headers.
        assertNotEquals(list(page).getAdapter().getHeaderId(0), list(page).getAdapter().getHeaderId(1));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        // The add item starts ProfileDetail without a name extra.
        assertFalse(follow(activity, ProfileDetail.class).getIntent().hasExtra("name"));
    }

    @Test
    public void newProfileNeedsANameAndBecomesTheActiveOne() {
        // A controller is kept, unlike startMain, so the activity can be paused and resumed later;
        // no storage permission is granted here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ProfileList page = openMyProfiles(main.get());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        ProfileDetail form = follow(main.get(), ProfileDetail.class);

        // Saving with an empty name puts the required-field error on the name box and stores
        // nothing.
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.name)).getError());
        assertEquals(0, MyApplication.realm.where(Profiles.class).findAll().size());

        type(form, R.id.name, "Bob");
        // The @ typed here is gone from the stored value, from the active one and from the
        // preferences.
        type(form, R.id.twitter, "@bob");
        form.findViewById(R.id.save).performClick();
        // A successful save finishes the form and makes the new profile the active one.
        assertTrue(form.isFinishing());
        assertEquals("bob", stored("Bob").getTwitter());
        assertEquals("Bob", MyApplication.name);
        assertEquals("bob", MyApplication.prefs.getString("twitter", null));

        // The resume brings Bob onto the list and into the header. The header joins name and
        // surname with a space, and no surname was typed, hence "Bob ".
        main.pause().resume();
        assertEquals("Bob", rowName(page, 0));
        assertEquals("Bob ", ((TextView) main.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void editingAProfileUpdatesTheStoredAndActiveOne() {
        storeProfile("Amy", "A", "Acme");
        storeProfile("Bob", "B", "Bolt");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ProfileList page = openMyProfiles(main.get());
        StickyListHeadersListView list = list(page);
        // Position 1 is Bob, since the rows follow the names.
        list.getAdapter().getView(1, null, list.getWrappedList()).performClick();
        ProfileDetail form = follow(main.get(), ProfileDetail.class);
        assertEquals("Bolt", ((EditText) form.findViewById(R.id.company)).getText().toString());

        type(form, R.id.company, "Bolt Ltd");
        form.findViewById(R.id.save).performClick();
        // Save is clicked a second time and a second of looper time passes. The checks below show
        // only Bob's record changed and the list still has two rows afterwards.
        form.findViewById(R.id.save).performClick();
        idle(1000);
        assertEquals("Bolt Ltd", stored("Bob").getCompany());
        assertEquals("Acme", stored("Amy").getCompany());
        assertEquals("Bolt Ltd", MyApplication.company);
        assertEquals("Bolt Ltd", MyApplication.prefs.getString("company", null));
        assertTrue(form.isFinishing());

        main.pause().resume();
        assertEquals(2, list(page).getAdapter().getCount());
    }

    @Test
    public void deletingProfilesMovesTheActiveOneOnThenClearsIt() {
        storeProfile("Amy", "A", "Acme");
        storeProfile("Bob", "B", "Bolt");
        // Amy is made active by setting the field directly; the preferences are not touched.
        MyApplication.name = "Amy";
        ProfileList page = openMyProfiles(startMain());

        // Answering no keeps the record.
        confirmDelete(page, 0, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(stored("Amy"));

        // Deleting the active profile makes the remaining one, Bob, active and writes his company
        // to the preferences.
        confirmDelete(page, 0, DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("Amy"));
        assertEquals("Bob", MyApplication.name);
        assertEquals("Bolt", MyApplication.prefs.getString("company", null));
        assertEquals(1, list(page).getAdapter().getCount());

        // Deleting the last profile empties the active name and company to "" rather than null,
        // and the page falls back to the no-profiles message.
        confirmDelete(page, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", MyApplication.name);
        assertEquals("", MyApplication.company);
        assertEquals("", MyApplication.prefs.getString("name", null));
        assertEquals(page.getString(R.string.no_profiles_yet),
                ((TextView) page.getView().findViewById(R.id.feedback_message)).getText().toString());
    }

    @Test
    public void settingsPageLoadsRefusesEmptyNameAndSaves() {
        // The Settings page fills its boxes from these MyApplication fields.
        MyApplication.name = "Amy";
        MyApplication.twitter = "amy_t";
        MainActivity activity = startMain();
        activity.loadFragment(Settings.newInstance(5), "Settings");
        View page = page(activity).getView();
        EditText name = page.findViewById(R.id.name);
        assertEquals("Amy", name.getText().toString());
        assertEquals("amy_t", ((EditText) page.findViewById(R.id.twitter)).getText().toString());

        // An empty name is refused with the required error, and the active name stays "Amy".
        name.setText("");
        page.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.error_field_required), name.getError());
        assertEquals("Amy", MyApplication.name);

        name.setText("Ann");
        page.findViewById(R.id.save).performClick();
        // Runs the work the save posted, so the preferences and the snackbar can be read; twitter
        // keeps amy_t because its box was left as loaded.
        idle(0);
        assertEquals("Ann", MyApplication.prefs.getString("name", null));
        assertEquals("amy_t", MyApplication.prefs.getString("twitter", null));
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Saved!", snackbar.getText().toString());
    }
}
