/*
 * Runs the launcher Activity and polls up to 300 times, 100 ms apart (about 30 s), until the
 * wrapper reports loaded, then prints the HTML last passed to loadDataWithBaseURL.
 */
package com.lantanix.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantanix.md3.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start (README): the launcher Activity under Robolectric, printing what its web view gets. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws InterruptedException {
        Wrapper wrapper = Robolectric.setupActivity(MainActivity.class).wrapper;
        for (int i = 0; i < 300 && !wrapper.loaded; i++) {
            Thread.sleep(100);
            // Each pass idles the main looper so work posted to the UI thread, such as
            // onPostExecute, gets to run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(shadowOf(wrapper.webView).getLastLoadDataWithBaseURL().data);
    }
}
