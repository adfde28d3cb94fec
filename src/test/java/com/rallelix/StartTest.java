/*
 * Start-up checks on MainActivity. With an empty store, the drawer is open over the contacts list
 * and the header shows a blank name with the default picture. A language saved under LANG in the
 * default preferences is applied before the title is set.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelix.contacts.ContactsList;
import com.rallelix.follow.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheDrawerOverContacts() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(page(activity) instanceof ContactsList);
        // With no active profile, name and surname around the joining space leave a single space.
        assertEquals(" ", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        ImageView picture = activity.findViewById(R.id.pro_pic);
        assertEquals(R.drawable.default_profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        // commit writes synchronously, so the value is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("LANG", "ru").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // The title comes from the ru resources.
        assertEquals("Контакты", main.get().getSupportActionBar().getTitle());
    }
}
