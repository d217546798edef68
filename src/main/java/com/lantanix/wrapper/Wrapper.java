/*
 * Shows a full-screen popup holding a WebView over the activity, then downloads an archive into
 * the app cache, unpacks it and loads its wrapper.htm into that WebView. The constructor only
 * posts the UI setup to the decor view, and that setup ends by calling downloadWrapper, whose
 * download and unpack callbacks load the page. The loaded flag is shared between those callbacks
 * and onPageFinished, which hides the progress bar only once the flag is set. On each finished
 * page a script zooms the content to the WebView height, and market links are handed to other apps
 * as intents.
 */
package com.lantanix.wrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lantanix.md3.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Wrapper {
    private Activity game;
    WebView webView;
    final String TAG = "WRAP";
    /**
     * Set by the download callbacks just before they load content, so page loads finishing earlier
     * leave the progress bar visible.
     */
    boolean loaded = false;

    /**
     * All UI work runs later on the UI thread through the posted Runnable, so the constructor
     * returns before the popup or webView exist.
     */
    public Wrapper(Activity context, final View anchor){
        game = context;
        game.getWindow().getDecorView().getRootView().post(new Runnable(){
            @Override
            public void run() {
                LayoutInflater inflater = game.getLayoutInflater();
                final ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.wrapper,
                        game.findViewById(R.id.layout_root));
                final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With NO_GRAVITY and offsets 0, 0 the match-parent popup is placed at the
                // window's top-left.
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0); 

                webView = layout.findViewById(R.id.iwebview);
                
                webView.setVerticalScrollBarEnabled(false);
                webView.setScrollbarFadingEnabled(true);
                webView.setBackgroundColor(Color.BLACK);
                webView.setWebViewClient(new  WebViewClient() { 
                	@Override
                	public void  onReceivedError(WebView view,  int errorCode, String  description, String failingUrl) {
                	   Log.e(TAG, description + ":" + errorCode);
                	   webView.loadUrl("about:blank"); 
                	} 
                	
					public void onPageFinished(WebView view, String url) {
                		super.onPageFinished(view, url);
                		
                		
                        View progressBar = layout.findViewById(R.id.progressBar);
                        if (loaded) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Converts pixels to density-independent units, adding 0.5 so truncation
                        // rounds. For example, 1200 px at density 2.0 gives 600, the script gets
                        // 540, and a container 1080 tall is zoomed by 0.5.
                        int height = (int)((webView.getHeight() / game.getResources().getDisplayMetrics().density) + 0.5);
                        Log.e(TAG, "FINISHED WEB");
                        // Zoom the page so the container takes 90% of the view height
                	    view.loadUrl("javascript:var element=document.getElementById('container');var tableheight = element.offsetHeight;var scale = " + height * 0.9 +" / tableheight; document.body.style.zoom = scale;");
                	        	    

					}
                	
                	// Only URLs with the market scheme are handled, by opening them through an
                	// ACTION_VIEW intent. Returning false lets the WebView load every other URL
                	// itself.
                	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean handled = false;
                        Uri uri = Uri.parse(url);
                        if (uri.getScheme().equals("market")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                Activity host = (Activity) view.getContext();
                                host.startActivity(intent);
                                handled = true;
                            } catch (ActivityNotFoundException anfe) {
                                // Phone does not have the Market app
                                handled = true;
                            }
                        }
                     return handled;
                	}
                	
                });               
                
                WebSettings webSettings = webView.getSettings();
                // Needed for the zoom script injected in onPageFinished.
                webSettings.setJavaScriptEnabled(true);
                     
                
                ImageView close_dialog = layout.findViewById(R.id.iplay);
                close_dialog.setOnClickListener(new View.OnClickListener() {



					// Only dismisses the popup; the download and the loaded flag are left as they
					// are.
					public void onClick(View v) {
                        popup.dismiss();
                    }


                });
                // Started after webView and its client are set up, because the download callbacks
                // load content into webView.
                downloadWrapper();
            }
        });
    }
    
    
   
    
    /**
     * Reads the file line by line and appends a newline after each line, including the last. A
     * missing file yields the literal "null", and an I/O error returns whatever was read before
     * it.
     */
    public String readFromFile(String nameFile) {

        String aBuffer = "";
        try {
            File myFile = new File(nameFile);
            if (myFile.exists()) {
                FileInputStream fIn = new FileInputStream(myFile);
                BufferedReader myReader = new BufferedReader(new InputStreamReader( fIn));
                String aDataRow = "";     
                while ((aDataRow = myReader.readLine()) != null) {
                    aBuffer += aDataRow + "\n";
                }
                myReader.close();
            }else {
                // Sentinel checked by callers for a missing file
                aBuffer = "null";
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error", e);
        } catch (IOException e) {
            Log.e(TAG, "Error", e);
        }
        
        return aBuffer;
    }
    
    private void downloadWrapper() {
        // The trailing slash lets file names be appended directly.
        String cache = game.getCacheDir().getAbsolutePath() + "/";
        // The system property wrapper.url, when set, replaces the built-in address.
        final String  url = System.getProperty("wrapper.url", "https://www.dropbox.com/s/aydl7bn0aegjwj8/wrapper.zip?dl=1");
        DownloadFileAsync download = new DownloadFileAsync(cache +  "wrapper.zip", game, new  DownloadFileAsync.PostDownload() {
            
            
            public void downloadFail() {
                Log.i(TAG, "file download failed");
                // Set before loading the empty page so that page's onPageFinished hides the
                // progress bar.
                loaded = true;
                webView.loadData("<html></html>", "text/html", "UTF-8");
            }

            
            public void downloadDone(File file) {
                Log.i(TAG, "file download completed");

                // The cache directory is the unpack target, and the callback expects
                // wrapper/wrapper.htm beneath it.
                Decompress unzip = new Decompress(game, file, cache, new Decompress.PostDecompress() {

                    
                    public void decompressDone() {
                        String data = readFromFile(cache + "wrapper/wrapper.htm");
                        if (data != "null") {
                            loaded = true;
                            // The base URL is the unpacked wrapper folder, so relative links in
                            // the page resolve to the files next to wrapper.htm.
                            webView.loadDataWithBaseURL("file:///"+cache + "wrapper/", data, "text/html", "UTF-8", null);
                            
                        }
                    }
                });
                unzip.unzip();
            }
        });
        // The URL is passed as the only argument of the asynchronous task.
        download.execute(new String[] {url});
    }
    
}
