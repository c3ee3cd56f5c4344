/*
 * Signs a driver in. The username must look like an email or a phone number, then LogInTask checks
 * the credentials, and only the driver role has its session id stored before CurrentUserTask loads
 * the user. Success on that second call opens HomeTabActivity and closes this screen, and a saved
 * current user skips the form entirely. One progress dialog spans both calls, and each listener
 * outcome dismisses it. A dialog sends a forgot-password request by email, and no network at
 * launch shows a dialog that opens wireless settings or closes the activity.
 */
package com.rennonor.schooldiarytracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.Authorization;
import com.rennonor.schooldiarytracker.models.VWeetContact;
import com.rennonor.schooldiarytracker.network.UserTask;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.FontUtils;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

public class LoginActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private String TAG = "Login";
    EditText edtUserName, edtPassword;
    private Button btnLogin;
    private Context context;
    /**
     * Shown by login and dismissed by whichever listener callback ends the flow, or in onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        getSupportActionBar().hide();
        context = this;
        // Finds views, wires the login button and may redirect straight to the home screen.
        startNavigation();
    }

    /*This method start navigation and get reference of views*/
    private void startNavigation() {
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is accepted if it passes either the email or the phone check; only then is
                // the keyboard hidden and login run.
                if (!IOUtils.isEmail(edtUserName.getText().toString()) && !IOUtils.isPhoneNo(edtUserName.getText().toString()))
                    Toast.makeText(context, R.string.msg_enter_valid_email, Toast.LENGTH_SHORT).show();
                else {
                    IOUtils.hideKeyBoard(edtUserName.getApplicationWindowToken());
                    login();
                }
            }
        });

        FontUtils.setFont(context, edtUserName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, edtPassword, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);

        // A saved current user means a session already exists, so HomeTabActivity opens with
        // IS_NEWER_THAN passed as both key and value, and this activity finishes.
        if (PreferenceManager.getCurrentUser(context) != null) {
            Intent intent = new Intent(context, HomeTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constants.IS_NEWER_THAN, Constants.IS_NEWER_THAN);
            context.startActivity(intent);
            this.finish();
        } else {
            // The network check runs only when no user is saved, i.e. only when the form is
            // actually shown.
            if (!IOUtils.isConnectingToInternet(getApplicationContext()))
                checkNetworkConnection();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps: Settings opens wireless settings, No
     * finishes this activity.
     */
    private void checkNetworkConnection() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Network connection error:");

        // Setting Dialog Message
        alertDialog.setMessage("Please check network settings!")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ((LoginActivity) context).finish();
                    }
                });
        alertDialog.create();
        alertDialog.show();
    }


    @Override
    public void onClick(View v) {
        // Handles the forgot-password button and repeats the same login validation used by the
        // button listener in startNavigation.
        switch (v.getId()) {

            case R.id.btnForgot:
                forgotPasswordDialog();
                break;
            case R.id.btnLogin:
                if (!IOUtils.isEmail(edtUserName.getText().toString()) && !IOUtils.isPhoneNo(edtUserName.getText().toString()))
                    Toast.makeText(context, R.string.msg_enter_valid_email, Toast.LENGTH_SHORT).show();
                else {
                    IOUtils.hideKeyBoard(edtUserName.getApplicationWindowToken());
                    login();
                }
                break;
        }
    }

    /*this method shows forgot password dialog*/
    private void forgotPasswordDialog() {
        // The dialog has no title; Cancel dismisses it, and Send validates the email first.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_password);
        dialog.show();

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
                String email = edtEmail.getText().toString().trim();
                // Empty and malformed emails get different messages, and the dialog stays open
                // until a valid address is sent.
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(context, R.string.msg_enter_email, Toast.LENGTH_SHORT).show();
                } else if (!IOUtils.isEmail(email)) {
                    Toast.makeText(context, R.string.msg_enter_valid_email, Toast.LENGTH_SHORT).show();
                } else {
                    forgotPassword(email);
                    dialog.dismiss();
                }
            }
        });
    }

    /* this method validate userName and password and do login also*/
    private void login() {
        // Both fields are trimmed before the empty checks, so a value of only spaces counts as
        // empty.
        String email = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(context, R.string.msg_enter_username, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.msg_enter_password, Toast.LENGTH_SHORT).show();
        } else {
            // The task runs asynchronously and reports back through logInListener; the progress
            // dialog is shown right after it starts.
            UserTask.LogInTask loginTask = new UserTask.LogInTask(context, email, password, logInListener);
            loginTask.execute();
            progressDialog = ProgressDialog.show(context, "", "Logging In... Please Wait.");
        }
    }

    /*This method starts the forgot password request for the given email address.*/
    private void forgotPassword(String email) {
        UserTask.ForgotPasswordTask forgotPwdTask = new UserTask.ForgotPasswordTask(context, email, forgotPasswordListener);
        forgotPwdTask.execute();
    }


    CustomListener.LogInListener logInListener = new CustomListener.LogInListener() {

        @Override
        public void onUnauthorized() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Authorization authorization) {
            // The role is compared case-insensitively, and only "driver" continues. Its session id
            // becomes the stored authorization that the following CurrentUserTask uses, and the
            // progress dialog stays up across that second call.
            if (authorization.getRole().equalsIgnoreCase("driver")) {
                PreferenceManager.setAuthorization(context, authorization.getSession().getId());
                UserTask.CurrentUserTask currUserTask = new UserTask.CurrentUserTask(context, userListener);
                currUserTask.execute();
            } else {
                // Other roles are told to use the other app, and no session is stored.
                Toast.makeText(context, "This App is only for drivers, Parent and Admins can access tracker from SchoolDiary app's Tracker Menu.", Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(String message) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
            }
        }

    };

    CustomListener.ForgotPasswordListener forgotPasswordListener = new CustomListener.ForgotPasswordListener() {

        @Override
        public void onSuccess(String response) {
            Logger.logger(TAG, "forgotPasswordListener onSuccess() ");
            // Only the EMAIL_NOT_FOUND response shows a toast; any other success response is only
            // logged.
            if (response.equalsIgnoreCase(Constants.EMAIL_NOT_FOUND))
                Toast.makeText(context, Constants.EMAIL_NOT_FOUND, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError() {
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Second step of login: it loads the current user after the session is stored and ends the
     * progress dialog on every outcome.
     */
    CustomListener.UserListener userListener = new CustomListener.UserListener() {

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(VWeetContact contact) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Same flags and extra as the saved-user path in startNavigation, so HomeTabActivity
            // is opened the same way from both.
            Intent intent = new Intent(context, HomeTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constants.IS_NEWER_THAN, Constants.IS_NEWER_THAN);
            context.startActivity(intent);
            finish();
        }

        @Override
        public void onError() {
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            Logger.logger(TAG, "userListener on error");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /*-- Lifecycle methods Start--*/
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Walks the view tree from rootView so that background drawables no longer keep callbacks
        // to the views.
        unbindDrawables(findViewById(R.id.rootView));
        System.gc();
    }

    /**
     * Recursive and depth-first: each view's background callback is cleared, then every child of a
     * ViewGroup is visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }
    /*-- Lifecycle methods End--*/

}
