package com.rallelix.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a font
 * from the app's assets, so views asking for that default get the app's font.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface newTypeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("FontsOverride", "Cannot replace " + staticTypefaceFieldName, e);
        }
    }
}
