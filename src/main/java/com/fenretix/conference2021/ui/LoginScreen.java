/*
 * Runs login: the user's credentials go to CommonUtil, and a background thread polls until
 * authentication resolves. On success it sends the token and waits for downloads. It then shows a
 * splash image for 6 s and a welcome HTML page for 6 s before starting MainActivity and finishing.
 * On failure it shows an error and re-enables the button. Labels, theme, login method, colours and
 * the data path all come from the "releaseInfo" preferences.
 */
package com.fenretix.conference2021.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenretix.conference2021.MainActivity;
import com.fenretix.conference2021.R;
import com.fenretix.conference2021.helper.CommonUtil;
import com.fenretix.conference2021.helper.DatabaseHelper;
import com.fenretix.conference2021.helper.NestedWebView;

import java.util.Timer;
import java.util.TimerTask;

public class LoginScreen extends Activity {
    ImageView splashView;
    NestedWebView webview;
    EditText emailField;
    EditText pwField;
    TextView errorMessage;
    TextView textInfo;
    Button loginButton;
    Button helpButton;
    SharedPreferences settings;
    String errorString = "";
    ProgressBar progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With readAgain false, the defaults from R.xml.release are written only on the first run,
        // so values stored later are kept.
        PreferenceManager.setDefaultValues(this, "releaseInfo", MODE_PRIVATE, R.xml.release, false);
        settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(settings.getInt("Theme.MyConference.Default", R.style.Theme_MyConference));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginscreen);
        splashView = findViewById(R.id.splash);

        webview = findViewById(R.id.nested_webview);
        webview.setVisibility(View.GONE);
        textInfo = findViewById(R.id.textInfo);
        // errorString is still its initial "" here, so this branch runs and assigns errorMessage,
        // which the click handlers and later screens use.
        if (errorString.length() == 0) {
            errorMessage = findViewById(R.id.errorMessage);
            errorMessage.setVisibility(View.GONE);
        }
        emailField = findViewById(R.id.emailFld);
        pwField = findViewById(R.id.pwFld);
        // The password field stays visible only when the login method contains "&". The default
        // "email" hides it, and login then uses only the email text.
        if (!settings.getString("userLoginMethod", "email").contains("&")) {
            pwField.setVisibility(View.GONE);
        }
        helpButton = findViewById(R.id.helpButton);
        helpButton.setText(settings.getString("Help", "Help"));
        helpButton.setTransformationMethod(null);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help opens this package's WebView activity on CMS_URL + "/help", or "none/help"
                // when no URL is stored.
                startActivity(new Intent(LoginScreen.this, WebView.class).putExtra("urlstring", settings.getString("CMS_URL", "none") + "/help"));
            }
        });

        loginButton = findViewById(R.id.loginButton);
        loginButton.setText(settings.getString("Login", "Login"));
        loginButton.setTransformationMethod(null);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //passes the entered username and password to CommonUtil for authentication.
                if ((emailField.getText().toString().length() + pwField.getText().toString().length()) > 2) {
                    CommonUtil cu = new CommonUtil(settings, LoginScreen.this, emailField.getText().toString(), pwField.getText().toString());
                    // checkAuth only starts authentication; its outcome is read later through
                    // authenticationResponse.
                    cu.checkAuth();
                    // The button is disabled so a second tap cannot start another login while the
                    // thread waits. Only the failure path re-enables it.
                    loginButton.setEnabled(false);
                    // Waits off the UI thread, which only shows the outcome.
                    new Thread(() -> {
                        // The thread polls every 50 ms while the response is "notset". It has no
                        // timeout, so it waits until CommonUtil changes the value.
                        while (cu.authenticationResponse().equalsIgnoreCase("notset"))
                            SystemClock.sleep(50);
                        // Any response other than "success", compared ignoring case, is handled as
                        // a failed login.
                        if (cu.authenticationResponse().equalsIgnoreCase("success")) {
                            cu.sendToken();
                            cu.getDownloads();
                            while (cu.downloadCompleted() == false) SystemClock.sleep(50);
                            runOnUiThread(() -> loadSplashScreen()); //load splash screen and WELCOME data on completion
                        } else {
                            runOnUiThread(() -> {
                                errorString = "Login unsuccessful. Please try again";
                                errorMessage.setText(errorString);
                                errorMessage.setVisibility(View.VISIBLE);
                                loginButton.setEnabled(true);
                            });
                        }
                    }).start();
                } else {
                    errorString = "Please enter your credentials first";
                    errorMessage.setText(errorString);
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Hides the keyboard and every login widget, then shows the app background image from the
     * local database. After 6000 ms a Timer calls loadWelcome.
     */
    public void loadSplashScreen() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        emailField.setVisibility(View.GONE);
        pwField.setVisibility(View.GONE);
        webview.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        textInfo.setVisibility(View.GONE);
        webview.setVisibility(View.GONE);
        DatabaseHelper db = new DatabaseHelper(this, settings.getString("dataPath", "none"));
        db.openDataBase();
        // "/uploads/" is removed from the stored background path and the rest is appended to
        // dataPath, so "/uploads/bg.jpg" becomes dataPath + "bg.jpg". If the file cannot be
        // decoded, createFromPath gives null and the splash view shows nothing.
        Drawable d = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + db.getAppBackground().replace("/uploads/", ""));
        splashView.setImageDrawable(d);
        db.close();
        Timer timer = new Timer();
        // The TimerTask runs on the Timer's own thread, not the UI thread, so loadWelcome posts
        // its work back with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadWelcome();
            }
        }, 6000);
    }

    /**
     * Shows the welcome page: a fixed welcome image plus an HTML page built from the first event's
     * data. After another 6000 ms it opens MainActivity.
     */
    public void loadWelcome() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                emailField.setVisibility(View.GONE);
                pwField.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);
                textInfo.setVisibility(View.GONE);
                Drawable d = BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "DefaultWelcomeX.jpg");
                splashView.setImageDrawable(d);
                webview = findViewById(R.id.nested_webview);
                webview.setVisibility(View.VISIBLE);
                DatabaseHelper db = new DatabaseHelper(LoginScreen.this, settings.getString("dataPath", "none"));
                db.openDataBase();
                // The page wraps the event HTML with the asset font named by "mainFont" and text
                // in "mainColor", which defaults to "#333".
                String html = "<html><head><meta name='viewport' content='width=device-width,initial-scale=1, maximum-scale=7'/>" +
                        "<style>@font-face {font-family:'clientFont';src: url('file:///android_asset/fonts/" + settings.getString("mainFont", "") +
                        "');} body{ font-family: clientFont, Helvetica, sans-serif; font-size:20px; color:" + settings.getString("mainColor", "#333") + ";}" +
                        " a{color:#999;text-decoration: none;}</style></head><body>";
                // The body content is column 11 of the first row that getEvents returns for the
                // stored user ID.
                html += db.getEvents(settings.getInt("userID", 0))[0][11];
                html += "</body></html>";
                db.close();
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setSupportZoom(true);
                webview.getSettings().setBuiltInZoomControls(true);
                webview.setBackgroundColor(Color.TRANSPARENT);
                // With the asset base URL, relative references in the event HTML resolve against
                // the app's bundled assets.
                webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
                Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {


                        Intent i = new Intent(LoginScreen.this, MainActivity.class);
                        startActivity(i);
                        // finish removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish();

                    }
                }, 6000); //show up for 6 seconds and then open MainActivity

            }
        });

    }

}
