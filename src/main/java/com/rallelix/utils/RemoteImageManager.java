package com.rallelix.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of images fetched from the web, keyed by URL; screens clear it when they are
 * destroyed.
 */
public class RemoteImageManager {

    private static RemoteImageManager instance;
    private final Map<String, Bitmap> images = new HashMap<>();

    public static synchronized RemoteImageManager getInstance() {
        if (instance == null) {
            instance = new RemoteImageManager();
        }
        return instance;
    }

    public synchronized void clear() {
        images.clear();
    }
}
