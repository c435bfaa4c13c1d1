package com.fenretix.conference2021.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the conference CMS for LoginScreen. Each call works on a thread of its own and
 * publishes its outcome through volatile fields, which LoginScreen polls off the main thread.
 */
public class CommonUtil {
    private final SharedPreferences settings;
    private final Activity activity;
    private final String email;
    private final String password;
    private volatile String authResponse = "notset";
    private volatile boolean downloadDone = false;

    public CommonUtil(SharedPreferences settings, Activity activity, String email, String password) {
        this.settings = settings;
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    /** Checks the credentials; on success stores the token, userID, username and dataPath. */
    public void checkAuth() {
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(new String(fetch("/api/login", form("email", email, "password", password)), "UTF-8"));
                settings.edit().putString("token", answer.getString("token"))
                        .putInt("userID", answer.getInt("userID"))
                        .putString("username", answer.getString("username"))
                        .putString("dataPath", activity.getFilesDir().getPath() + "/").commit();
                authResponse = answer.getString("status");
            } catch (Exception e) {
                authResponse = "failed: " + e;
            }
        }).start();
    }

    public String authenticationResponse() {
        return authResponse;
    }

    /** Registers this device with the CMS for the user's notifications. */
    public void sendToken() {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(() -> {
            try {
                fetch("/api/token", form("userAPIKey", settings.getString("token", ""), "deviceID", device));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** Downloads the event database, the background that it names and DefaultWelcomeX.jpg into dataPath. */
    public void getDownloads() {
        new Thread(() -> {
            String dataPath = settings.getString("dataPath", "");
            try {
                save(dataPath + DatabaseHelper.DB_NAME, fetch("/api/download?" + form("userAPIKey", settings.getString("token", "")), null));
                DatabaseHelper db = new DatabaseHelper(activity, dataPath);
                db.openDataBase();
                String background = db.getAppBackground();
                db.close();
                for (String file : new String[]{background, "/uploads/DefaultWelcomeX.jpg"}) {
                    save(dataPath + file.replace("/uploads/", ""), fetch(file, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                downloadDone = true;
            }
        }).start();
    }

    public boolean downloadCompleted() {
        return downloadDone;
    }

    /** The form of these name and value pairs, with the event's key. */
    private String form(String... pairs) throws IOException {
        String form = "eventAPIKey=" + URLEncoder.encode(settings.getString("eventAPIKey", ""), "UTF-8");
        for (int i = 0; i < pairs.length; i += 2) {
            form += "&" + pairs[i] + "=" + URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8");
        }
        return form;
    }

    /** GETs path from the CMS, or POSTs form to it; a refusal throws. */
    private byte[] fetch(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(settings.getString("CMS_URL", "") + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    private static void save(String file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
