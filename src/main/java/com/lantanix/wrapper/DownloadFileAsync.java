/*
 * Downloads the first URL given to execute into a fixed file on a background thread, then reports
 * on the main thread through PostDownload. doInBackground returns the file or null, and
 * onPostExecute turns null into downloadFail.
 */
package com.lantanix.wrapper;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadFileAsync extends AsyncTask<String, Void, File> {
    public interface PostDownload {
        void downloadDone(File file);
        void downloadFail();
    }

    private File file;
    private PostDownload post;

    public DownloadFileAsync(String filePath, Activity context, PostDownload post) {
        file = new File(filePath);
        this.post = post;
    }

    @Override
    protected File doInBackground(String... urls) {
        // file: URIs work here as well as network URLs; a missing or unreachable source throws
        // IOException and so yields null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            Log.e("WRAP", "Download failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File done) {
        if (done == null) post.downloadFail();
        else post.downloadDone(done);
    }
}
