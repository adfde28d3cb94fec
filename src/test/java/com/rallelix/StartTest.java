package com.rallelix;

import static org.junit.Assert.*;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.rallelix.contacts.ContactsList;
import com.rallelix.follow.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsDrawerOverContacts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsList);
        assertEquals(" ", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}
