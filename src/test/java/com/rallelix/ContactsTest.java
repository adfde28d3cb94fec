/*
 * Robolectric tests of the contacts features: the A-to-Z list under sticky letter headers, its
 * empty message and pull to refresh, long-press delete, the ContactDetails screen filled from
 * intent extras, and the share link that carries a contact from one phone to another. Tests seed
 * contacts into the Realm store held by MyApplication, start MainActivity, and then check the list
 * adapter, the started intents and the number of stored rows. The link tests open MainActivity
 * with an ACTION_VIEW intent. Each readable link must store exactly one contact, and a link that
 * can't be read must store none.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.rallelix.contacts.ContactDetails;
import com.rallelix.contacts.ContactsList;
import com.rallelix.database.Contacts;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;
import com.rallelix.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The list is looked up inside the current page's view, so it can only be found while a
     * contacts page is shown.
     */
    private static StickyListHeadersListView list(MainActivity activity) {
        return page(activity).getView().findViewById(R.id.list);
    }

    /**
     * Builds the row from the adapter rather than from the laid-out list, with the wrapped
     * ListView as the parent. Position 0 is the first contact after sorting.
     */
    private static View row(MainActivity activity, int position) {
        StickyListHeadersListView list = list(activity);
        return list.getAdapter().getView(position, null, list.getWrappedList());
    }

    /**
     * setup() runs create, start and resume, so the details views are filled before a test reads
     * them.
     */
    private static ContactDetails openDetails(Intent extras) {
        return Robolectric.buildActivity(ContactDetails.class, extras).setup().get();
    }

    /**
     * The nine keys set to "" are blank fields. That leaves name Ana, position Engineer, company
     * Foo, facebook ana.fb and phone 15551234567 filled. Tests change a single field by calling
     * putExtra again, which replaces the earlier value.
     */
    private static Intent contactExtras() {
        Intent intent = new Intent();
        for (String key : new String[]{"surname", "snapchat", "insta", "twitter", "email", "website", "skype",
                "linkedIn", "youtube"}) {
            intent.putExtra(key, "");
        }
        return intent.putExtra("name", "Ana").putExtra("position", "Engineer").putExtra("company", "Foo")
                .putExtra("facebook", "ana.fb").putExtra("phone", "15551234567");
    }

    private static long storedCount() {
        return MyApplication.realm.where(Contacts.class).findAll().size();
    }

    @Test
    public void listShowsContactsAToZUnderLetterHeaders() {
        // Stored out of order and with a lowercase "carl", so the order must ignore case: Bea,
        // Bob, carl. Bea and Bob share one header id even though their second arguments differ (A
        // and B). carl's header reads "c", so grouping follows the name's first letter.
        storeContact("carl", "C", "");
        storeContact("Bob", "B", "");
        storeContact("Bea", "A", "");
        MainActivity activity = startMain();
        StickyListHeadersListView list = list(activity);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bea", ((TextView) row(activity, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Bob", ((TextView) row(activity, 1).findViewById(R.id.name)).getText().toString());
        assertEquals("carl", ((TextView) row(activity, 2).findViewById(R.id.name)).getText().toString());
        assertEquals(list.getAdapter().getHeaderId(0), list.getAdapter().getHeaderId(1));
        assertNotEquals(list.getAdapter().getHeaderId(1), list.getAdapter().getHeaderId(2));
        TextView header = (TextView) list.getAdapter().getHeaderView(2, null, list.getWrappedList());
        assertEquals("c", header.getText().toString());
    }

    @Test
    public void emptyListShowsItsMessageAndPullToRefreshShowsNewContacts() throws Exception {
        MainActivity activity = startMain();
        View page = page(activity).getView();
        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals(activity.getString(R.string.no_contacts_yet),
                ((TextView) page.findViewById(R.id.feedback_message)).getText().toString());

        storeContact("Dan", "D", "");
        SwipeRefreshLayout refresher = page.findViewById(R.id.refresher);
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field by
        // reflection, so onRefresh can be called directly. Afterwards the list must have reloaded
        // the new contact, be visible with one row, and have its spinner stopped.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();

        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertFalse(refresher.isRefreshing());
    }

    @Test
    public void tapOpensDetailsWithFilledFieldsAndEmptyOnesHidden() {
        // Only the name and phone are filled. The surname row, the facebook row with its divider,
        // and the position row must all be hidden.
        storeContact("Ana", "", "15551234567");
        MainActivity activity = startMain();
        row(activity, 0).performClick();
        ContactDetails details = follow(activity, ContactDetails.class);

        assertEquals("Ana", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.surname).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.phone).getVisibility());
        assertEquals("15551234567", ((TextView) details.findViewById(R.id.phone_text)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.fb_divider).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.position).getVisibility());
    }

    @Test
    public void positionLineReadsPositionAtAboveCompany() {
        // When a company is present, the position line reads "Engineer at" with the company on its
        // own line. With company "" it is just "Engineer".
        ContactDetails details = openDetails(contactExtras());
        assertEquals("Engineer at", ((TextView) details.findViewById(R.id.position)).getText().toString());
        assertEquals("Foo", ((TextView) details.findViewById(R.id.company)).getText().toString());

        details = openDetails(contactExtras().putExtra("company", ""));
        assertEquals("Engineer", ((TextView) details.findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void rowsOpenTheirSitesAndMail() {
        Intent extras = contactExtras().putExtra("twitter", "ana_t").putExtra("insta", "ana_i")
                .putExtra("website", "ana.example").putExtra("snapchat", "ana_s").putExtra("email", "ana@example.com");
        ContactDetails details = openDetails(extras);
        String[][] rows = {
                {"facebook", "http://www.facebook.com/ana.fb"},
                {"twitter", "http://www.twitter.com/ana_t"},
                {"insta", "http://www.instagram.com/_u/ana_i"},
                {"website", "http://ana.example"},
                {"snapchat", "http://www.snapchat.com/add/ana_s"}};
        for (String[] row : rows) {
            details.findViewById(details.getResources().getIdentifier(row[0], "id", "com.rallelix")).performClick();
            Intent opened = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(row[1], opened.getDataString());
        }
        // Email opens a chooser around ACTION_SEND, with the address in EXTRA_EMAIL as a
        // one-element array.
        details.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ana@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void phoneAsksForCallPermissionThenCalls() {
        // Without CALL_PHONE granted, tapping the phone row starts something other than a call and
        // requests that permission.
        ContactDetails details = openDetails(contactExtras());
        details.findViewById(R.id.phone).performClick();
        assertNotEquals(Intent.ACTION_CALL, shadowOf(details).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(details).getLastRequestedPermission().requestedPermissions);

        // After the grant, the result is delivered with grant code 0 (PERMISSION_GRANTED), and
        // only then is the call placed. The number 15551234567 is dialed as tel:+15551234567,
        // gaining a leading plus.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(shadowOf(details).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15551234567", call.getDataString());
    }

    @Test
    public void saveOpensTheInsertContactScreen() {
        ContactDetails details = openDetails(contactExtras().putExtra("surname", "Lee").putExtra("email", "a@b.c"));
        // Save fills the system insert-contact screen. NAME joins name and surname with a space,
        // so "Ana" and "Lee" give "Ana Lee".
        details.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Ana Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("a@b.c", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("15551234567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** Share, then open the shared link on MainActivity at start and while it runs. */
    @Test
    public void sharedLinkStoresTheContactWhenOpened() {
        // The surname holds '&' and spaces, which would break up a plain query string. The link
        // must still carry it whole, as the stored contact shows further down.
        ContactDetails details = openDetails(contactExtras().putExtra("surname", "Lee & Co"));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Hey! Here are Ana Lee & Co's Deets."));
        Matcher link = Pattern.compile("https://com\\.rallelix/contact\\?\\S+").matcher(text);
        assertTrue(link.find());
        assertFalse(link.group().contains("Ana"));

        // resolveActivity proves that a link of this form is routed to MainActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view).setup();
        idle(300);
        assertEquals(1, storedCount());
        Contacts stored = MyApplication.realm.where(Contacts.class).findFirst();
        assertEquals("Lee & Co", stored.getSurname());
        assertEquals("ana.fb", stored.getFacebook());
        // Opening the link leaves the contacts list as the page and also starts ContactDetails for
        // the stored contact.
        assertTrue(page(main.get()) instanceof ContactsList);
        ContactDetails opened = follow(main.get(), ContactDetails.class);
        assertEquals("Engineer at", ((TextView) opened.findViewById(R.id.position)).getText().toString());

        // The same link delivered again to the running activity stores a second copy. The count
        // becomes 2 and the list shows two rows, so duplicates are not merged.
        main.newIntent(view);
        idle(300);
        assertEquals(2, storedCount());
        assertEquals(2, list(main.get()).getAdapter().getCount());
        assertNotNull(follow(main.get(), ContactDetails.class));
    }

    /** A cold start with a saved language recreates MainActivity, as a rotation does later. */
    @Test
    public void linkStoresOneContactWhenMainActivityIsCreatedAgain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LANG", "es").commit();
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse(MyApplication.shareLinkUrlPrefix + AESUtils.encrypt("name=Ngozi&surname=Eze")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view).setup();
        idle(300);
        // The saved "es" language is in effect from the start: the title reads "Contactos".
        assertEquals("Contactos", main.get().getSupportActionBar().getTitle());
        assertEquals(1, storedCount());
        assertTrue(started(main.get(), ContactDetails.class));

        // After recreate, the activity still holds the same intent, yet the count stays 1 and no
        // second ContactDetails is started. The link is acted on only once.
        main.recreate();
        idle(300);
        assertEquals(1, storedCount());
        assertFalse(started(main.get(), ContactDetails.class));
    }

    @Test
    public void unreadableLinkStoresNothing() throws Exception {
        String good = AESUtils.encrypt("name=Ana&surname=Lee");
        assertEquals("name=Ana&surname=Lee", AESUtils.decrypt(good));
        char last = good.charAt(good.length() - 1);
        // Changes only the last character of a valid encrypted query. Picking 'B' when that
        // character is 'A', and 'A' otherwise, guarantees the text really changes.
        String garbled = good.substring(0, good.length() - 1) + (last == 'A' ? 'B' : 'A');

        // Three bad queries: damaged ciphertext, the same fields unencrypted, and text that is not
        // ciphertext at all. For each one the count must stay 0 and no details screen may open.
        for (String query : new String[]{garbled, "name=Ana&surname=Lee", "zzzz"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.shareLinkUrlPrefix + query));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
            idle(300);
            assertEquals(0, storedCount());
            assertFalse(started(main, ContactDetails.class));
        }
    }

    @Test
    public void longPressAsksAndYesDeletesCancelKeeps() {
        storeContact("Ana", "A", "");
        storeContact("Ben", "B", "");
        MainActivity activity = startMain();

        // performLongClick returns true only if a long-click listener handled it. The negative
        // button keeps both contacts. The positive button deletes the row at position 0 (Ana),
        // leaving Ben in Realm and one row in the adapter, and opens no details.
        assertTrue(row(activity, 0).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(2, storedCount());

        row(activity, 0).performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, storedCount());
        assertEquals("Ben", MyApplication.realm.where(Contacts.class).findFirst().getName());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertFalse(started(activity, ContactDetails.class));
    }
}
