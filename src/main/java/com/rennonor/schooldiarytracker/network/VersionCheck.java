/*
 * Fetches the app's public store listing page on a background thread and scrapes the published
 * version string from its HTML. ASyncCheck.doInBackground reads the page line by line, stores the
 * text that follows the softwareVersion marker in mVersionDownloadable, and returns one of five
 * integer status codes. onPostExecute passes that stored version to the listener only for
 * VERSION_DOWNLOADABLE_FOUND and calls onError with an empty string for every other code.
 */
package com.rennonor.schooldiarytracker.network;

import android.content.Context;
import android.os.AsyncTask;

import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is used to asynchronously read the version of the App uploaded on google playstore.
 */

public class VersionCheck  {

    private static final String TAG = "VersionCheck";


    public static class ASyncCheck extends AsyncTask<String, Integer, Integer> {


        private static final String PLAY_STORE_ROOT_WEB = "https://play.google.com/store/apps/details?id=";
        private static final String PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER = "We're sorry, the requested URL was not found on this server.";
        private static final String PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION = "itemprop=\"softwareVersion\"> ";
        private static final String PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT = "  </div> </div>";

        /**
         * These are the status codes that doInBackground returns; only 0 leads to onSuccess.
         */
        private static final int VERSION_DOWNLOADABLE_FOUND = 0;
        private static final int MULTIPLE_APKS_PUBLISHED = 1;
        private static final int NETWORK_ERROR = 2;
        private static final int PACKAGE_NOT_PUBLISHED = 3;
        private static final int STORE_ERROR = 4;

        CustomListener.ResponseListener mResultInterface;
        Context mContext;
        String mVersionDownloadable;

        public ASyncCheck(CustomListener.ResponseListener mResultInterface, Context mContext) {
            this.mResultInterface = mResultInterface;
            this.mContext = mContext;

            Logger.logger(TAG+": ASyncCheck");
        }

        @Override
        protected Integer doInBackground(String... params) {

            // With no connectivity, no request is made and the result is NETWORK_ERROR.
            if (IOUtils.isConnectingToInternet(mContext)) {
                HttpURLConnection con = null;

                try {
                    Logger.logger(TAG+": doInBackground");
                    con = (HttpURLConnection) new URL(PLAY_STORE_ROOT_WEB + mContext.getPackageName()).openConnection();
                    con.setReadTimeout(4000);
                    con.setConnectTimeout(5000);
                    con.setRequestMethod("GET");

                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.contains(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION)) {
                            // The offset 28 is the length of the marker string, so the substring
                            // starts just after it. The split then cuts off the closing tags: a
                            // line ending in softwareVersion"> 1.2.3  </div> </div> gives 1.2.3. A
                            // later matching line overwrites an earlier one.
                            String versionLine = line.substring(line.lastIndexOf(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION) + 28);
                            mVersionDownloadable = versionLine.split(PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT)[0];
                        } else if (line.contains(PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER)) {
                            return PACKAGE_NOT_PUBLISHED;
                        }
                    }

                    if (mVersionDownloadable == null)
                        return STORE_ERROR;

                    // A captured value without any digit is reported as MULTIPLE_APKS_PUBLISHED
                    // instead of a version.
                    if(containsNumber(mVersionDownloadable))
                        return VERSION_DOWNLOADABLE_FOUND;
                    else
                        return MULTIPLE_APKS_PUBLISHED;

                } catch (IOException e) {
                    return NETWORK_ERROR;
                } finally {
                    // Closes the page's stream and socket on every return.
                    if (con != null)
                        con.disconnect();
                }
            }
            return NETWORK_ERROR;
        }

        @Override
        protected void onPostExecute(Integer endResult) {
            Logger.logger(TAG+": onPostExecute="+endResult);
            if (endResult == VERSION_DOWNLOADABLE_FOUND) {
                mResultInterface.onSuccess(mVersionDownloadable);
            } else {
                mResultInterface.onError("");
            }
        }


        public final boolean containsNumber(String input) {

            // String.matches must match the whole string, so the leading and trailing .* let a
            // single digit anywhere count; for example, "1.2" gives true and "abc" gives false.
            return input.matches(".*[0-9].*");
        }

    }


}
