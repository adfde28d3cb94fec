/*
 * Shows a message box and a send button under a toolbar with an up arrow. onCreate wires the
 * button to sendMessage, which checks the text and then hands it to a mail app chooser. The up
 * arrow and the back key both end in closeActivity, so both leave with the same animation.
 */
package com.rallelix.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallelix.R;
import com.rallelix.follow.BaseActivity;
import com.rallelix.follow.MyApplication;

/**
 * Lets the user write to the app's makers through the phone's mail apps.
 */
public class ContactUs extends BaseActivity {

    /**
     * Set in onCreate and read by sendMessage, so sendMessage must not run before onCreate.
     */
    EditText message_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has
        // installed it.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact_us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        message_edittext = (EditText) findViewById(R.id.message);
        message_edittext.setTypeface(MyApplication.typeFace);
        Button send = (Button) findViewById(R.id.send);
        send.setTypeface(MyApplication.typeFace);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * An empty message is refused on the field; otherwise the mail apps get it addressed to us.
     */
    public void sendMessage() {
        // Clears the error left by an earlier refused send, so a valid message does not keep the
        // old warning.
        message_edittext.setError(null);
        String message = message_edittext.getText().toString();
        // Only a zero-length message is refused; a message of two spaces has length 2 and is sent.
        if (TextUtils.isEmpty(message)) {
            message_edittext.setError(getString(R.string.error_field_required));
            message_edittext.requestFocus();
            return;
        }

        // ACTION_SENDTO with a mailto address limits the choice to apps that handle mailto links;
        // the address comes from a string resource.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_us_email)));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        mail.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(mail, getString(R.string.send_mail_using)));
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
        // Called after finish so that the animation applies to this screen's exit.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }
}
