/*
 * Robolectric tests of the About page and the ContactUs screen it leads to. The about item in the
 * drawer and the same item in the navigation menu must each show About with its title in the
 * action bar. ContactUs either mails the typed message or marks an empty message as an error.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.rallelix.about.About;
import com.rallelix.about.ContactUs;
import com.rallelix.follow.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Reaches ContactUs by clicking through, as a user does, and checks About after each of the
     * two routes. Returns the ContactUs activity that the contact_us click started.
     */
    private static ContactUs openContactUs() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.about).performClick();
        assertTrue(page(activity) instanceof About);
        assertEquals(activity.getString(R.string.about), activity.getSupportActionBar().getTitle());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        assertTrue(page(activity) instanceof About);
        page(activity).getView().findViewById(R.id.contact_us).performClick();
        return follow(activity, ContactUs.class);
    }

    @Test
    public void contactUsMailsTheWrittenMessageAndUpCloses() {
        ContactUs screen = openContactUs();
        ((EditText) screen.findViewById(R.id.message)).setText("Love the app");
        screen.findViewById(R.id.send).performClick();
        // The started activity is a chooser, so the mail is read from its EXTRA_INTENT:
        // ACTION_SENDTO to a mailto address, with the typed text as EXTRA_TEXT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + screen.getString(R.string.contact_us_email), mail.getDataString());
        assertEquals("Love the app", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Up (android.R.id.home) must finish the screen, just as Back does in the next test.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactUsRefusesAnEmptyMessage() {
        ContactUs screen = openContactUs();
        screen.findViewById(R.id.send).performClick();
        assertEquals(screen.getString(R.string.error_field_required),
                ((EditText) screen.findViewById(R.id.message)).getError());
        // With an empty message the only result is the error on the field, and no activity is
        // started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
