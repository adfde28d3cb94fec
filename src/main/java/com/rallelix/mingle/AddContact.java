/*
 * Activity whose whole content is a ZXingScannerView. onResume starts the camera if the permission
 * is held and asks for it otherwise; onRequestPermissionsResult starts the camera on a grant.
 * onPause stops it, so the camera runs only while the screen is in front. Each decoded code
 * reaches handleResult.
 */
package com.rallelix.mingle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.Result;
import com.rallelix.follow.BaseActivity;
import com.rallelix.follow.MainActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans another phone's QR code. A contact link is handed to MainActivity as an opened link, which
 * stores the contact and shows it; any other text is ignored and scanning goes on.
 */
public class AddContact extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Echoed back in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        } else {
            // The answer comes later, in onRequestPermissionsResult; on a denial nothing starts.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    private void startScanning() {
        // The handler is set before the camera starts, so the first decode already reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults is empty when the request is cancelled, hence the length check.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Uri link = Uri.parse(result.getText());
        if ("com.rallelix".equals(link.getAuthority()) && "/contact".equals(link.getPath())) {
            startActivity(new Intent(Intent.ACTION_VIEW, link, this, MainActivity.class));
            finish();
        } else {
            // Restarts the preview so that the next code can be read.
            scannerView.resumeCameraPreview(this);
        }
    }
}
