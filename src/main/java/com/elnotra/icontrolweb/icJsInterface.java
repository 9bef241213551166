/*
 * Bridge object that icHTML5WebView gives to page scripts under the name "shell". Each method
 * forwards a page call to the IControlApp activity, and several log under the tag icappjs first.
 * Only serverJavaScriptReady moves its work to the UI thread and catches failures. The others call
 * the activity directly on whatever thread invokes them.
 */
package com.elnotra.icontrolweb;

import android.util.Log;

public final class icJsInterface {
    private IControlApp icActivity;

    /**
     * Holds the activity given at construction; every bridge method forwards to it.
     */
    icJsInterface(IControlApp icActivity) {
        this.icActivity = icActivity;
    }

    public void ajaxServletRequest(String url) {
            icActivity.ajaxServerRequest(url);
    }
    
    public void appConnectionOk() {
        Log.i("icappjs", "App Connection Ok called by web app");
        icActivity.webAppConnectionTestOk();
    }

    public void appReady() {
        Log.i("icappjs", "App ready called by web app");
        icActivity.webAppReady();
    }

    public void appReconnect() {
        Log.i("icappjs", "App reconnect for me called by web app");
        icActivity.webAppReconnect();
    }

    /**
     * Shows the default loading message before retrying, so the progress bar is up while the page
     * reloads.
     */
    public void connectionTrouble() {
        Log.i("icappjs", "Connection trouble reported by web app");
        icActivity.showProgressBar(icActivity.getString(R.string.STR_URL_LOADING_DEFAULT));
        icActivity.retryLoadUrl();
    }

    public void dismissProgressBar() {
        icActivity.dismissProgressBar();
    }

    /**
     * Returns the activity's answer to the page unchanged as a string.
     */
    public String getIsScreenPortrait() {
        Log.i("icappjs", "getIsScreenPortrait");
        return icActivity.getIsScreenPortrait();
    }

    public void launchAppSupportMail(String mailto, String subject, String msg) {
        Log.i("icappjs", "Launching rate the app url ");
        icActivity.launchAppSupportMail(mailto, subject, msg);
    }

    public void launchRateThisAppUrl() {
        Log.i("icappjs", "Launching rate the app url ");
        icActivity.launchRateThisAppUrl();
    }

    public void launchUrlInBrowser(String url) {
        Log.i("icappjs", "Launching url " + url);
        icActivity.launchUrlInBrowser(url);
    }

    public void releaseBackButtonControl() {
        icActivity.disableWebAppBackButtonControl();
    }

    public void serverJavaScriptReady() {
        Log.i("icappjs", "serverJavaScriptReady called");
        // Work is moved to the UI thread, and any exception is only logged, so the page's call
        // always returns normally.
        icActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    icActivity.initiateJavaScriptCommunication();
                }
                catch (Exception ex)
                {
                    Log.e("icappjs", "serverJavaScriptReady.runOnUiThread caught" + ex, ex);
                }
            }
        });
    }

    public void setLocale(String languagecode, String countrycode) {
        Log.i("icappjs", "Setting locale and Country Code " + languagecode + "_" + countrycode);
        icActivity.setLocale(languagecode, countrycode);
    }

    /**
     * Uses the timeout variant of the progress bar, unlike connectionTrouble.
     */
    public void showProgressBar(String message) {
        icActivity.showProgressBarWithTimeout(message);
    }

    public void signout() {
        icActivity.webAppSignout();
    }

    public void startLivePlayer(String streamerURL,
            String port,
            String user,
            String password,
            String captureVideoURL,
            String capturePictureURL,
            String cameraName,
            String server,
            String jsonStrings)
    {
        // Passes this bridge to the activity along with the stream, capture and credential values.
        icActivity.startLivePlayer(streamerURL, port, user, password, captureVideoURL, capturePictureURL, cameraName, server, jsonStrings, this);
    }

    public void takeBackButtonControl() {
        icActivity.enableWebAppBackButtonControl();
    }
}
