/*
 * Tests the Wrapper through the launcher Activity, with the page URL given in the wrapper.url
 * system property. AsyncTasks go to a paused executor, so nothing downloads until download() runs
 * the queued work and then idles the main looper for the callbacks. Tests that pass an empty URL
 * never call download() and check only setup or the WebViewClient.
 */
package com.lantanix.wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.*;

import com.lantanix.md3.*;

import java.io.*;
import java.util.zip.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    /**
     * TemporaryFolder gives each test fresh files that are deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final PausedExecutorService background = new PausedExecutorService();
    MainActivity activity;
    WebView webView;
    ShadowWebView web;

    private void start(String url) {
        // Set before the activity is created, so any AsyncTask started during setup waits in the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        System.setProperty("wrapper.url", url);
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.wrapper.webView;
        web = shadowOf(webView);
    }

    private void download() {
        // runAll does the background half of each task; idle then delivers onPostExecute and
        // whatever it posts to the UI thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an archive holding a "wrapper/" directory entry and one page entry; the bytes go to
     * the page because putNextEntry closes the previous entry. The file: URI it returns can be
     * opened by URL.openStream.
     */
    private String zip(String name) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("wrapper/"));
            out.putNextEntry(new ZipEntry(name));
            out.write("<p id=\"container\">\nPlay</p>\n".getBytes());
        }
        return file.toURI().toString();
    }

    /**
     * Calls onPageFinished directly and returns the progress bar visibility, View.VISIBLE or
     * View.GONE.
     */
    private int progressAfterPage() {
        web.getWebViewClient().onPageFinished(webView, "about:blank");
        return webView.getRootView().findViewById(R.id.progressBar).getVisibility();
    }

    @Test
    public void popupShowsFullScreenOverTheGame() {
        start("");
        View popup = webView.getRootView();
        View game = activity.getWindow().getDecorView();
        // The popup root differs from the activity decor view yet is attached, so it is a separate
        // window over the game.
        assertTrue(popup.isAttachedToWindow() && popup != game);
        // Sizes are compared as "WxH" strings so a failure shows both dimensions.
        assertEquals(game.getWidth() + "x" + game.getHeight(), popup.getWidth() + "x" + popup.getHeight());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Opaque black in ARGB.
        assertEquals(0xFF000000, web.getBackgroundColor());
        assertFalse(webView.isVerticalScrollBarEnabled());
        assertTrue(popup.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void showsDownloadedPage() throws IOException {
        start(zip("wrapper/wrapper.htm"));
        download();
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals("<p id=\"container\">\nPlay</p>\n", page.data);
        // The base URL points at the extracted wrapper directory in the cache dir, matching the
        // archive layout.
        assertEquals("file:///" + activity.getCacheDir() + "/wrapper/", page.baseUrl);
    }

    @Test
    public void failedDownloadLoadsEmptyPage() {
        // This file is never created, so the download throws and the failure path runs.
        start(new File(tmp.getRoot(), "none.zip").toURI().toString());
        download();
        assertEquals("<html></html>", web.getLastLoadData().data);
        assertEquals(View.GONE, progressAfterPage());
    }

    @Test
    public void zipWithoutPageLoadsNothing() throws IOException {
        // The archive lacks wrapper.htm, so no page is loaded and the progress bar stays visible.
        start(zip("wrapper/other.htm"));
        download();
        assertNull(web.getLastLoadDataWithBaseURL());
        assertEquals(View.VISIBLE, progressAfterPage());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void finishedPageIsZoomed() {
        // With xhdpi density and a bottom of 400, the expected zoom script carries a scale
        // numerator of 180.0 derived from these two inputs.
        start("");
        webView.setBottom(400);
        assertEquals(View.VISIBLE, progressAfterPage());
        assertTrue(web.getLastLoadedUrl().matches("javascript:.*getElementById\\('container'\\).*var scale = 180.0 / tableheight.*"));
    }

    @Test
    public void marketLinksOpenTheStore() {
        start("");
        WebViewClient client = web.getWebViewClient();
        String market = "market://details?id=x";
        // With activity checking on, startActivity fails when nothing handles the intent, yet the
        // market link must still be consumed.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, market));
        shadowOf(activity.getApplication()).checkActivities(false);
        // With checking off, the started intent is recorded and can be compared as a URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, market));
        assertEquals(market, shadowOf(activity).getNextStartedActivity().toUri(0)); // ACTION_VIEW with that URI
        // Ordinary http links return false, leaving the WebView to load them.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));
    }

    @Test
    public void loadErrorShowsBlankPage() {
        start("");
        web.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://x/");
        // A load error is expected to replace the page with about:blank.
        assertEquals("about:blank", web.getLastLoadedUrl());
    }

    @Test
    public void playClosesPopup() {
        start("");
        // Clicking the play button is expected to dismiss the popup, which detaches the WebView.
        webView.getRootView().findViewById(R.id.iplay).performClick();
        assertFalse(webView.isAttachedToWindow());
    }
}
