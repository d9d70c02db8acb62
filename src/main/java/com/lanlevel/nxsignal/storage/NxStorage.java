/*
 * Reads whole files into strings, checks for files and deletes them, all under the files directory
 * of NxUtils' context, through one shared instance. Read failures are logged and returned as null
 * rather than thrown.
 */
package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files in the app's private files directory, named relative to it.
 */
public class NxStorage {

    private static final String TAG = "NxStorage";
    private static NxStorage sharedInstance = null;

    public static synchronized NxStorage getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxStorage();
        }
        return sharedInstance;
    }

    /**
     * The name may contain subfolders; for example, "a/b.json" resolves under the files directory.
     */
    private File file(String name) {
        return new File(NxUtils.getContext().getFilesDir(), name);
    }

    public boolean fileExists(String name) {
        return file(name).exists();
    }

    /**
     * @return the file's text, or null when it can't be read
     */
    public String loadStringFromFile(String name, String charset) {
        try {
            FileInputStream in = new FileInputStream(file(name));
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // The bytes are decoded only once all of them are read. An unknown charset name
                // throws UnsupportedEncodingException, which is an IOException, so it also yields
                // null.
                return buffer.toString(charset);
            } finally {
                // Closes the stream both on success and on a read error, before the outer catch
                // logs.
                in.close();
            }
        } catch (IOException e) {
            NxLogger.error(TAG, "[loadStringFromFile] Cannot read %s: %s", name, e.toString());
            return null;
        }
    }

    public boolean deleteFile(String name) {
        // Returns false when nothing was deleted, for example when the file does not exist.
        return file(name).delete();
    }
}
