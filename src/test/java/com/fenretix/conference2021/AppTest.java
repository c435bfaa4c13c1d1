/*
 * Robolectric tests that drive the app's screens against a Python stub CMS, started fresh before
 * each test and killed after it. Helpers log in either through the real screen or through
 * CommonUtil directly. They advance the paused main looper with waitOut or shown, and read results
 * back from views, toasts, shadowed WebViews and decoded QR bitmaps. The app reads the same
 * releaseInfo preferences that startCmsReplacement writes CMS_URL into.
 */
package com.fenretix.conference2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.fenretix.conference2021.helper.CommonUtil;
import com.fenretix.conference2021.ui.*;
import com.fenretix.conference2021.ui.BCFragment.*;
import com.fenretix.conference2021.ui.WebFragment.WebFragment;
import com.google.zxing.*;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Process cms;
    MainActivity main;

    @Before
    public void startCms() throws Exception {
        cms = startCmsReplacement();
    }

    @After
    public void stopCms() {
        cms.destroy();
    }

    /** Starts stubs/cms.py on a free port and points the app's settings at it. */
    static Process startCmsReplacement() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, which is released when the socket closes so the
        // stub can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // readLine blocks until the stub prints its first line, so no request is sent before it
        // listens; stderr is discarded so it can never fill up.
        Process cms = new ProcessBuilder("python3", "stubs/cms.py", "" + port).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        new BufferedReader(new InputStreamReader(cms.getInputStream())).readLine(); // serving
        // commit, not apply, so the URL is stored before any screen reads it.
        settings().edit().putString("CMS_URL", "http://localhost:" + port).commit();
        return cms;
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("releaseInfo", 0);
    }

    static LoginScreen login(String email, String password) throws Exception {
        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);
        EditText emailField = screen.findViewById(R.id.emailFld);
        emailField.setText(email);
        ((EditText) screen.findViewById(R.id.pwFld)).setText(password);
        screen.findViewById(R.id.loginButton).performClick();
        assertTrue(emailField.isShown()); // the click returns at once; the login goes on in the background
        // Returns once the login form is hidden or an error is shown. Each round idles the main
        // looper, because Robolectric runs posted work there only when idled.
        while (emailField.isShown() && error(screen).isEmpty()) {
            waitOut(100);
        }
        return screen;
    }

    static void waitOut(long millis) throws InterruptedException {
        // Sleeping lets background threads make progress; idle then runs everything they posted to
        // the main looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String qrText(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The bitmap's ARGB pixels are binarized and decoded; decode throws NotFoundException when
        // no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void loginShowsBackgroundThenWelcomeThenMainActivity() throws Exception {
        LoginScreen screen = login("ann@example.com", "");
        assertTrue(((ImageView) screen.findViewById(R.id.splash)).getDrawable() != null);
        // 6.5 s passes the first 6 s screen, and the second wait passes the welcome screen before
        // MainActivity starts.
        waitOut(6500);
        assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.nested_webview))
                .getLastLoadDataWithBaseURL().data.contains("<h1>Welcome to Conference 2021</h1>"));
        waitOut(6500);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyRefusedOrUnreachableLoginShowsItsError() throws Exception {
        assertEquals("Please enter your credentials first", error(login("", "")));
        assertEquals("Login unsuccessful. Please try again", error(login("nobody@example.com", "")));
        // With the stub killed the connection fails, which the screen reports the same way as a
        // refusal.
        cms.destroy();
        assertEquals("Login unsuccessful. Please try again", error(login("ann@example.com", "")));
    }

    private static String error(Activity screen) {
        return ((TextView) screen.findViewById(R.id.errorMessage)).getText().toString();
    }

    @Test
    public void helpOpensTheHelpPageWhoseLoginButtonClosesIt() {
        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);
        screen.findViewById(R.id.helpButton).performClick();
        // WebView here is the app's activity from the ui package, so the framework view is cast by
        // its full name.
        WebView page = Robolectric.buildActivity(WebView.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(settings().getString("CMS_URL", "") + "/help",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.nested_webview)).getLastLoadedUrl());
        page.findViewById(R.id.loginButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void notificationOpensMainActivityWithItsExtras() {
        Intent tapped = new Intent().putExtra("menuFragment", "agenda").putExtra("ID", 7);
        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class, tapped).setup().get();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The class name and both extras are joined, e.g. MainActivity plus agenda plus 7, and
        // compared in one assert.
        assertEquals(MainActivity.class.getName() + "agenda7", opened.getComponent().getClassName()
                + opened.getStringExtra("menuFragment") + opened.getIntExtra("ID", 0));
        assertTrue(screen.isFinishing());
    }

    /** Logs Ann in as LoginScreen does, without its two 6 s screens, and opens the card. */
    private void openCard() {
        CommonUtil cu = new CommonUtil(settings(), Robolectric.setupActivity(LoginScreen.class), "ann@example.com", "");
        cu.checkAuth();
        while (cu.authenticationResponse().equals("notset")) Thread.yield();
        // Busy-waits on the volatile fields. getDownloads sets downloadDone in finally, so the
        // second loop ends even when a download fails.
        cu.getDownloads();
        while (!cu.downloadCompleted()) Thread.yield();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private Fragment shown() {
        // Idling first commits pending fragment transactions, so the lookup sees the fragment that
        // a click just requested.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private void scan(int resultCode, String contents) {
        main.findViewById(R.id.scanbccard).performClick();
        Activity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(scanner);
        // The result carries the text in Intents.Scan.RESULT, where
        // IntentIntegrator.parseActivityResult reads it; the scanner must finish either way.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, new Intent().putExtra(Intents.Scan.RESULT, contents));
        assertTrue(scanner.isFinishing());
    }

    private String contactList() {
        main.findViewById(R.id.scannedList).performClick();
        ListAdapter contacts = ((ListView) shown().getView().findViewById(R.id.list)).getAdapter();
        String names = "";
        for (int i = 0; i < contacts.getCount(); i++) {
            // Each item is followed by a semicolon, so an empty list gives the empty string.
            names += contacts.getItem(i) + ";";
        }
        return names;
    }

    @Test
    public void cardShowsTheUsersQrCode() throws Exception {
        Robolectric.setupActivity(MainActivity.class); // no one logged in: a card without a code
        openCard();
        assertEquals("annmurphy", qrText((ImageView) main.findViewById(R.id.profileImage)));
    }

    @Test
    public void scannedDelegatesAreListedByLastName() {
        openCard();
        scan(Activity.RESULT_OK, "dankelly");
        scan(Activity.RESULT_OK, "bobwalsh");
        scan(Activity.RESULT_OK, "carabyrne");
        // Scanned as Kelly, Walsh, Byrne but listed as Byrne, Kelly, Walsh, so the order comes
        // from the query's sort by last name, not from insertion.
        assertEquals("Cara Byrne;Dan Kelly;Bob Walsh;", contactList());
    }

    @Test
    public void unknownOrCancelledScanAddsNoContact() {
        openCard();
        scan(Activity.RESULT_OK, "nobody");
        assertEquals("Unknown card: nobody", ShadowToast.getTextOfLatestToast());
        // A cancelled scan that still has contents attached must store nothing, so the list stays
        // empty.
        scan(Activity.RESULT_CANCELED, "bobwalsh");
        assertEquals("", contactList());
    }

    @Test
    public void myProfileShowsTheEditPageAndBackReturnsToTheCard() throws Exception {
        openCard();
        main.findViewById(R.id.myprofile).performClick();
        Fragment page = shown();
        String url = shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl();
        // The page is a WebFragment, whose view is the WebView itself.
        assertTrue(page instanceof WebFragment && url.contains("/user/edit-api/1/1?"));
        // The URL is then fetched from the stub to check that the edit form holds Ann's last name.
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("value=\"Murphy\""));
        main.onBackPressed();
        // Back must bring the card fragment back into the host.
        assertTrue(shown() instanceof BCFragment);
    }
}
