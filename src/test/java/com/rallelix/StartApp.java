/*
 * Builds MainActivity with either a launcher intent or a VIEW intent for the link property. If the
 * activity starts another one within a second of looper time, that one is built from its intent
 * and becomes the screen. The screen's decor view is then walked for visible texts and drawn into
 * a bitmap saved as PNG.
 */
package com.rallelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelix.follow.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric as a
 * phone would (with -Dlink=... as the intent's data, as when a contact link is tapped), follows an
 * activity the app then starts, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A missing or empty link keeps the launcher intent.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // The activity class is fixed to MainActivity; the intent only decides what its getIntent
        // returns.
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the first started intent is followed, and only if it names a component; an implicit
        // intent, such as one for a browser, is ignored.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(started, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The size comes from the laid-out decor view, which the w360dp-h640dp qualifiers fix; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there or
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first. A view that is not shown ends its whole subtree, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
