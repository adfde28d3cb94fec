/*
 * Shared steps for the Robolectric tests. idle advances the paused main looper, and page calls it
 * before reading content_frame so that posted fragment changes are in place. follow and started
 * read the intents an activity asked for from its shadow. storeContact and storeProfile each write
 * one record to MyApplication.realm inside a single transaction.
 */
package com.rallelix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.rallelix.database.Contacts;
import com.rallelix.database.Profiles;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helpers: run the main looper, follow started activities, store records as the app does. */
final class Screens {

    /**
     * Runs main-looper tasks due within millis of fake time; 0 runs only those already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher screen; the storage permission it asks for is already granted. */
    static MainActivity startMain() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Gives whatever fragment fills content_frame, or null if none; callers cast it.
     */
    static Fragment page(MainActivity activity) {
        idle(0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the activity that {@code from} asked for last, as the phone would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // is seen once and a later call gets the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            // A null intent or another class stops the test with what was started, instead of
            // building the wrong activity.
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // The intent is passed on, so its extras reach the new activity's getIntent.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Whether {@code from} has asked to start {@code activity}, among all it started. */
    static boolean started(Activity from, Class<? extends Activity> activity) {
        // Drains the queue until a match. Intents checked before the match, and the match itself,
        // are consumed, and intents without a component are passed over.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    static Contacts storeContact(String name, String surname, String phone) {
        MyApplication.realm.beginTransaction();
        Contacts contact = MyApplication.realm.createObject(Contacts.class);
        // Each listed String field is set to "" before the setters run, so none of them is left
        // null. Every name must be a field declared on the record class, or set stops the test.
        for (String field : new String[]{"position", "company", "website", "facebook", "snapchat", "insta",
                "twitter", "email", "skype", "linkedIn", "youtube"}) {
            set(contact, field, "");
        }
        contact.setName(name);
        contact.setSurname(surname);
        contact.setPhone(phone);
        MyApplication.realm.commitTransaction();
        return contact;
    }

    static Profiles storeProfile(String name, String surname, String company) {
        MyApplication.realm.beginTransaction();
        Profiles profile = MyApplication.realm.createObject(Profiles.class);
        // As for contacts, but the list here holds phone and profile_pic, while company is set
        // through its setter.
        for (String field : new String[]{"position", "website", "facebook", "snapchat", "insta", "twitter",
                "email", "phone", "skype", "profile_pic", "linkedIn", "youtube"}) {
            set(profile, field, "");
        }
        profile.setName(name);
        profile.setSurname(surname);
        profile.setCompany(company);
        MyApplication.realm.commitTransaction();
        return profile;
    }

    private static void set(Object record, String field, String value) {
        try {
            // getDeclaredField looks only at the record's own class, not its superclasses.
            java.lang.reflect.Field f = record.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(record, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
