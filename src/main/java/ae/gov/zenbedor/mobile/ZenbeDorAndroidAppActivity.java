/*
 * Hosts a single WebView that loads the mobile site at startup, with a splash image and an
 * indeterminate progress dialog shown until the first page finishes. If no network is found at
 * creation, or a load fails with no network or a host lookup error, the splash switches to a
 * no-connection image and a non-cancelable alert asks the user to reconnect and restart.
 * PageWebViewClient reads and changes the activity's webView, splashImage and loadingDialog
 * fields. The Back key walks the WebView history before falling through to the default handling.
 */
package ae.gov.zenbedor.mobile;

import app.dialogs.NoOpClickListener;
import app.dialogs.FocusOnTouchListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class ZenbeDorAndroidAppActivity extends Activity
{
	public WebView webView;
	
	public static final int DEFAULT_CODE=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // These fields must be set before loadUrl, because the client callbacks use them.
        splashImage = findViewById(R.id.splash);
        webView = findViewById(R.id.webView);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(FocusOnTouchListener.INSTANCE);
        // Closed later by onPageFinished, by the error path, or directly in the offline branch
        // below.
        loadingDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        
        if(isNetworkAvailable()) {
        	 	webView.getSettings().setJavaScriptEnabled(true);
		        webView.setWebViewClient(new PageWebViewClient());
		        
		        webView.loadUrl("https://mobile.agency.example");
        } else {
          // Offline path: no client is installed and no page loads, so the dialog must be
          // cancelled here.
          splashImage.setImageResource(R.drawable.no_connection);
          loadingDialog.cancel();  
          showNoNetworkDialog();
        }
    }
    
    
    
    public ProgressDialog loadingDialog;

    public boolean isNetworkAvailable() {
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    	// A null active network means no default network; a connection that is still connecting
    	// counts as available.
    	return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is consumed only while there is history; otherwise the default handling runs.
      if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
      		{
        	webView.goBack();
        	return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    public final void showNoNetworkDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only OK closes it; its listener does nothing, and the activity stays
		// on the no-connection image.
		builder.setMessage("You must be connected to the internet to use this application.\n Please Connect and restart the application.")
		       .setTitle("No network connection")
		       .setCancelable(false)
		       .setPositiveButton("OK", NoOpClickListener.INSTANCE);
		AlertDialog alert = builder.create();
		alert.show();
    }

    public ImageView splashImage;
    
    public class PageWebViewClient extends WebViewClient {
    	
    	/**
    	 * Set on the first connection error and never reset, so later page finishes leave the
    	 * splash in place.
    	 */
    	public boolean connectionError = false;
    	
    	public void onReceivedError(WebView view, int errorCode ,String description, String failingUrl ){
    		Log.d("WEB_VIEW_CLIENT_ERROR", "error code:" + errorCode);
        	// Other error codes go to the default handling and leave the splash and dialog as they
        	// are.
        	if (!isNetworkAvailable() || errorCode == ERROR_HOST_LOOKUP  ){
        		connectionError = true;
        		webView.setVisibility(View.INVISIBLE);
        		splashImage.setVisibility(View.VISIBLE);
        	  splashImage.setImageResource(R.drawable.no_connection);
        	  loadingDialog.cancel();  
        	  showNoNetworkDialog();
        	} else {
            	super.onReceivedError(view, errorCode, description, failingUrl);        		
        	}
        	
    	}
    	
    	public void onLoadResource(WebView view, String url) {
    		Log.d("onLoadResource", "onLoadResource for url: " + url );
    		super.onLoadResource(view, url);
    	}
    	
    	public void onPageFinished(WebView view, String url) {
    		// onPageFinished can still fire after a connection error; the flag keeps the error
    		// image showing.
    		if (!connectionError ) {
	        	splashImage.setVisibility(View.GONE);
	            webView.setVisibility(View.VISIBLE);
    			super.onPageFinished(view, url);
	    		Log.d("onPageFinished", "On Page finish loading called, with connectionError=" + connectionError);
	    		loadingDialog.cancel();        		
    		}
    	}
    	
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    		Log.d("onPageStarted", "onPageStarted Called for url: " + url);
    	}

   	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
   	        // Exact string match, so the same site with an added path or an https scheme falls
   	        // through to the final branch and stays in the WebView.
   	        if ("http://agency.example/".equals(url) ||  "http://www.ports.example/".equals(url) ||
   	        		"http://www.agency-gov.example/".equals(url)) {
   	        	//Open in an external browser
   	        	Uri uri = Uri.parse(url);            
            		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	            return true;

   	        	
   	        } else if (url.startsWith("tel:")){
            		Uri uri = Uri.parse(url);            
            		// Returning true even when no dialer exists stops the WebView from trying to
            		// load a tel: URL itself.
            		try { startActivity(new Intent(Intent.ACTION_DIAL, uri)); } catch (ActivityNotFoundException e) { } // no dialer on this device
   	          return true;
   	        	
   	        } else if ( url.startsWith("mailto:")){
           		Uri uri = Uri.parse(url);            
           		try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); } catch (ActivityNotFoundException e) { } // no mail app on this device
   	          return true;
   	        } else {
   	            // Any other URL is loaded by hand into this WebView and marked handled, so
   	            // navigation stays in the app.
   	            view.loadUrl(url);
   	            return true;
   	        }

   	    }

	}
}
