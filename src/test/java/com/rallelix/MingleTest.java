/*
 * Robolectric tests of the Mingle features: sending one's own details as a QR code, scanning a
 * code with AddContact, and the Mingle page's two buttons. The QR test runs end to end:
 * ShareMyProfile's image is decoded with zxing, and the text goes to AddContact.handleResult as if
 * the camera had read it. The intent the scanner starts is then passed to MainActivity, which
 * stores the contact and opens its details.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rallelix.contacts.ContactDetails;
import com.rallelix.database.Contacts;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;
import com.rallelix.mingle.AddContact;
import com.rallelix.mingle.Mingle;
import com.rallelix.mingle.ShareMyProfile;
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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MingleTest {

    /**
     * Wraps the text as a zxing Result with no raw bytes or result points, the form handleResult
     * takes.
     */
    private static Result scanned(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /**
     * Grants CAMERA before building, so the scanner can start without asking. The permission test
     * builds one without the grant to see the request.
     */
    private static AddContact scanner() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(AddContact.class).setup().get();
    }

    @Test
    public void sendWithNoProfileOffersTheProfileForm() {
        MainActivity activity = startMain();
        // Visiting My Profiles and then Contacts, with no profile stored, leaves nothing to send.
        // Send then offers the profile form, and its positive button shows ProfileList and opens
        // an empty ProfileDetail with no "name" extra.
        activity.findViewById(R.id.myprofiles).performClick();
        activity.findViewById(R.id.contacts).performClick();
        idle(0);

        activity.findViewById(R.id.send_deets).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No profile yet!", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);
        assertTrue(page(activity) instanceof ProfileList);
        assertFalse(follow(activity, ProfileDetail.class).getIntent().hasExtra("name"));
    }

    /** ShareMyProfile's QR code, read by zxing and fed to the scanner, stores that contact. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCodeScannedOnAnotherPhoneStoresTheContact() throws Exception {
        storeProfile("Amy", "Lee", "Acme");
        MyApplication.name = "Amy";
        MyApplication.surname = "Lee";
        MyApplication.company = "Acme";
        MyApplication.email = "amy@example.com";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.send_deets).performClick();
        ShareMyProfile share = follow(main.get(), ShareMyProfile.class);
        // The pixels are read as ARGB ints for RGBLuminanceSource. PURE_BARCODE tells the reader
        // the image holds only an unrotated code, so no searching is needed.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The code carries the same prefix as the share link and hides the name.
        assertTrue(link.startsWith(MyApplication.shareLinkUrlPrefix));
        assertFalse(link.contains("Amy"));

        main.get().findViewById(R.id.receive_deets).performClick();
        assertTrue(started(main.get(), AddContact.class));
        AddContact scanner = scanner();
        // A text with the share prefix finishes the scanner and starts an intent. Passing that
        // intent to main.newIntent stands in for returning to MainActivity.
        scanner.handleResult(scanned(link));
        assertTrue(scanner.isFinishing());
        main.newIntent(shadowOf(scanner).getNextStartedActivity());
        idle(300);

        Contacts stored = MyApplication.realm.where(Contacts.class).findFirst();
        assertEquals("Lee", stored.getSurname());
        assertEquals("amy@example.com", stored.getEmail());
        ContactDetails details = follow(main.get(), ContactDetails.class);
        assertEquals("Amy", ((TextView) details.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void scannerAsksForTheCameraAndIgnoresOtherTexts() {
        AddContact asking = Robolectric.buildActivity(AddContact.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        AddContact scanner = scanner();
        // A plain word, and a URL on another host with the same /contact? path, are both ignored.
        // The scanner stays open, starts nothing and stores nothing.
        scanner.handleResult(scanned("hello"));
        scanner.handleResult(scanned("https://example.com/contact?x"));
        assertFalse(scanner.isFinishing());
        assertFalse(started(scanner, MainActivity.class));
        assertEquals(0, MyApplication.realm.where(Contacts.class).findAll().size());
    }

    @Test
    public void minglePageIsTitledAndItsActionsWork() {
        storeProfile("Amy", "A", "");
        MainActivity activity = startMain();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mingle, 0);
        assertTrue(page(activity) instanceof Mingle);
        assertEquals(activity.getString(R.string.mingle), activity.getSupportActionBar().getTitle());

        page(activity).getView().findViewById(R.id.send_my_details).performClick();
        assertTrue(started(activity, ShareMyProfile.class));
        page(activity).getView().findViewById(R.id.receive_details).performClick();
        assertTrue(started(activity, AddContact.class));
    }
}
