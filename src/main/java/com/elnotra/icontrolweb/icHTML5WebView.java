/*
 * Hosts the app's web pages in a WebView that, on construction, places itself inside a layout
 * inflated from custom_screen, which holds launch, main content, blank, error and full-screen
 * video panes. The show and clear methods switch which of those panes is visible. JavaScript is
 * enabled, and an icJsInterface object is handed to page scripts under the name "shell". Page
 * events go to icWebViewClient and to the inner icWebChromeClient, which moves full-screen video
 * views in and out of the custom-view container. Video clips are copied on a background thread
 * into app-private storage and then passed to icVideoPlayerActivity. The outcome is posted back
 * through a Handler to the thread that built the view, and a volatile cancel flag shared between
 * the threads can stop the copy.
 */
package com.elnotra.icontrolweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class icHTML5WebView extends WebView {

    /**
     * The constructing Context cast to IControlApp, so this view can only be built from an
     * IControlApp; the download, error and progress calls all go through it.
     */
    private IControlApp icActivity;

    /**
     * Fills the parent in both directions; it gives the inflated custom_screen root its size
     * inside mLayout, because that root is inflated without a parent.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    private Context mContext;

    // full screen video support
    private FrameLayout mLayout;
    /**
     * Root of the inflated custom_screen layout; every pane field below is looked up among its
     * descendants by id.
     */
    private FrameLayout mBrowserFrameLayout;
    private FrameLayout mLaunchView;
    private FrameLayout mCustomViewContainer;
    private FrameLayout mContentView;
    private RelativeLayout mErrorView;
    private RelativeLayout mErrorBlockingView;
    private FrameLayout mBlankView;
    /**
     * Full-screen view currently shown by the chrome client, or null; inCustomView and
     * onHideCustomView both test it.
     */
    private View mCustomView;
    /**
     * Kept from onShowCustomView so that onHideCustomView can tell WebView the full-screen view
     * was dismissed.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private icWebViewClient mWebViewClient;
    private icWebChromeClient mWebChromeClient;

    /**
     * Copied from IControlApp.doLog in init and gates every log call in this class.
     */
    private boolean doLog = false;
    private String LOG_TAG = "icappicHTLM5";

    // Video download controls.
    private volatile boolean mVideoDownloadStarted = false;
    /**
     * Set by stopVideoDownloading and read by the download thread before connecting, after the
     * response, after each block read and before launch. It is volatile so the copy loop sees the
     * change, and it is cleared only by mDownloadResults.
     */
    private volatile boolean mCancelDownload = false;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view,
     * and mDownloadResults runs there instead of on the download thread.
     */
    final Handler mDownLoadCompleteHandler = new Handler();

    /**
     * Written by the download thread just before it posts mDownloadResults, which reads the flag
     * and then clears it.
     */
    boolean mDownloadError = false;
    boolean mDownloadPlayLaunchError = false;

    /**
     * Runs once after each download attempt. A download error takes precedence over a launch
     * error, and both are silenced if the user cancelled. For example, if the user cancels
     * mid-copy, the copy loop stops, launch is skipped and no message is shown. All three flags
     * are reset so the next download starts uncancelled.
     */
    final Runnable mDownloadResults = new Runnable() {
        @Override
        public void run() {
            icActivity.dismissProgressBar();
            mVideoDownloadStarted = false;

            if (!mCancelDownload) {
                if (mDownloadError) {
                    icActivity.handleNonBlockingError(icActivity.getString(R.string.STR_ERROR_UNABLE_TO_DOWNLOAD_VIDEO));
                } else if (mDownloadPlayLaunchError)
                    icActivity.handleNonBlockingError(icActivity.getString(R.string.STR_ERROR_UNABLE_TO_PLAY_VIDEO));
            }

            mDownloadError = false;
            mCancelDownload = false;
            mDownloadPlayLaunchError = false;
        }
    };

    /**
     * Each constructor delegates to init, so every inflation path builds the same pane hierarchy.
     */
    public icHTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public icHTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public icHTML5WebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Any exception here, including a context that is not an IControlApp, ends construction early
     * and shows the blocking error with the startup message.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void init(Context context) {
        try {
            mContext = context;
            icActivity = (IControlApp) mContext;
            doLog = IControlApp.doLog;
            mLayout = new FrameLayout(context);
            // Inflated with a null root, so the XML root's own layout params are dropped; the
            // addView below supplies COVER_SCREEN_PARAMS instead.
            mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(
                    icActivity).inflate(
                    R.layout.custom_screen, null);
            mLaunchView = (FrameLayout) mBrowserFrameLayout
                    .findViewById(R.id.launch_content);
            mContentView = (FrameLayout) mBrowserFrameLayout
                    .findViewById(R.id.main_content);
            mErrorBlockingView = (RelativeLayout) mBrowserFrameLayout
                    .findViewById(R.id.error_screen_blocking);
            mErrorView = (RelativeLayout) mBrowserFrameLayout
                    .findViewById(R.id.error_screen);
            mBlankView = (FrameLayout) mBrowserFrameLayout
                    .findViewById(R.id.blank_screen);
            mCustomViewContainer = (FrameLayout) mBrowserFrameLayout
                    .findViewById(R.id.fullscreen_custom_content);
            mLayout.addView(mBrowserFrameLayout,
                    icHTML5WebView.COVER_SCREEN_PARAMS);

            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            
            // 19 - KitKat only option to enable debugging of webview
            try {
                ApplicationInfo appInfo = icActivity.getApplicationInfo();
                // Web contents debugging is turned on only for debuggable builds on KitKat or
                // later; a failure in this check is swallowed so it cannot abort init.
                boolean isDebuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && isDebuggable)
                    setWebContentsDebuggingEnabled(true);
            } catch (Exception exception) {
                // Ingore
            }

            WebSettings webSettings = getSettings();
            // Neither passwords nor form data are stored by the WebView.
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            // Required for page scripts to reach the "shell" bridge added below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            mWebChromeClient = new icWebChromeClient();
            setWebChromeClient(mWebChromeClient);

            mWebViewClient = new icWebViewClient((IControlApp) mContext);
            setWebViewClient(mWebViewClient);

            icJsInterface icJs = new icJsInterface(icActivity);
            this.addJavascriptInterface(icJs, "shell");
            // The WebView lives inside the main_content pane, so hiding or showing that pane hides
            // or shows the pages.
            mContentView.addView(this);

        } catch (Exception ex) {
            if (doLog)
                Log.e(LOG_TAG, "Exception in HTMLWebView init(): " + ex.getMessage(), ex);
            showErrorBlockingView(mContext
                    .getString(R.string.STR_ERROR_STARTUP_VIEW));
        }
    }

    /**
     * Hides the blank and both error panes, shows the content pane, and clears the WebView
     * back/forward history. After recovery, going back therefore cannot reach earlier pages. The
     * launch pane is left untouched.
     */
    public void clearErrorView() {
        if (doLog)
            Log.i(LOG_TAG, "Start ClearErrorView");
        try {
            mBlankView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mErrorBlockingView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mContentView.requestFocus();

            clearHistory();

        } catch (Exception ex) {
            if (doLog)
                Log.e(LOG_TAG, "Exception in ClearErrorView: " + ex.getMessage(), ex);
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.STR_ERROR_UNABLE_TO_CLEAR_ERROR),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts only while the launch pane is visible, so calls after the first are no-ops.
     */
    public void clearLaunchView() {
        // Hide the SplashView.
        if (doLog)
            Log.i(LOG_TAG, "Start clearSplashView");
        try {
            if (mLaunchView.getVisibility() == View.VISIBLE) {
                mLaunchView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                mContentView.requestFocus();
            }

        } catch (Exception ex) {
            if (doLog)
                Log.e(LOG_TAG, "Exception in clearSplashView: " + ex.getMessage(), ex);
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.STR_ERROR_UNABLE_TO_CLEAR_LAUNCH_SCREEN),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Downloads the video on a background thread and then launches playback.
     */
    void downloadPlayVideo(final String url) {
        // Each call starts its own thread, and all calls share the same flag fields, Handler and
        // results Runnable.
        Thread downLoadThread = new Thread() {
            @Override
            public void run() {
                if (doLog)
                    Log.i(LOG_TAG, "Start downloadPlayVideo url="
                            + url);

                // The cancel flag is not reset here, so a cancel requested before the thread
                // starts still stops this download.
                mDownloadError = false;
                mDownloadPlayLaunchError = false;

                mVideoDownloadStarted = true;

                // The timestamp gives each download a new file name; for example, millis 123
                // yields videoclip123.dat.
                String filename = "videoclip" + String.valueOf(System.currentTimeMillis()) + ".dat";

                try {
                    if (!mCancelDownload) {
                        if (doLog)
                            Log.i(LOG_TAG, "Start video download.");
                        // This is a JVM-wide system property, so it turns off keep-alive for every
                        // HttpURLConnection in the process, not just this one.
                        System.setProperty("http.keepAlive", "false");
                        URL vidURL = new URL(url);
                        // The request carries the cookies the WebView's CookieManager holds for
                        // this URL; null or blank cookie strings are not sent.
                        String cookie = CookieManager.getInstance().getCookie(
                                url);
                        HttpURLConnection conn = (HttpURLConnection) vidURL.openConnection();
                        conn.setRequestMethod("GET");
                        // Thirty seconds each for connecting and for every read; a timeout throws
                        // and is reported as a download error.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        if ((cookie != null) && (!cookie.trim().equals(""))) {
                            conn.setRequestProperty("Cookie", cookie);
                        }
                        conn.setAllowUserInteraction(false);

                        conn.connect();

                        // Dump any cached video clips.
                        icActivity.clearVideoClipCache();

                        // Only a 200 response with no pending cancel is copied. Any other code, or
                        // a cancel at this point, disconnects and throws, which sets
                        // mDownloadError; the message is then hidden if the user had cancelled.
                        if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK) && (!mCancelDownload)) {
                            @SuppressWarnings("deprecation")
                            FileOutputStream fOutput = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                            InputStream vidStream = conn.getInputStream();
                            int downLoadReadBlock = 1024;
                            byte[] buffer = new byte[downLoadReadBlock];
                            int bufferLength = 0;

                            // Closed on every path, a failed or timed-out read too.
                            try {
                                // Copies in 1 KB blocks. The cancel check runs after each read, so
                                // a block read after cancelling is dropped. A read returning 0
                                // ends the loop just as end of stream does.
                                while (((bufferLength = vidStream.read(buffer)) > 0) && (!mCancelDownload)) {
                                    fOutput.write(buffer, 0, bufferLength);
                                }
                            } finally {
                                fOutput.close();
                                vidStream.close();
                                conn.disconnect();
                            }

                        } else {
                            conn.disconnect();
                            throw new Exception(
                                    "Unable to download video, response code not 200.");
                        }
                    }
                    if (doLog) Log.i(LOG_TAG, "End video download.");

                } catch (Exception exception) {
                    // Any failure in connecting, reading or writing posts the results and returns,
                    // so playback is never attempted.
                    if (doLog) Log.e(LOG_TAG, "downloadPlayVideo download video exception: " + exception.getMessage(), exception);
                    mDownloadError = true;
                    mDownLoadCompleteHandler.post(mDownloadResults);
                    return;
                }

                try {
                    if (doLog) Log.i(LOG_TAG, "Start video launch playback.");

                    // Skipped when cancelled, even if a complete or partial file was written.
                    if (!mCancelDownload) {
                        File vidFile = mContext.getFileStreamPath(filename);
                        if (doLog) Log.i(LOG_TAG, "filepath=" + vidFile.getAbsolutePath() + " filesize=" + vidFile.length());
                        // The activity is flagged before the player starts.
                        icActivity.flagPlayingVideoClip();
                        icVideoPlayerActivity.startVideoPlayer(mContext,
                                vidFile.getAbsolutePath());

                    }

                    if (doLog) Log.i(LOG_TAG, "End video playback launch.");

                } catch (Exception exception) {
                    if (doLog) Log.e(LOG_TAG, "downloadPlayVideo play video exception: " + exception.getMessage(), exception);
                    mDownloadPlayLaunchError = true;
                }

                // The download-failure path posts and returns on its own, so each call posts
                // mDownloadResults exactly once.
                mDownLoadCompleteHandler.post(mDownloadResults);
            }
        };

        downLoadThread.start();
    }

    /**
     * The outer frame holding all panes; this WebView is already a child within it, so this frame
     * is the view to add to a window.
     */
    public FrameLayout getLayout() {
        return mLayout;
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * True only when the content pane is shown or marked visible and the current URL contains
     * maSummary.jsp or nga/index.htm. For example, a visible pane on a page whose URL contains
     * neither gives false.
     */
    public boolean isSummaryShown() {
        if (doLog)
            Log.i(LOG_TAG, "Start isSummaryShown: "
                    + mContentView.isShown() + " visibilty: " + mContentView.getVisibility() + " this.url: " + this.getUrl());
        return (mContentView.isShown() || (mContentView.getVisibility() == View.VISIBLE))
                && ((this.getUrl().contains("maSummary.jsp")) || (this.getUrl().contains("nga/index.htm")));
    }

    /**
     * Returns whether a video download is currently running.
     */
    public boolean isVideoDownloadStarted() {
        if (doLog)
            Log.v(LOG_TAG, "isVideoDownloadStarted()");
        return mVideoDownloadStarted;
    }

    /**
     * The retry count and retry logic, like showPreSigninMenu below, belong to icWebViewClient;
     * these methods only forward to it.
     */
    public void resetRetryCount() {
        mWebViewClient.resetRetryCount();
    }

    public boolean retryConnect() {
        return mWebViewClient.retryConnect();
    }

    /**
     * Does nothing while the launch pane is visible, so the splash is never replaced by the blank
     * pane.
     */
    public void showBlankScreen() {
        if (doLog)
            Log.i(LOG_TAG, "Start showBlankScreen");
        try {
            if ((null != mBlankView)
                    && (mLaunchView.getVisibility() != View.VISIBLE)) {
                mContentView.setVisibility(View.GONE);
                mBlankView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            if (doLog)
                Log.e(LOG_TAG, "Exception in showBlankScreen: " + ex.getMessage(), ex);
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.STR_ERROR_UNABLE_TO_DISPLAY_ERROR),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Calls clearErrorView first, which resets every pane and clears history, and then shows the
     * blocking pane. Blank or null text leaves the layout's existing message in place. The pane's
     * first child must be a TextView.
     */
    public void showErrorBlockingView(String errorString) {
        clearErrorView();
        if (doLog)
            Log.i(LOG_TAG, "Start ShowErrorBlockingView");
        try {
            if (null != mErrorBlockingView) {

                if ((null != errorString) && (!errorString.trim().equals(""))) {
                    final TextView errorText = (TextView) mErrorBlockingView
                            .getChildAt(0);
                    errorText.setText(errorString);
                }

                mContentView.setVisibility(View.GONE);
                mBlankView.setVisibility(View.GONE);
                mErrorBlockingView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            if (doLog)
                Log.e(LOG_TAG, "Exception in ShowErrorBlockingView: " + ex.getMessage(), ex);
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.STR_ERROR_UNABLE_TO_DISPLAY_ERROR) + " "
                            + errorString, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Unlike showErrorBlockingView, this keeps the history and does not touch the blocking pane's
     * visibility.
     */
    public void showErrorView(String errorString) {
        if (doLog)
            Log.i(LOG_TAG, "Start ShowErrorView");
        try {
            if (null != mErrorView) {

                if ((null != errorString) && (!errorString.trim().equals(""))) {
                    final TextView errorText = (TextView) mErrorView
                            .getChildAt(0);
                    errorText.setText(errorString);
                }
                mContentView.setVisibility(View.GONE);
                mBlankView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            if (doLog)
                Log.e(LOG_TAG, "Exception in ShowErrorView: " + ex.getMessage(), ex);
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.STR_ERROR_UNABLE_TO_DISPLAY_ERROR) + " "
                            + errorString, Toast.LENGTH_SHORT).show();
        }

    }

    public boolean showPreSigninMenu() {
        return mWebViewClient.showPreSigninMenu();
    }

    /**
     * Marks the downloading as cancelled and dismisses the progress bar ui.
     */
    public void stopVideoDownloading() {
        if (doLog)
            Log.v(LOG_TAG, "stopVideoDownloading()");
        // Only raises the flag; the download thread notices it at its next check.
        // isVideoDownloadStarted stays true until mDownloadResults runs.
        icActivity.dismissProgressBar();
        mCancelDownload = true;
    }

    /**
     * Supplies full-screen video handling and page chrome; the poster and progress view are
     * created on first request and reused afterwards.
     */
    private class icWebChromeClient extends WebChromeClient {

        private Bitmap mDefaultVideoPoster;

        private View mVideoProgressView;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (doLog)
                Log.i(LOG_TAG, "Start getDefaultVideoPoster");
            if (null == mDefaultVideoPoster) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.default_video_poster);
            }
            return mDefaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (doLog)
                Log.i(LOG_TAG, "Start getVideoLoadingPregressView");
            if (null == mVideoProgressView) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mVideoProgressView = inflater.inflate(
                        R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (doLog)
                Log.i(LOG_TAG, "Web Console Message : " + message);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            // The app neither uses nor holds the location permission, so no origin gets it.
            callback.invoke(origin, false, false);
        }

        @Override
        public void onHideCustomView() {
            try {
                if (doLog)
                    Log.i(LOG_TAG, "Set view back to webVew");
                // With no full-screen view present, this returns early, so repeated hide calls are
                // harmless.
                if (mCustomView == null)
                    return;

                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                // The callback is notified only after the view is removed and the container
                // hidden.
                mCustomViewCallback.onCustomViewHidden();

                // Restores the WebView that onShowCustomView hid.
                icHTML5WebView.this.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                if (doLog)
                    Log.e(LOG_TAG, "Exception in icWebChromeClient.onHideCustomView: " + ex.getMessage(), ex);
                showErrorBlockingView(mContext
                        .getString(R.string.STR_ERROR_UNABLE_TO_HIDE_CUSTOM_VIEW));
            }
        }

        @Override
        public boolean onJsTimeout() {
            if (doLog)
                Log.i(LOG_TAG, "Start onJsTimeout");
            // Returning true tells WebView to interrupt the long-running script.
            return true;
        }

        /**
         * WebView reports 0 to 100, but the window progress feature expects 0 to 10000, so the
         * value is scaled; for example, 45 becomes 4500.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        /**
         * The page title becomes the activity title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) mContext).setTitle(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (doLog)
                Log.i(LOG_TAG, "Start ShowCustomView");
            try {

                icHTML5WebView.this.setVisibility(View.GONE);

                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // The view and its callback are stored so onHideCustomView can remove it and
                // notify WebView later.
                mCustomViewContainer.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // A failure here shows the non-blocking error pane, whereas a failure in
                // onHideCustomView shows the blocking one.
                if (doLog)
                    Log.e(LOG_TAG, "Exception in icWebChromeClient.onShowCustomView: " + ex.getMessage(), ex);
                showErrorView(mContext
                        .getString(R.string.STR_ERROR_UNABLE_TO_SHOW_CUSTOM_VIEW));
            }
        }
    }
}
