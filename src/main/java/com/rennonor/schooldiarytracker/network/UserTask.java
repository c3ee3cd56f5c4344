/*
 * Groups AsyncTask subclasses that each send one user-related HTTP request through NetworkUtils on
 * a background thread and report the outcome to a CustomListener on the UI thread. Each
 * doInBackground maps the response code, or a caught exception, to a plain Object: a parsed model
 * or body string on success, an ErrorMessages for connection failures, a marker string for some
 * server outcomes, or null otherwise. Each onPostExecute then dispatches that Object by its type
 * to the listener's onSuccess or onError. UpdateProfileTask and ForgotPasswordTask show a
 * ProgressDialog in onPreExecute and dismiss it in onPostExecute, so their Context must be able to
 * host a dialog.
 */
package com.rennonor.schooldiarytracker.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.Authorization;
import com.rennonor.schooldiarytracker.models.ResponseData;
import com.rennonor.schooldiarytracker.models.VWeetContact;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.ErrorMessages;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.NetworkUtils;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * This class contains all the Asynctask needed to perform network related tasks involving users
 * It receives the parameter from the caller and also sends the data back to from where it was called.
 */

public class UserTask {

    /* LOG IN ASYNCTASK */
    /* -----------------*/

    public static class LogInTask extends AsyncTask<Void, Void, Object> {

        /**
         * Sent as the username and password fields of the JSON request body.
         */
        private String userName;
        private String password;
        private CustomListener.LogInListener signInListener;

        /**
         * The Context argument is not stored; only the credentials and the listener are kept.
         */
        public LogInTask(Context context, String userName, String password, CustomListener.LogInListener signInListener) {
            this.userName = userName;
            this.password = password;
            this.signInListener = signInListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {

                // Gson's JsonObject escapes the values, so quotes or backslashes in a password
                // still produce valid JSON.
                JsonObject logInData = new JsonObject();
                logInData.addProperty("username", userName);
                logInData.addProperty("password", password);

                ResponseData responseData = NetworkUtils.sendHttpPost("https://api.backend.example/" + Constants.LOGIN_URL, logInData.toString());

                switch (responseData.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK: {

                        // If parsing throws, this case has no return, so control falls through
                        // into the HTTP_INTERNAL_ERROR case below and ends as "login failed" or
                        // null, depending on whether the body contains the word failure.
                        try {
                            return new Gson().fromJson(responseData.getResponse(), Authorization.class);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                        // A 500 body such as {"status":"failure"} yields the "login failed"
                        // string, while any other 500 body yields null.
                        if (responseData.getResponse().contains("failure")) {

                            return "login failed";
                        }
                        return null;

                    }
                }

                // Any other status code, such as 401 or 404, yields null.
                return null;
            } catch (UnknownHostException unknownException) {
                unknownException.printStackTrace();
                // Host lookup failures, timeouts and refused connections all become the same
                // network message; every other exception falls to the last catch and yields null.
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (SocketTimeoutException socketException) {
                socketException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (ConnectException connectException) {
                connectException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The checks run in order: ErrorMessages first, then null, then String. Anything else
            // is cast to Authorization, which holds because doInBackground returns only these four
            // kinds of result.
            if (o instanceof ErrorMessages) {
                signInListener.onError(((ErrorMessages) o).getMessage());
            } else if (o == null)
                signInListener.onError(null);
            else if (o instanceof String)
                signInListener.onError((String) o);
            else
                signInListener.onSuccess((Authorization) o);

        }


    }

    /* UPDATE LOCATION AND PROFILE ASYNCTASK */
    /*---------------------------------------*/

    public static class UpdateUserLocationTask extends AsyncTask<Void, Void, Object> {

        /**
         * Sent unchanged as the PUT body, so the caller must pass it already in the format the
         * server expects.
         */
        private String updatedLocation;

        private CustomListener.LocationUpdateListener locationUpdateListener;

        private String TAG = "UpdateLocationTask";


        public UpdateUserLocationTask(Context context, String updatedLocation, CustomListener.LocationUpdateListener locationUpdateListener) {
            this.locationUpdateListener = locationUpdateListener;
            this.updatedLocation = updatedLocation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {

            try {

                ResponseData responseData = NetworkUtils.sendHttpPut("https://api.backend.example/" + Constants.USER_URL, updatedLocation);

                // A 200, 201 or 204 response returns Boolean true; a 401, a 500 or any other code
                // returns null.
                switch (responseData.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK:
                    case HttpsURLConnection.HTTP_CREATED: {
                        Logger.logger(TAG, TAG + "SC: OK");
                        return true;

                    }
                    case HttpsURLConnection.HTTP_NO_CONTENT: {
                        Logger.logger(TAG, TAG + "SC: OK");
                        return true;
                    }
                    case HttpsURLConnection.HTTP_UNAUTHORIZED: {
                        return null;
                    }
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                        return null;
                    }

                }

                return null;

            } catch (UnsupportedEncodingException e) {
                // Encoding and other failures are handled the same way, with null, so the listener
                // cannot tell them apart.
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        protected void onPostExecute(Object o) {

            super.onPostExecute(o);

            // Catches exceptions thrown by the listener so that they do not propagate out of
            // onPostExecute.
            try {

                // Only null versus non-null matters here; on success the listener always receives
                // true, never the response body.
                if (o == null) {
                    locationUpdateListener.onError();
                } else {

                    locationUpdateListener.onSuccess(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Serializes the VWeetContact with Gson and PUTs it to the user endpoint while a blocking
     * progress dialog is shown.
     */
    public static class UpdateProfileTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private VWeetContact profile;
        private CustomListener.SignupListener signupListener;
        private ProgressDialog progressDialog;


        public UpdateProfileTask(Context context, VWeetContact profile, CustomListener.SignupListener signupListener) {
            this.profile = profile;
            this.context = context;
            this.signupListener = signupListener;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts; onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", "Updating...Please wait.");
        }

        @Override
        protected Object doInBackground(Void... voids) {

            try {

                Gson gson = new Gson();

                // The Gson output is passed through org.json's JSONObject, so a JSONException here
                // lands in the general catch and yields null.
                JSONObject jsonObject = new JSONObject(gson.toJson(profile));

                ResponseData responseData = NetworkUtils.sendHttpPut("https://api.backend.example/" + Constants.USER_URL, jsonObject.toString());

                // A 200 or 201 returns the raw response body string, a 500 returns the
                // internal-server-error message, and a 401 or any other code returns null.
                switch (responseData.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK:
                    case HttpsURLConnection.HTTP_CREATED: {
                        return responseData.getResponse();
                    }
                    case HttpsURLConnection.HTTP_UNAUTHORIZED: {
                        return null;
                    }
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                        return new ErrorMessages(ErrorMessages.MESSAGE_INTERNAL_SERVER_ERROR);
                    }
                    default:
                        return null;
                }
            } catch (UnknownHostException unknownException) {
                unknownException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (SocketTimeoutException socketException) {
                socketException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (ConnectException connectException) {
                connectException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {

                // The dialog is dismissed first, so it closes even if the listener call below
                // throws.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // On success the result is the body String, so toString passes that body itself to
                // the listener.
                if (o instanceof ErrorMessages) {
                    signupListener.onError(((ErrorMessages) o).getMessage());
                } else if (o == null)
                    signupListener.onError(null);
                else
                    signupListener.onSuccess(o.toString());

            } catch (Exception e) {
                // A listener failure is reported once more as onError(null); if onError itself
                // throws here, that exception escapes.
                e.printStackTrace();
                signupListener.onError(null);
            }
        }
    }

    /* GET CURRENT USER AND FORGOT PASSWORD ASYNCTASK */
    /* ----------------------------------------------*/

    public static class CurrentUserTask extends AsyncTask<Void, Void, Object> {


        private Context context;
        private CustomListener.UserListener userListener;

        public CurrentUserTask(Context context, CustomListener.UserListener userListener) {
            this.context = context;
            this.userListener = userListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {

            try {

                // A GET request to the user endpoint, with no body.
                ResponseData responseData = NetworkUtils.sendHttpGet("https://api.backend.example/" + Constants.USER_URL);

                switch (responseData.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK:
                    case HttpsURLConnection.HTTP_CREATED: {

                        Logger.logger("setting setCurrentUser:" + responseData.getResponse());

                        // The body is parsed by org.json first, so malformed JSON throws before
                        // Gson runs and before anything is stored. The re-serialized string is
                        // then mapped to VWeetContact.
                        VWeetContact vWeetContact = new Gson().fromJson(new JSONObject(responseData.getResponse()).toString(), VWeetContact.class);

                        Logger.logger("setting setCurrentUser:" + responseData.getResponse());
                        // The raw response body, not the re-serialized string, is saved as the
                        // current user, and only after parsing has succeeded.
                        PreferenceManager.setCurrentUser(context, responseData.getResponse());

                        return vWeetContact;
                    }
                    case HttpsURLConnection.HTTP_UNAUTHORIZED: {
                        return null;
                    }
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                        return null;
                    }
                    default:
                        return null;
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {

                // A non-null result is always a VWeetContact, because every other path in
                // doInBackground returns null.
                if (o == null) {
                    userListener.onError();
                } else
                    userListener.onSuccess((VWeetContact) o);

            } catch (Exception e) {
                e.printStackTrace();
                userListener.onError();
            }
        }
    }

    public static class ForgotPasswordTask extends AsyncTask<Void, Void, Object> {


        private String email;
        private Context context;
        private ProgressDialog progressDialog;
        private CustomListener.ForgotPasswordListener forgotPasswordListener;

        public ForgotPasswordTask(Context context, String email, CustomListener.ForgotPasswordListener forgotPasswordListener) {
            this.email = email;
            this.context = context;
            this.forgotPasswordListener = forgotPasswordListener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(context, "", "Please wait.");

        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {

                // The email is URL-encoded into the query, and the POST carries a null body.
                ResponseData responseData = NetworkUtils.sendHttpPost("https://api.backend.example/" + Constants.FORGOT_PASSWORD_URL + URLEncoder.encode(email, "UTF-8"), null);

                // A 200 returns the body text and a 404 returns Constants.EMAIL_NOT_FOUND; a 500
                // or any other code returns null.
                switch (responseData.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK: {
                        try {
                            return responseData.getResponse();

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }


                    }
                    case HttpsURLConnection.HTTP_NOT_FOUND: {
                        return Constants.EMAIL_NOT_FOUND;
                    }
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                        return null;

                    }
                    default:
                        return null;
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog is dismissed without a null check, which relies on onPreExecute having
            // run before this, as AsyncTask guarantees.
            progressDialog.dismiss();
            // EMAIL_NOT_FOUND arrives through onSuccess just like a normal body, so the listener
            // must compare the string itself to tell the two apart.
            if (o == null) {
                forgotPasswordListener.onError();
            } else
                forgotPasswordListener.onSuccess((String) o);

        }
    }

    /* VERSION UPGRADE ASYNCTASK */
    /*---------------------------*/


    public static class VersionUpgradeTask extends AsyncTask<Void, Void, Object> {


        private CustomListener.VersionUpgradeListener versionUpgradeListener;

        private Context context;

        private String TAG = "USERTASK==";

        public VersionUpgradeTask(Context context, CustomListener.VersionUpgradeListener versionUpgradeListener) {

            this.context = context;
            this.versionUpgradeListener = versionUpgradeListener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... voids) {

            try {

                // Reads the installed versionName; if the package is not found, the exception
                // falls to the final catch and yields null.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String currentVersion = packageInfo.versionName;


                // Sends the installed version string to the version endpoint through NetworkUtils.
                ResponseData responseData = NetworkUtils.sendHttpGetForVersonCheck("https://api.backend.example/" + Constants.VESION_UPGRADE, currentVersion);

                switch (responseData.getResponseCode()) {
                    case HttpsURLConnection.HTTP_OK:
                        // Normally this case ends at the return; only if an exception is caught
                        // does control fall through to the 500 case and return null.
                        try {
                            Logger.logger(TAG + responseData.getResponse());
                            return responseData.getResponse();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case HttpsURLConnection.HTTP_INTERNAL_ERROR: {
                        return null;
                    }
                    default:
                        return null;
                }
            } catch (UnknownHostException unknownException) {
                unknownException.printStackTrace();

                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (SocketTimeoutException socketException) {
                socketException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (ConnectException connectException) {
                connectException.printStackTrace();
                return new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Every failure, whether network or otherwise, is reported as onSuccess(false), so
            // this listener never gets an error callback.
            if (o instanceof ErrorMessages) {
                versionUpgradeListener.onSuccess(false);
            } else if (o == null)
                versionUpgradeListener.onSuccess(false);
            else {

                Logger.logger("VERSION response=" + o.toString());
                // The decision is a substring test: any body containing true, such as
                // {"upgrade":true}, leads to onSuccess(true).
                if (o.toString().contains("true"))
                    versionUpgradeListener.onSuccess(true);
                else
                    versionUpgradeListener.onSuccess(false);

            }
        }


    }


}
