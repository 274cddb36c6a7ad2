/*
 * Exercises the account screens end to end under Robolectric. It covers login from the browser,
 * checks on login input, the money shown for a balance and SIM country, withdrawal, logout,
 * sending pending points, reward videos and the passbook page. Some tests log in for real so the
 * server knows the user. Others write the user row and session flag directly through storeUser.
 * Helpers imported from Host start activities, wait on background work, idle the looper and read
 * view text.
 */
package in.elmeno.pointo;

import static in.elmeno.pointo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import in.elmeno.pointo.activity.BrowserActivity;
import in.elmeno.pointo.activity.DetailNews;
import in.elmeno.pointo.activity.DetailsActivity;
import in.elmeno.pointo.activity.LoginActivity;
import in.elmeno.pointo.helper.DatabaseHelper;
import in.elmeno.pointo.helper.SessionManager;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    /**
     * Takes the next started activity off the shadow's queue and returns its class name, or null
     * if none was started. Each call consumes one intent, so repeated calls read the starts in
     * order.
     */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Reads the most recent alert dialog, which must exist, so callers wait for one or reset the
     * shadow between steps.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Logs in through the login screen as a new user would; its progress dialog is forgotten. */
    static LoginActivity logIn(String email) throws InterruptedException {
        LoginActivity login = start(LoginActivity.class).get();
        EditText input = login.findViewById(R.id.regIdEditText);
        input.setText(email);
        shadowOf(login).setCurrentFocus(input);
        login.findViewById(R.id.registerButton).performClick();
        // Blocks until the login screen finishes, which in these tests marks a completed round
        // trip to the server.
        waitFor(login::isFinishing);
        // Clears the shadow so later dialog checks in the caller see only dialogs raised after the
        // login.
        ShadowAlertDialog.reset();
        return login;
    }

    @Test
    public void loginFromTheBrowserRegistersAndOpensTheAccount() throws InterruptedException {
        BrowserActivity browser = launch();
        browser.findViewById(R.id.log_in_activity).performClick();
        // The browser's account button starts the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(browser));

        LoginActivity login = logIn("new.user@example.com");
        assertEquals(DetailsActivity.class.getName(), nextStarted(login));
        assertTrue(new SessionManager(app()).isLoggedIn());
        Map<String, String> user = new DatabaseHelper(app()).getUser();
        // The stored name is the email's part before @, new.user, and a new account starts with
        // the strings "0" points and "0.0" money.
        assertEquals("new.user", user.get("name"));
        assertEquals("new.user@example.com", user.get("email"));
        assertEquals("0", user.get("points"));
        assertEquals("0.0", user.get("money"));

        // A second login screen finishes at once and forwards to the account screen, because the
        // session flag set above persists in preferences.
        LoginActivity again = start(LoginActivity.class).get();
        assertTrue("a logged-in user goes straight on", again.isFinishing());
        assertEquals(DetailsActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void loginRejectsEmptyAndInvalidInputAndReportsServerFailure() throws InterruptedException {
        LoginActivity login = start(LoginActivity.class).get();
        EditText input = login.findViewById(R.id.regIdEditText);
        shadowOf(login).setCurrentFocus(input);
        login.findViewById(R.id.registerButton).performClick();
        // An empty field gives its own toast before any format check.
        assertEquals("Please enter your name and phone number/email!", ShadowToast.getTextOfLatestToast());
        // Four rejected forms: text with a space and no @, an address with no dot after @, an
        // eight-digit number, and digits mixed with letters.
        for (String invalid : new String[] {"no at sign.com", "name@host", "12345678", "98765abc1"}) {
            input.setText(invalid);
            login.findViewById(R.id.registerButton).performClick();
            assertEquals(invalid, "Please enter valid phone number/email!", ShadowToast.getTextOfLatestToast());
        }
        // With the server stopped, the nine-digit 123456789 gets past the format checks. It fails
        // only with the network toast, and the session stays logged out.
        stopServer();
        input.setText("123456789");
        login.findViewById(R.id.registerButton).performClick();
        waitFor(() -> "Internet/Server Problem: Please try after some time!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    /**
     * Writes a user straight into the local table and marks the session logged in without
     * contacting the server; "0" and "none" fill the request and status columns.
     */
    static void storeUser(String points, String money) {
        new DatabaseHelper(app()).insertUser("sam", "sam@example.com", points, money, "0", "none");
        new SessionManager(app()).setLoggedIn(true);
    }

    @Test
    public void moneyShowsInRupeesForIndiaElseDollars() {
        storeUser("3000", "110.0");
        // With SIM country in, money shows in rupees exactly as stored, 110.0.
        setSimCountry("in");
        DetailsActivity details = start(DetailsActivity.class).get();
        assertEquals("sam@example.com", text(details, R.id.loginIDTextView));
        assertEquals(" 3000 Coins", text(details, R.id.pointsTextView));
        assertEquals("₹ 110.0", text(details, R.id.moneyTextView));

        // With country us, the same 110.0 is divided by 75 and printed through Java's
        // double-to-string. The expected text is therefore built the same way (about 1.4667)
        // instead of being rounded.
        setSimCountry("us");
        details = start(DetailsActivity.class).get();
        assertEquals("$ " + 110.0 / 75, text(details, R.id.moneyTextView));
    }

    @Test
    public void moneyFollowsThePointTiers() {
        setSimCountry("in");
        // Each pair gives points and the rupee amount expected for them: 2500 gives 100.0, 5000
        // gives 150.0, 15000 gives 250.0 and 16000 gives 251.0. Stored money is "0", so the amount
        // shown comes from points alone.
        String[][] tiers = {{"2500", "100.0"}, {"5000", "150.0"}, {"15000", "250.0"}, {"16000", "251.0"}};
        for (String[] tier : tiers) {
            // getUser reads only the first row, so the previous tier's row is deleted before the
            // next one is stored.
            new DatabaseHelper(app()).clearUsers();
            storeUser(tier[0], "0");
            assertEquals(tier[0], "₹ " + tier[1], text(start(DetailsActivity.class).get(), R.id.moneyTextView));
        }
    }

    @Test
    public void withdrawAtThreeHundredSendsARequestElseShowsTheThreshold() throws InterruptedException {
        // A real login registers the email with the server; the local row is then replaced with a
        // 20000-point, 300.0-rupee balance.
        logIn("rich@example.com");
        DatabaseHelper db = new DatabaseHelper(app());
        db.clearUsers();
        db.insertUser("rich", "rich@example.com", "20000", "300.0", "0", "none");
        setSimCountry("in");
        DetailsActivity details = start(DetailsActivity.class).get();
        details.findViewById(R.id.withDrawButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // At exactly 300.0 rupees the request is accepted.
        assertTrue(dialogMessage().startsWith("Payment request sent."));

        ShadowAlertDialog.reset();
        details.findViewById(R.id.withDrawButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The second click goes to the same server, which reports the first request as still
        // pending.
        assertTrue(dialogMessage().startsWith("A payment request is already pending."));

        ShadowAlertDialog.reset();
        db.clearUsers();
        // Just under the limit, at 299.99, on a US SIM.
        db.insertUser("rich", "rich@example.com", "7400", "299.99", "0", "none");
        setSimCountry("us");
        start(DetailsActivity.class).get().findViewById(R.id.withDrawButton).performClick();
        // The dialog is read without waiting, so it must appear directly on the click; the $4 it
        // names is 300 divided by the 75 rate from the money test.
        assertEquals("Payment threshold is $4.\nNo sufficient amount to withdraw!", dialogMessage());
    }

    @Test
    public void logoutForgetsTheUser() {
        storeUser("10", "0.4");
        DetailsActivity details = start(DetailsActivity.class).get();
        details.findViewById(R.id.logOutButton).performClick();
        assertFalse(new SessionManager(app()).isLoggedIn());
        // Logout empties the users table as well as clearing the session flag.
        assertTrue(new DatabaseHelper(app()).getUser().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted(details));
        assertTrue(details.isFinishing());
    }

    @Test
    public void pendingPointsAboveFiftyAreSentOnResume() throws InterruptedException {
        logIn("sync@example.com");
        // key_points holds coins earned but not yet sent; 50 is the highest value that stays
        // local.
        prefs().edit().putInt("key_points", 50).apply();
        ActivityController<DetailsActivity> controller = start(DetailsActivity.class);
        // Letting queued work run first means the unchanged 50 shows that no request took the
        // points.
        idle();
        assertEquals("fifty is not above fifty", 50, prefs().getInt("key_points", 0));
        // The new user has 0 stored points, so the 50 shown are the pending ones added in.
        assertEquals(" 50 Coins", text(controller.get(), R.id.pointsTextView));

        prefs().edit().putInt("key_points", 51).apply();
        // Pausing and resuming runs the resume check again, now with 51 pending.
        controller.pause().resume();
        // Once sent, the pending count drops to 0 and stored points become 51, so the total shown
        // stays 51.
        waitFor(() -> prefs().getInt("key_points", -1) == 0);
        assertEquals(" 51 Coins", text(controller.get(), R.id.pointsTextView));
        assertEquals("51", new DatabaseHelper(app()).getUser().get("points"));
        assertEquals("sync@example.com", new DatabaseHelper(app()).getUser().get("email"));
    }

    @Test
    public void rewardVideoOnTheAccountScreenEarnsFiveCoins() {
        storeUser("0", "0.0");
        DetailsActivity details = start(DetailsActivity.class).get();
        // The label starts out offering five coins for the ad.
        assertEquals("View This Ad To Get 5 Coins", text(details, R.id.textwait));
        details.findViewById(R.id.rewardAdButton).performClick();
        idle();
        // A watched video adds 5 pending coins, and click_limit, read here with a default of 50,
        // drops to 49.
        assertEquals(5, prefs().getInt("key_points", 0));
        assertEquals(49, prefs().getInt("click_limit", 50));

        // With the limit at 0 and current_date set to today in MM/dd/yyyy form, a click must lead
        // to the waiting countdown instead of a video.
        prefs().edit().putInt("click_limit", 0).putString("current_date", DateFormat.format("MM/dd/yyyy", new Date()).toString()).apply();
        details.findViewById(R.id.rewardAdButton).performClick();
        // One second of main-looper time lets the countdown write its first label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(text(details, R.id.textwait).startsWith("WAIT FOR "));
    }

    @Test
    public void passbookShowsTheUsersPageAndReloads() throws ReflectiveOperationException {
        storeUser("10", "0.4");
        DetailsActivity details = start(DetailsActivity.class).get();
        details.findViewById(R.id.passbookButton).performClick();
        assertEquals(DetailNews.class.getName(), nextStarted(details));
        DetailNews passbook = start(DetailNews.class).get();
        WebView page = passbook.findViewById(R.id.mWebView);
        SwipeRefreshLayout swipe = passbook.findViewById(R.id.swipe_refresh);
        // Built from the same base property as the app, with the @ in the email percent-encoded as
        // %40.
        String passbookUrl = System.getProperty("pointo.api.base") + "passbook/?email=sam%40example.com";
        assertEquals(passbookUrl, shadowOf(page).getLastLoadedUrl());
        // The refresh spinner runs while the page loads and stops at progress 100.
        assertTrue(swipe.isRefreshing());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(swipe.isRefreshing());

        // A load error replaces the page with a pull-to-reload message.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", passbookUrl);
        assertEquals("Pull Down To Reload Again", shadowOf(page).getLastLoadData().data);
        // SwipeRefreshLayout keeps its listener private, so reflection fetches it to simulate a
        // pull. Loading about:blank first proves the refresh itself reloads the passbook.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        page.loadUrl("about:blank");
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(passbookUrl, shadowOf(page).getLastLoadedUrl());

        passbook.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Intent back = shadowOf(passbook).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), back.getComponent().getClassName());
        // Back starts the account screen with FLAG_ACTIVITY_CLEAR_TOP instead of just finishing.
        assertTrue("the account screen below comes back, closing this one", (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
