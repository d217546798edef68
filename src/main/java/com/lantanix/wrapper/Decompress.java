/*
 * Unpacks a zip archive into a destination directory on the calling thread, then passes completion
 * to the UI thread through PostDecompress. unzip walks entries in stream order, making directories
 * and copying file bodies; an IOException ends extraction early but the callback still follows.
 */
package com.lantanix.wrapper;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    public interface PostDecompress {
        void decompressDone();
    }

    private Activity activity;
    private File zipFile;
    private String destination;
    private PostDecompress post;

    public Decompress(Activity activity, File zipFile, String destination, PostDecompress post) {
        this.activity = activity;
        this.zipFile = zipFile;
        this.destination = destination;
        this.post = post;
    }

    public void unzip() {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names resolve against destination, so "wrapper/wrapper.htm" under the
                // cache dir becomes cacheDir/wrapper/wrapper.htm.
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are made here too, because an archive need not list a directory
                    // entry before its files.
                    file.getParentFile().mkdirs();
                    // Copying from the ZipInputStream stops at the end of the current entry and
                    // leaves the stream open for getNextEntry.
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            Log.e("WRAP", "Unzip failed", e);
        }
        activity.runOnUiThread(post::decompressDone);
    }
}
