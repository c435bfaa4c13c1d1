/*
 * Forwards a launch straight to MainActivity: it applies the stored theme, copies the
 * "menuFragment" and "ID" extras into a new intent, starts MainActivity and finishes at once, so
 * it never stays on screen.
 */
package com.fenretix.conference2021.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenretix.conference2021.MainActivity;
import com.fenretix.conference2021.R;

public class NotificationScreen extends Activity {

    SharedPreferences settings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
        setTheme(settings.getInt("Theme.MyConference.Default", R.style.Theme_MyConference));


        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationscreen);
        String menuFragment = getIntent().getStringExtra("menuFragment");
        // A missing ID is forwarded as 0, and a missing menuFragment as null.
        int ID = getIntent().getIntExtra("ID", 0);
        Intent ni = new Intent(NotificationScreen.this, MainActivity.class);
        ni.putExtra("menuFragment", menuFragment);
        ni.putExtra("ID", ID);
        startActivity(ni);
        finish();
    }

}
