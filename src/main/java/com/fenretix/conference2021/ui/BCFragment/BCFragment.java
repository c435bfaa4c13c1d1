/*
 * Builds the business card screen by reading colours and the username from the "releaseInfo"
 * preferences and drawing the username as a QR code on the profile image button. It then wires
 * three buttons. Scan starts ScannedBarcodeActivity. Edit swaps the host fragment for a
 * WebFragment that loads a profile edit URL built from stored settings. List swaps it for a
 * NavigationBCFragment set up as a contact listing. Both swaps go on the back stack, so Back
 * returns here.
 */
package com.fenretix.conference2021.ui.BCFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.fenretix.conference2021.R;
import com.fenretix.conference2021.ui.WebFragment.WebFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class BCFragment extends Fragment {

    private BCFragmentModel viewModel;
    DisplayMetrics dm;
    TextView title;
    TextView subtitle;
    SharedPreferences settings;
    View rootView;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Preferences are loaded first because every colour lookup and the username below read
        // from them.
        settings = getActivity().getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
        viewModel =
                ViewModelProviders.of(this).get(BCFragmentModel.class);
        rootView = inflater.inflate(R.layout.fragment_bc, container, false);
        dm = getResources().getDisplayMetrics();
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        // The stored "mainColor", or the colorPrimary resource string when unset, must be a string
        // Color.parseColor accepts, such as "#RRGGBB", or it throws.
        title.setTextColor(Color.parseColor(settings.getString("mainColor", getResources().getString(R.color.colorPrimary))));
        subtitle.setTextColor(Color.parseColor(settings.getString("mainColor", getResources().getString(R.color.colorPrimary))));
        //qr code generation from user profile
        ImageButton imgbtn = rootView.findViewById(R.id.profileImage);
        // The button becomes a square half the screen width: on a 1080 px wide screen it is 540 x
        // 540.
        imgbtn.getLayoutParams().height = (int) (dm.widthPixels * 0.5);
        imgbtn.getLayoutParams().width = (int) (dm.widthPixels * 0.5);

        // The empty default applies when no username has been stored.
        String username = settings.getString("username", "");
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The QR matrix is 200 x 200 and the bitmap is scaled by the button. Empty contents
            // make encode throw IllegalArgumentException, which is caught below.
            BitMatrix bitMatrix = multiFormatWriter.encode(username, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            imgbtn.setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            // Encoding failure is only logged, so the screen still shows, just without a QR image.
            e.printStackTrace();
        }
        Button scanbtn = rootView.findViewById(R.id.scanbccard);
        Button editbtn = rootView.findViewById(R.id.myprofile);
        Button listbtn = rootView.findViewById(R.id.scannedList);

        scanbtn.setTextColor(Color.parseColor(settings.getString("mainColor", getResources().getString(R.color.colorPrimary))));
        editbtn.setTextColor(Color.parseColor(settings.getString("mainColor", getResources().getString(R.color.colorPrimary))));
        listbtn.setTextColor(Color.parseColor(settings.getString("mainColor", getResources().getString(R.color.colorPrimary))));

        title.setText("Business Card");
        subtitle.setText("You can edit your business card details by amending your profile below. Swap business card details from other delegates by using the QR reader below.");
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ScannedBarcodeActivity.class);
                startActivity(intent);
            }
        });

        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                // Missing settings fall back to "none" and 0, so with nothing stored the URL is
                // "none/user/edit-api/0/1?userAPIKey=none&eventAPIKey=none".
                bundle.putString("url", settings.getString("CMS_URL", "none") + "/user/edit-api/" + settings.getInt("userID", 0) + "/1?userAPIKey=" + settings.getString("token", "none") + "&eventAPIKey=" + settings.getString("eventAPIKey", "none"));
                                        WebFragment webFragment = new WebFragment();
                                        webFragment.setArguments(bundle);
                                        // The tag and the back stack name are both "BCCard", so
                                        // popping by that name returns to this card.
                                        getFragmentManager().beginTransaction()
                                                .replace(R.id.nav_host_fragment, webFragment, "BCCard")
                                                .addToBackStack("BCCard")
                                                .commit();
            }
        });

        listbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                NavigationBCFragment nextFrag = new NavigationBCFragment();
                // These keys are the arguments NavigationBCFragment reads for the contact listing.
                // Parent and menu IDs are both 0.
                bundle.putString("type", "empty");
                bundle.putString("title", "Contact Listing");
                bundle.putString("category", "lastName");
                bundle.putInt("parentID", 0);
                bundle.putInt("menuID", 0);
                nextFrag.setArguments(bundle);
                // The "BClist" back stack entry lets Back return from the listing to this card.
                BCFragment.this.getFragmentManager().beginTransaction()
                        .replace(R.id.nav_host_fragment, nextFrag, "BClist")
                        .addToBackStack("BClist")
                        .commit();
            }
        });


        return rootView;
    }

}
