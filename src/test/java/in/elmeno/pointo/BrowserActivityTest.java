/*
 * Drives the launcher activity through Robolectric, one test per browser job. The jobs are home
 * shortcuts, the address bar, the tab switcher, the overflow menu, find in page, long-press menus,
 * intents from other apps, fullscreen video, file upload, earning points, clearing on exit, and
 * settings. Small helpers find the shown page, load a URL into the current tab, open the overflow
 * popup and pick long-press menu rows. PageStack is static, so its tabs carry over between tests
 * unless something clears them.
 */
package in.elmeno.pointo;

import static in.elmeno.pointo.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.elmeno.pointo.activity.BrowserActivity;
import in.elmeno.pointo.activity.OnClearFromRecentService;
import in.elmeno.pointo.activity.SettingActivity;
import in.elmeno.pointo.helper.SessionManager;
import in.elmeno.pointo.tabs.PageStack;
import in.elmeno.pointo.view.TabLinearLayout;
import in.elmeno.pointo.web.SafeWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** One test a job of the browser, run from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The shown page is main_content's first child; tests compare it by identity with PageStack
     * entries.
     */
    static View current(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
    }

    /**
     * Loading from the home tab turns it into a web tab, so the cast holds when the current tab
     * starts as home.
     */
    static SafeWebView openPage(BrowserActivity activity, String url) {
        activity.loadUrlInTab(url);
        return (SafeWebView) current(activity);
    }

    /**
     * Opens the popup from the more button, taps one item inside it, and checks that the choice
     * also closes the popup.
     */
    static void menu(Activity activity, int item) {
        shadowOf(activity).setCurrentFocus(null);
        activity.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void homeShortcutTurnsHomeTabIntoWebTab() {
        BrowserActivity activity = launch();
        assertTrue(current(activity) instanceof TabLinearLayout);
        // The third home shortcut is labelled Google.
        assertEquals("Google", text(activity, R.id.tv3));
        activity.findViewById(R.id.iv3).performClick();
        SafeWebView page = (SafeWebView) current(activity);
        assertEquals("https://www.google.com/", shadowOf(page).getLastLoadedUrl());
        // The shortcut swaps the home tab for a web tab in the same slot: the count stays 1 and
        // index 0 holds the new page.
        assertEquals(1, PageStack.count());
        assertSame(page, PageStack.getPage(0));
    }

    @Test
    public void addressBarLoadsTextAndFollowsThePage() {
        BrowserActivity activity = launch();
        TextView input = activity.findViewById(R.id.main_inputbox_input);
        input.setText("example.com");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        SafeWebView page = (SafeWebView) current(activity);
        assertEquals("http://example.com/", shadowOf(page).getLastLoadedUrl());

        // Partial progress on the active tab shows the bar and the stop control.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        ProgressBar progress = activity.findViewById(R.id.main_progress_bar);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_inputbox_cancel).getVisibility());
        // onPageFinished copies the finished URL, query included, into the address bar; progress
        // 100 then hides the bar and the stop control.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://example.com/a?b=1&c=2");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("http://example.com/a?b=1&c=2", input.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_inputbox_cancel).getVisibility());

        input.setText("pointo browser");
        activity.findViewById(R.id.search_icon).performClick();
        // Two words match no URL pattern, so they fill the search template with the space encoded
        // as +.
        assertEquals("https://www.google.com/search?q=pointo+browser", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tabSwitcherAddsSwitchesAndClosesTabs() {
        BrowserActivity activity = launch();
        SafeWebView first = openPage(activity, "https://first.example/");
        ViewGroup switcher = activity.findViewById(R.id.switcher_container);
        // The tab button hides main_view to reveal the switcher.
        activity.findViewById(R.id.tabMenu).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.main_view).getVisibility());
        // Adding a tab returns to the page view with a fresh home tab current, and the switcher
        // holds one preview per tab.
        activity.findViewById(R.id.add_tab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_view).getVisibility());
        assertEquals(2, PageStack.count());
        assertEquals(2, switcher.getChildCount());
        assertTrue(current(activity) instanceof TabLinearLayout);

        // Tapping the first preview selects that tab; onActivate and onDeactivate leave only its
        // preview selected.
        switcher.getChildAt(0).performClick();
        assertSame(first, current(activity));
        assertTrue(switcher.getChildAt(0).isSelected());
        assertFalse(switcher.getChildAt(1).isSelected());

        // Closing the current web tab leaves the remaining home tab in view.
        first.getTabView().findViewById(R.id.tab_close).performClick();
        assertEquals(1, PageStack.count());
        assertTrue(current(activity) instanceof TabLinearLayout);
        ((PageStack.getPage(0)).getTabView()).findViewById(R.id.tab_close).performClick();
        assertEquals("closing the last tab leaves a home tab", 1, PageStack.count());
        assertTrue(current(activity) instanceof TabLinearLayout);
    }

    @Test
    public void menuPopupActions() {
        BrowserActivity activity = launch();
        SafeWebView page = openPage(activity, "https://example.com/");
        menu(activity, R.id.action_refresh);
        // Refresh reloads the page exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Two history entries and a goBack give the page somewhere to go forward to.
        shadowOf(page).pushEntryToHistory("https://example.com/");
        shadowOf(page).pushEntryToHistory("https://example.com/next");
        page.goBack();
        menu(activity, R.id.action_forward);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        menu(activity, R.id.action_share_url);
        // Share starts a chooser; its wrapped intent carries the page URL as the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        menu(activity, R.id.action_find);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_findInPage).getVisibility());
        activity.findViewById(R.id.cancel_findInPage).performClick();
        // New tab adds a second tab, home shows a home tab and settings starts SettingActivity.
        menu(activity, R.id.action_newtab);
        assertEquals(2, PageStack.count());
        menu(activity, R.id.action_home);
        assertTrue(current(activity) instanceof TabLinearLayout);
        menu(activity, R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exit finishes the activity and empties the static stack.
        menu(activity, R.id.action_exit);
        assertTrue(activity.isFinishing());
        assertEquals(0, PageStack.count());
    }

    @Test
    public void findInPageBar() {
        BrowserActivity activity = launch();
        openPage(activity, "https://example.com/");
        menu(activity, R.id.action_find);
        EditText find = activity.findViewById(R.id.inputbox_findInPage);
        // The address bar hides while the find bar is open.
        assertEquals(View.GONE, activity.findViewById(R.id.main_inputbox).getVisibility());
        find.setText("word");
        activity.findViewById(R.id.next_findInPage).performClick();
        activity.findViewById(R.id.pre_findInPage).performClick();
        // Stepping to the next or previous match leaves the find box without focus.
        assertFalse(find.hasFocus());
        // Cancel clears the word, hides the find bar and brings the address bar back.
        activity.findViewById(R.id.cancel_findInPage).performClick();
        assertEquals("", find.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_findInPage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_inputbox).getVisibility());
    }

    /**
     * Sets what lies under the finger and fires the page's long-click listener directly. It
     * returns the list from the dialog the browser builds out of that hit test.
     */
    static ListView longPress(SafeWebView page, int type, String extra) {
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.dialog_list);
    }

    /**
     * Picks a row by its string resource rather than by position, because link and image menus
     * differ in length; the test fails if the label is absent.
     */
    static void choose(ListView list, int label) {
        String wanted = list.getContext().getString(label);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(wanted)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + wanted);
    }

    @Test
    public void longPressMenuOnLinksAndImages() {
        BrowserActivity activity = launch();
        SafeWebView page = openPage(activity, "https://example.com/");
        ListView list = longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/link");
        // A link offers three actions; the first is to copy it to the clipboard.
        assertEquals(3, list.getAdapter().getCount());
        choose(list, R.string.main_menu_copy_link);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("https://example.com/link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Opening in the background puts the new tab at index 1 while the long-pressed page stays
        // in front.
        choose(longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/back"), R.string.main_menu_new_back);
        assertEquals(2, PageStack.count());
        assertSame(page, current(activity));
        assertEquals("https://example.com/back", shadowOf((WebView) PageStack.getPage(1)).getLastLoadedUrl());

        list = longPress(page, WebView.HitTestResult.IMAGE_TYPE, "https://example.com/cat.png");
        // An image offers four actions, one more than a link.
        assertEquals(4, list.getAdapter().getCount());
        choose(list, R.string.main_menu_copy_image_link);
        assertEquals("https://example.com/cat.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        choose(longPress(page, WebView.HitTestResult.IMAGE_TYPE, "https://example.com/cat.png"), R.string.main_menu_save);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        // Save hands the image URL to DownloadManager as its first request.
        assertEquals(Uri.parse("https://example.com/cat.png"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        // Opening in a new tab switches to it and inserts it right after the current tab. The
        // stack goes from [page, back] to [page, new, back], three tabs in all.
        choose(longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/new"), R.string.main_menu_new_tab);
        assertEquals(3, PageStack.count());
        assertEquals("https://example.com/new", shadowOf((WebView) current(activity)).getLastLoadedUrl());
        assertSame(current(activity), PageStack.getPage(1));
    }

    @Test
    public void linksAndSearchesFromOtherAppsOpenNewTabs() {
        // This test builds the activity itself instead of calling launch, so it empties the static
        // stack first.
        PageStack.clearAll();
        // A VIEW intent opens its URL as the only tab.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"));
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, view).setup();
        BrowserActivity activity = controller.get();
        assertEquals("https://example.org/page", shadowOf((WebView) current(activity)).getLastLoadedUrl());
        assertEquals(1, PageStack.count());

        // A web search delivered to the running activity opens a second tab, with the query in the
        // search template and the space encoded as +.
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "rain today");
        controller.newIntent(search);
        assertEquals(2, PageStack.count());
        assertEquals("https://www.google.com/search?q=rain+today", shadowOf((WebView) current(activity)).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoAndLeavingIt() {
        BrowserActivity activity = launch();
        SafeWebView page = openPage(activity, "https://example.com/");
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback records when the browser tells the page to leave fullscreen.
        shadowOf(page).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // The video goes straight onto the window's decor view, the address bar hides and the
        // window gains FLAG_FULLSCREEN.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.main_inputbox).getVisibility());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Back detaches the video, calls the callback, and restores the address bar and window
        // flags.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_inputbox).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The page's own hide call comes after the browser has already removed the view;
        // SafeWebView finds no parent and does not close it a second time.
        shadowOf(page).getWebChromeClient().onHideCustomView();
    }

    /** Plays the WebView engine's part, the host's: the chooser's result becomes the page's files. */
    static void installWebViewEngine(WebViewFactoryProvider provider) throws ReflectiveOperationException {
        // WebViewFactory keeps its provider in a private static field; setting that field makes
        // WebView's static helpers call the given provider, and null clears what the test set.
        Field instance = WebViewFactory.class.getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
    }

    @Test
    public void fileUploadGoesBackToThePage() throws ReflectiveOperationException {
        // Any call on the statics answers an OK result with the returned intent's data as a
        // one-element array, and any other result with null. This is the call
        // FileChooserParams.parseResult reaches.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every provider method returns the statics proxy, which covers getStatics.
        installWebViewEngine((WebViewFactoryProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        BrowserActivity activity = launch();
        SafeWebView page = openPage(activity, "https://example.com/");
        Uri[][] chosen = {null};
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return pick; }
        };
        // Returning true means the page's callback is now owed an answer.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The browser starts the picker for a result with request code 100.
        assertEquals(100, started.requestCode);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        installWebViewEngine(null);
        assertArrayEquals(new Uri[] {Uri.parse("content://files/1")}, chosen[0]);
    }

    @Test
    public void pointsForBrowsingAndRewardVideos() {
        // Points accrue only for a logged-in session.
        new SessionManager(app()).setLoggedIn(true);
        BrowserActivity activity = launch();
        // Sixty seconds of main-looper time on the browser earn one pending coin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, prefs().getInt("key_points", 0));

        assertEquals("View This Ad To Get 5 Coins", text(activity, R.id.textwait));
        // A completed reward video adds 5, so 1 + 5 gives 6, and click_limit drops from 50 to 49
        // with no warning dialog.
        activity.findViewById(R.id.rewardAdButton).performClick();
        idle();
        assertEquals(6, prefs().getInt("key_points", 0));
        assertEquals(49, prefs().getInt("click_limit", 50));
        assertNull("a watched video does not warn", ShadowAlertDialog.getLatestAlertDialog());

        // A second click shows the loading label; closing the video before the reward arrives
        // raises the warning dialog.
        activity.findViewById(R.id.rewardAdButton).performClick();
        assertEquals("LOADING...", text(activity, R.id.textwait));
        idle();
        activity.onRewardedVideoAdClosed();
        assertEquals("Watch Full Video To Get Five Coins",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exitAndRemovalFromRecentsClearPagesAndData() {
        // Turns on the flag that OnClearFromRecentService reads.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("SP_CLEAR_DATA_EXIT", true).apply();
        BrowserActivity activity = launch();
        openPage(activity, "https://example.com/");
        activity.onPause();
        // Removing the task empties the stack and, with the flag on, shows the data-cleared toast.
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
        assertEquals(0, PageStack.count());
        assertEquals(app().getString(R.string.data_clear), ShadowToast.getTextOfLatestToast());

        // Reset so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        activity = launch();
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Back asks for confirmation; button1 is the dialog's positive button, which finishes the
        // activity and clears data again.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(app().getString(R.string.data_clear), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsHoldTheClearOnExitSettingAndReturn() {
        SettingActivity settings = start(SettingActivity.class).get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The checkbox starts unchecked and stores under the same default-preferences key.
        CheckBoxPreference clear = (CheckBoxPreference) fragment.findPreference("SP_CLEAR_DATA_EXIT");
        assertFalse(clear.isChecked());
        clear.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("SP_CLEAR_DATA_EXIT", false));
        // The action bar shows the up arrow.
        assertNotEquals(0, settings.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

        // Back starts the browser, and the up item finishes the settings screen.
        settings.onBackPressed();
        assertEquals(BrowserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
