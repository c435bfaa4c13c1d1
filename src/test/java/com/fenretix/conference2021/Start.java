/*
 * Runs the real login flow once against the stub CMS with credentials from the email and password
 * system properties, which default to empty. It prints what each screen shows: the error text, or
 * else the welcome HTML, then MainActivity's title and the card's decoded QR text.
 */
package com.fenretix.conference2021;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenretix.conference2021.ui.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app in Robolectric, its host here (see README): logs a user in and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Process cms = AppTest.startCmsReplacement();
        try {
            LoginScreen screen = AppTest.login(System.getProperty("email", ""), System.getProperty("password", ""));
            TextView error = screen.findViewById(R.id.errorMessage);
            System.out.println("Login screen: " + (error.isShown() ? error.getText() : "the event background"));
            if (!error.isShown()) {
                AppTest.waitOut(6500);
                // The regex strips everything before <body> and after </body> on their own lines,
                // e.g. <html><body><h1>Hi</h1></body></html> prints <h1>Hi</h1>; the dot does not
                // match line breaks.
                System.out.println("Welcome page: " + shadowOf((android.webkit.WebView) screen.findViewById(R.id.nested_webview))
                        .getLastLoadDataWithBaseURL().data.replaceAll(".*<body>|</body>.*", ""));
                AppTest.waitOut(6500);
                MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
                System.out.println("MainActivity: " + ((TextView) main.findViewById(R.id.title)).getText()
                        + ", QR code of " + AppTest.qrText((ImageView) main.findViewById(R.id.profileImage)));
            }
        } finally {
            // Killed in finally so the stub never outlives a failed run.
            cms.destroy();
        }
    }
}
