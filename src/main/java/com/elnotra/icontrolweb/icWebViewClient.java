package com.elnotra.icontrolweb;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client
 *
 */
public class icWebViewClient extends WebViewClient {
    private boolean doLog = false;
    private String LOG_TAG = "icapp";
    private IControlApp icActivity;                 /* IControlApp instance */
    private boolean isConnectError = false;         /* true, in case of connectivity error */
    private boolean showPreSigninMenu = true;       /* Whether showing pre-sign in menu */
    private int retryLimit = 6;                     /* number of retry times */
    private int retryCount = 0;                     /* count of retried connects */
    private int retryDelaySeconds = 10;             /* second delay between retries */
    private Handler retryHandler = new Handler();   /* Handler to schedule recheck */
    private String currentURL;
    private boolean launchVideoLocked = false;      /* prevent multiple click */
    private int lockTime = 2000;                    /* 2s */

    /**
     * Constructor
     * @param activity - IControlApp instance
     */
    icWebViewClient(IControlApp activity) {
        icActivity = activity;
        doLog = IControlApp.doLog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if(doLog) Log.i(LOG_TAG, "onPageFinished() Finished loading URL: " + url);
            // Video URLs take a separate path: a failed load only reports a download error, and no
            // retry, timer or menu state is touched.
            if(url.toLowerCase().contains("=mp4")) {
                if( isConnectError == true ) {
                    if(doLog) Log.i(LOG_TAG, "onPageFinished() Unable to download video: " + url);
                    // Cleared here so the next finished page is not treated as a connectivity
                    // failure.
                    isConnectError = false;

                    icActivity.dismissProgressBar();
                    icActivity.handleBlockingError( icActivity.getString(R.string.STR_ERROR_UNABLE_TO_DOWNLOAD_VIDEO) );
                }
                return;
            }

            icActivity.disableWebAppBackButtonControl();

            // Reaching onPageFinished counts as the load completing, so the load timeout must not
            // fire afterwards.
            icActivity.cancelLoadURLTimer();

            /*
             * When there is no error in page loading, set retryCount = 0
             * Otherwise, when blocking error appears, still keep previous retry count
             */
            if(!isConnectError)
                retryCount = 0;

            // After an error, onPageFinished still runs for the failed page; this is where the
            // retry is scheduled or the connectivity error is finally shown.
            if (isConnectError) {
                isConnectError = false;
                showPreSigninMenu = true;

                // Returns false once retryCount has reached retryLimit, so an unrecoverable error
                // code, which sets retryCount to the limit, never retries.
                if(!retryConnect()) {
                    icActivity.dismissProgressBar();
                    icActivity.dismissLaunchScreen();
                    icActivity.handleConnectivityError();
                }
            }
            else if (url.contains("/access/maError.jsp") || url.contains("/error_500.html")) {
                showPreSigninMenu = true;

                icActivity.dismissProgressBar();
                icActivity.dismissLaunchScreen();

                icActivity.handleBlockingError( icActivity.getString(R.string.STR_ERROR_DEFAULT_BLOCKING));
            }
            else {
                /*
                 * The summary pages hide the pre-signin menu, the access pages show it
                 */
                if(url.contains("/summary/maSummary.jsp") || url.contains("/nga/index.htm"))
                    showPreSigninMenu = false;
                else if (url.contains("/access/"))
                    showPreSigninMenu = true;
                /*
                 * Only talk to the page via JavaScript when it is served from the
                 * initially configured host
                 */
                Uri urlInitial = icActivity.getInitialURL();
                Uri currentUrl = Uri.parse(url);

                // If the initial URL has no host, every page counts as the initial host and gets
                // JavaScript communication.
                if(urlInitial.getHost() != null && !urlInitial.getHost().equals(currentUrl.getHost()))
                    icActivity.dismissProgressBar();
                else
                    icActivity.initiateJavaScriptCommunication();
            }

            // Set on every non-video outcome, error or not, so showPreSigninMenu() stops
            // defaulting to true after the first finished page.
            currentURL = url;
        }
        catch (Exception e) {
            if(doLog) Log.e(LOG_TAG, "Exception in webview client page loaded (onPageFinished): " + e.getMessage(), e);

            icActivity.handleNonBlockingError( icActivity.getString(R.string.STR_ERROR_HANDLE_PAGE_FINISHED));
        }
    }

    @Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        try {
            if(doLog) Log.i(LOG_TAG, "onReceivedError() Error: " + description +
                                ", Error code: " + errorCode +
                                ", failingurl: " + failingUrl);

            icActivity.cancelLoadURLTimer();

            // Only records the failure; the retry or error screen is decided when onPageFinished
            // runs for the failing page.
            isConnectError = true;
            if(doLog) Log.e(LOG_TAG, "Error Code: " + errorCode);
            switch (errorCode) {
                case ERROR_HOST_LOOKUP: // server or proxy hostname lookup failed
                case ERROR_CONNECT: // failed to connect to the server
                case ERROR_FILE_NOT_FOUND: // file not found
                case ERROR_TIMEOUT: // connection timed out
                case ERROR_BAD_URL: // bad URL
                case ERROR_UNSUPPORTED_SCHEME: // unsupported URI scheme
                    // Forces retryConnect() to refuse, so these errors go straight to the
                    // connectivity error without a retry.
                    retryCount = retryLimit;
                    break;
                case ERROR_AUTHENTICATION: // user authentication failed on server
                case ERROR_FAILED_SSL_HANDSHAKE: // failed to perform SSL handshake
                case ERROR_PROXY_AUTHENTICATION: // user authentication failed on proxy
                case ERROR_REDIRECT_LOOP: // too many redirects
                case ERROR_TOO_MANY_REQUESTS: // too many requests during this load
                // All other codes leave retryCount alone, so onPageFinished retries them up to
                // retryLimit times.
                default:
                    break;
            }

        } catch (Exception e) {
            if(doLog) Log.e(LOG_TAG, "Exception in webview client error receiver (onReceivedError): " + e.getMessage(), e);
            icActivity.handleBlockingError( icActivity.getString(R.string.STR_ERROR_HANDLE_PAGE_ERROR));
        }
    }

    public void resetRetryCount(){
        retryCount = 0;
    }

    public boolean retryConnect() {
        if(doLog) Log.i(LOG_TAG, "Start retryConnect() check");
        if(retryCount < retryLimit) {
            /* re-initiate connection */
            if(doLog) Log.i(LOG_TAG, "Scheduling runRetry() in " + retryDelaySeconds + " seconds");
            // With a limit of 6 and a 10 second delay, a failing load is retried at most six
            // times, about a minute in all.
            retryCount = retryCount + 1;
            // The runnable runs on the looper of the thread that built this client; retryHandler
            // is created with the field, not on each call.
            retryHandler.postDelayed(runRetry, retryDelaySeconds*1000);
        } else {
            return false;
        }
        return true;
    }

    private Runnable runRetry = new Runnable() {
        @Override
        public void run() {
            if(doLog) Log.i(LOG_TAG,"Start retryLoadUrl()");
            icActivity.retryLoadUrl();
        }
    };

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if(doLog) Log.i(LOG_TAG, "Start shouldOverrideUrlLoading url="+url);

            icActivity.disableWebAppBackButtonControl();

            // The inShell check keeps the rewritten URL from being rewritten again when it comes
            // back through this method.
            if (url.contains("forgot.jsp") && !url.contains("inShell")) {
                if(url.contains("forgot.jsp?"))
                    url = url + "&inShell";
                else
                    url = url + "?inShell";
                // The rewritten URL takes the place of the original navigation.
                view.loadUrl(url);
                return true;
            }

            /* open a video in full screen mode */
            if (url.toLowerCase().contains("=mp4")) {

                if(!launchVideoLocked) {
                    // Stays locked for lockTime (2000 ms), so repeat taps in that window are
                    // swallowed while still returning true.
                    launchVideoLocked = true;
                    (new Handler()).postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            launchVideoLocked = false;
                        }
                    }, lockTime);

                    icActivity.showProgressBar( icActivity.getString(R.string.STR_LOADING_VIDEO));
                    icActivity.downloadPlayVideo(url);
                }

                return true;
            }
        }
        catch (Exception e) {
            icActivity.dismissProgressBar();

            if(doLog) Log.e(LOG_TAG, "shouldOverrideUrlLoading exception: " + e.getMessage(), e);

            icActivity.handleNonBlockingError( icActivity.getString(R.string.STR_ERROR_UNABLE_TO_START_LOADING_VIDEO));
        }

        return false;
    }

    /*
     * the sign-in, forgot username, forgot password, and
     * account reactivation pages should ALL display the menu
     */
    public boolean showPreSigninMenu() {
        if(doLog) Log.i(LOG_TAG, "Processing showPreSigninMenu logic, currentURL: " + currentURL);
        // With no page finished yet (currentURL null) the menu is always shown.
        return ((currentURL == null) || showPreSigninMenu);
    }

}
