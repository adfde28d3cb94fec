/*
 * In onCreate, shows the active profile's name and packs its fields from MyApplication into Intent
 * extras. ContactDetails.contactLink turns those extras into link text, which is drawn as a QR
 * code. Any exception on the way to the image is caught and reported with a toast instead. Up and
 * back both leave through closeActivity with a slide-out animation.
 */
package com.rallelix.mingle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallelix.R;
import com.rallelix.contacts.ContactDetails;
import com.rallelix.follow.BaseActivity;
import com.rallelix.follow.MyApplication;

/**
 * Shows the active profile as a QR code of its contact link, for another phone to scan.
 */
public class ShareMyProfile extends BaseActivity {

    /**
     * Requested width and height in pixels. At 512 by 512 the pixel array holds 262,144 ints,
     * about 1 MB.
     */
    private static final int QR_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_my_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.my_deets));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView name = (TextView) findViewById(R.id.name);
        // Shown from the same MyApplication fields that the link carries.
        name.setText(MyApplication.name + " " + MyApplication.surname);

        // The link carries the active profile's fields under the keys ContactDetails reads.
        Intent me = new Intent();
        // This Intent is never started; it only holds the fields as extras for contactLink.
        me.putExtra("name", MyApplication.name);
        me.putExtra("surname", MyApplication.surname);
        me.putExtra("position", MyApplication.position);
        me.putExtra("company", MyApplication.company);
        me.putExtra("website", MyApplication.website);
        me.putExtra("facebook", MyApplication.facebook);
        me.putExtra("snapchat", MyApplication.snapchat);
        me.putExtra("insta", MyApplication.insta);
        me.putExtra("twitter", MyApplication.twitter);
        me.putExtra("email", MyApplication.email);
        me.putExtra("phone", MyApplication.phone);
        me.putExtra("skype", MyApplication.skype);
        me.putExtra("linkedIn", MyApplication.linkedIn);
        // No picture is put in; the link carries these fourteen text fields.
        me.putExtra("youtube", MyApplication.youtube);

        // One try covers both building the link and encoding the QR code, so a failure in either
        // leaves the ImageView as the layout set it and shows the toast.
        try {
            ImageView qrCode = (ImageView) findViewById(R.id.qr_code);
            qrCode.setImageBitmap(qrBitmap(ContactDetails.contactLink(me)));
        } catch (Exception e) {
            e.printStackTrace();
            popToast(this, "Link generation failed.");
        }
    }

    private static Bitmap qrBitmap(String text) throws WriterException {
        // Width and height are read back from the matrix below, so the pixel array matches
        // whatever size encode returns.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with width 512, the module at x 3, y 2 lands at
                // index 2*512+3 = 1027. It is black where the matrix bit is set and white
                // elsewhere.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the opaque colours written above in full.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    public void closeActivity() {
        finish();
        // Uses the same hold and slide-out pair as ContactUs.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
