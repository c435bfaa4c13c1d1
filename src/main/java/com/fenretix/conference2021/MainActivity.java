package com.fenretix.conference2021;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenretix.conference2021.ui.BCFragment.BCFragment;

/**
 * The app's main screen: shows the business card in R.id.nav_host_fragment, where the card's
 * buttons open the other fragments.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_fragment, new BCFragment())
                    .commit();
        }
    }
}
