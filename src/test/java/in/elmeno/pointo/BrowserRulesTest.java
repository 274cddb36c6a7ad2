package in.elmeno.pointo;

import static in.elmeno.pointo.BrowserActivityTest.current;
import static in.elmeno.pointo.BrowserActivityTest.openPage;
import static in.elmeno.pointo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.elmeno.pointo.activity.BrowserActivity;
import in.elmeno.pointo.helper.SessionManager;
import in.elmeno.pointo.tabs.PageStack;
import in.elmeno.pointo.view.PageView;
import in.elmeno.pointo.view.TabLinearLayout;
import in.elmeno.pointo.web.SafeWebView;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the browser's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

    static void press(BrowserActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void eachCountryGetsItsShortcuts() {
        String[][] countries = {
                {"", "Facebook Youtube Google Amazon Twitter Instagram Reddit Vk", "https://m.vk.com/"},
                {"fr", "Facebook Youtube Google Amazon Twitter Instagram Reddit Vk", "https://m.vk.com/"},
                {"ru", "Facebook Youtube Yandex Aliexpress Vk Instagram Ok Avito", "https://m.avito.ru/"},
                {"us", "Facebook Youtube Twitch Amazon Twitter Instagram Reddit Ebay", "https://m.ebay.com/"},
                {"bd", "Facebook Youtube Google Daraz Twitter Instagram Cricbuzz Prothomalo", "http://www.prothomalo.com/"},
                {"ca", "Facebook Youtube Google Amazon Twitter Twitch Reddit Kijiji", "https://www.kijiji.ca/"},
                {"pk", "Facebook Youtube Hamariweb Olx Twitter Instagram Espncricinfo Daraz", "https://www.daraz.pk/"},
                {"jp", "Facebook Youtube Kakaku Amazon Twitter Nicovideo Fc2 Rakuten", "https://www.rakuten.co.jp/"},
                {"in", "Facebook Youtube Google Amazon Twitter Instagram Cricbuzz Flipkart", "https://www.flipkart.com/?affid=AFFILIATE_ID"},
                {"id", "Facebook Youtube Google Tokopedia Detik Instagram Kaskus Bukalapak", "https://m.bukalapak.com/"},
                {"it", "Facebook Youtube Google Amazon Twitter Instagram Repubblica Ebay", "http://m.ebay.it/"},
                {"de", "Facebook Youtube Vk Amazon Twitter Ok Reddit Ebay", "http://m.ebay.de/"}};
        int[] labels = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8};
        for (String[] country : countries) {
            setSimCountry(country[0]);
            BrowserActivity activity = launch();
            StringBuilder shown = new StringBuilder();
            for (int label : labels) shown.append(shown.length() > 0 ? " " : "").append(text(activity, label));
            assertEquals(country[0], country[1], shown.toString());
            press(activity, R.id.iv8);
            assertEquals(country[0], country[2], shadowOf((WebView) current(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void closingTabsKeepsANeighbourShown() {
        BrowserActivity activity = launch();
        SafeWebView a = openPage(activity, "https://a.example/");
        SafeWebView[] tabs = {a, null, null, null};
        for (int i = 1; i < 4; i++) {
            press(activity, R.id.add_tab);
            tabs[i] = openPage(activity, "https://" + i + ".example/");
        }
        tabs[1].getTabView().findViewById(R.id.tab_close).performClick();
        assertSame("closing a hidden tab keeps the shown one", tabs[3], current(activity));
        assertEquals(3, PageStack.count());

        tabs[2].getTabView().performClick();
        tabs[2].getTabView().findViewById(R.id.tab_close).performClick();
        assertSame("the left neighbour is shown", a, current(activity));

        a.getTabView().findViewById(R.id.tab_close).performClick();
        assertSame("closing the first shows the new first", tabs[3], current(activity));
        assertEquals(1, PageStack.count());
        ViewGroup switcher = activity.findViewById(R.id.switcher_container);
        assertSame(tabs[3].getTabView(), switcher.getChildAt(0));
        assertEquals(1, switcher.getChildCount());
    }

    @Test
    public void usedUpDailyLimitCountsDownUntilANewDay() {
        String today = DateFormat.format("MM/dd/yyyy", new Date()).toString();
        prefs().edit().putInt("click_limit", 1).putString("current_date", "01/01/2000").apply();
        BrowserActivity activity = launch();
        press(activity, R.id.rewardAdButton);
        press(activity, R.id.rewardAdButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the last video of a later day keeps the limit used up", 0, prefs().getInt("click_limit", 50));
        activity.onPause();

        prefs().edit().putInt("click_limit", 0).putString("current_date", today).apply();
        new SessionManager(app()).setLoggedIn(true);
        activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(activity, R.id.textwait).matches("WAIT FOR \\d+:\\d+:\\d+"));
        assertEquals(View.GONE, activity.findViewById(R.id.coin_image).getVisibility());
        press(activity, R.id.rewardAdButton);
        idle();
        assertEquals("no video plays past the limit", 0, prefs().getInt("key_points", 0));
        assertEquals(0, prefs().getInt("click_limit", 50));

        prefs().edit().putString("current_date", "01/01/2000").apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(50, prefs().getInt("click_limit", 0));
        assertEquals(today, prefs().getString("current_date", ""));
        assertEquals("View This Ad To Get 5 Coins", text(activity, R.id.textwait));
    }

    @Test
    public void pointsNeedALoginAndANetwork() {
        BrowserActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        press(activity, R.id.rewardAdButton);
        idle();
        assertEquals("logged out: no points", 0, prefs().getInt("key_points", 0));
        assertEquals("the video still spends the limit", 49, prefs().getInt("click_limit", 50));

        new SessionManager(app()).setLoggedIn(true);
        activity = launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("offline minutes grant nothing", 0, prefs().getInt("key_points", 0));
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, prefs().getInt("key_points", 0));
        activity.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("nothing in the background", 1, prefs().getInt("key_points", 0));
    }

    @Test
    public void backKeyUndoesOneThingAtATime() {
        BrowserActivity activity = launch();
        SafeWebView page = openPage(activity, "https://example.com/");
        View input = activity.findViewById(R.id.main_inputbox_input);
        input.requestFocus();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(input.hasFocus());

        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.main_view));
        press(activity, R.id.more);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_find).performClick();
        press(activity, R.id.tabMenu);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("the find bar closes first", View.GONE, activity.findViewById(R.id.layout_findInPage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_view).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("then the switcher", View.VISIBLE, activity.findViewById(R.id.main_view).getVisibility());

        shadowOf(page).pushEntryToHistory("https://example.com/");
        shadowOf(page).pushEntryToHistory("https://example.com/2");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("then page history", 1, shadowOf(page).getGoBackInvocations());
        assertSame(page, current(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue("then the home tab in its place", current(activity) instanceof TabLinearLayout);
        assertEquals(1, PageStack.count());

        press(activity, R.id.add_tab);
        PageView added = (PageView) current(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("a home tab closes while others are open", 1, PageStack.count());
        assertNotSame(added, current(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("the last one asks", app().getString(R.string.toast_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.button2).performClick();
        idle();
        assertFalse(activity.isFinishing());
    }
}
