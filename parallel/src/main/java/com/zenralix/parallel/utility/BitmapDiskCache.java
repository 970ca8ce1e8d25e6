/*
 * Stores bitmaps as PNG files named by the MD5 hex of their URL, each beside a text file that
 * holds its expiry in epoch milliseconds. put writes both files, get checks the expiry before
 * decoding, and remove deletes both. Every public method holds the instance lock, so calls on this
 * instance don't interleave. The folder comes from DAApp.getInstance(), so the application must be
 * created first.
 */
package com.zenralix.parallel.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenralix.parallel.DAApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept as PNG files under the app's cache folder, one per URL. Beside each file a small
 * file holds its expiry time in milliseconds; an expired bitmap reads as null.
 */
public class BitmapDiskCache {
    private static BitmapDiskCache instance;

    private final File dir;

    private BitmapDiskCache(File dir) {
        this.dir = dir;
    }

    public static synchronized BitmapDiskCache getInstance() {
        if (instance == null) {
            instance = new BitmapDiskCache(new File(DAApp.getInstance().getCacheDir(), "bitmaps"));
        }
        return instance;
    }

    public synchronized void put(String url, Bitmap bitmap, long expireMillis) {
        // Called on every put, so the folder is recreated if it has been removed since the last
        // write.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(pngFile(url))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Files.write(expireFile(url).toPath(), String.valueOf(expireMillis).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On a write failure both files are deleted, so no PNG is left without its expiry
            // file.
            remove(url);
        }
    }

    /**
     * Returns null when the URL has no file or its expiry has passed; an expired one is removed.
     */
    public synchronized Bitmap get(String url) {
        File png = pngFile(url);
        if (!png.exists()) {
            return null;
        }
        long expireMillis;
        try {
            // Reads the decimal milliseconds that put wrote, trimming surrounding whitespace.
            expireMillis = Long.parseLong(new String(Files.readAllBytes(expireFile(url).toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            // A missing or unreadable expiry counts as 0, which is always in the past, so the
            // entry is removed just below.
            expireMillis = 0;
        }
        if (expireMillis <= System.currentTimeMillis()) {
            remove(url);
            return null;
        }
        // decodeFile returns null when the PNG can't be decoded.
        return BitmapFactory.decodeFile(png.getPath());
    }

    public synchronized void remove(String url) {
        pngFile(url).delete();
        expireFile(url).delete();
    }

    private File pngFile(String url) {
        return new File(dir, key(url) + ".png");
    }

    private File expireFile(String url) {
        return new File(dir, key(url) + ".expire");
    }

    private static String key(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, so every key is 32
            // characters long and safe to use as a file name.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
