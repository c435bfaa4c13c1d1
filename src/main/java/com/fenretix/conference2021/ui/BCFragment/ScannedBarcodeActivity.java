/*
 * Starts a QR scan on first creation. onActivityResult then looks the scanned text up as a
 * delegate username, adds that delegate to the user's contacts, toasts the outcome and finishes.
 */
package com.fenretix.conference2021.ui.BCFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.fenretix.conference2021.helper.DatabaseHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/** Scans another delegate's card, stores that delegate as a contact and returns to the card. */
public class ScannedBarcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so a restored instance waits for the scan already started instead
        // of launching a second one.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan yields no contents, so nothing is stored and no toast shows; the finish
        // below runs in every case and returns to the card.
        if (result != null && result.getContents() != null) {
            SharedPreferences settings = getSharedPreferences("releaseInfo", MODE_PRIVATE);
            DatabaseHelper db = new DatabaseHelper(this, settings.getString("dataPath", "none"));
            db.openDataBase();
            boolean added = db.addContact(settings.getInt("userID", 0), result.getContents());
            db.close();
            Toast.makeText(this, added ? "Contact added" : "Unknown card: " + result.getContents(), Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
