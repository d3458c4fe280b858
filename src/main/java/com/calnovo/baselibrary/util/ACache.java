/*
 * Stores strings as files under an ACache folder in the app cache directory, one file per key,
 * written and read as UTF-8. I/O failures are logged through LogUtil and swallowed: put then
 * leaves no new value, and getAsString returns null.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small file cache in the app's cache directory: one file per key, holding the value as text.
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("ACache", "put " + key + ": " + e);
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The file length fixes the buffer size. The loop repeats because one read may return
            // fewer bytes, and it stops early at end of stream, in which case only the bytes read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("ACache", "get " + key + ": " + e);
            return null;
        }
    }

    private File fileOf(String key) {
        // The file name is the decimal hashCode of the key, so "a" is stored in a file named 97. A
        // null key throws NullPointerException.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
