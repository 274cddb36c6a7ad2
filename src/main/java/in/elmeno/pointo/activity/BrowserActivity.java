/*
 * Runs a tabbed web browser inside one activity. PageStack holds the tabs, each either a web page
 * (SafeWebView) or a home page of site shortcuts (TabLinearLayout). The current tab's view sits in
 * contentContainer and every tab has a preview in switcherContainer. The toolbar, popup menu, find
 * bar and link menu all route through selectTab, loadUrlInTab, openNewTab, addHomeTab,
 * replaceWithHomeTab and closeTab, which keep PageStack, the switcher and the content area in
 * step. A points scheme in the "myPref" preferences adds one point per online minute for logged-in
 * users and five per completed rewarded video, with video views capped by a daily counter. Three
 * main-looper handlers run the minute timer, the once-a-second limit countdown and short UI
 * delays; onPause clears them and onResume restarts the ones whose conditions hold.
 */
package in.elmeno.pointo.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.elmeno.pointo.R;
import in.elmeno.pointo.helper.ClipboardHelper;
import in.elmeno.pointo.helper.SessionManager;
import in.elmeno.pointo.tabs.PageListener;
import in.elmeno.pointo.tabs.PageStack;
import in.elmeno.pointo.view.PageView;
import in.elmeno.pointo.util.AppContextHolder;
import in.elmeno.pointo.util.BrowserDataCleaner;
import in.elmeno.pointo.util.Downloader;
import in.elmeno.pointo.view.MenuAdapter;
import in.elmeno.pointo.view.TabLinearLayout;
import in.elmeno.pointo.web.SafeWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements RewardedVideoAdListener to receive the rewarded video callbacks. Implements
 * PageListener so tabs can report load progress, URL changes, long-press link menus, close
 * requests and thumbnails back to this activity.
 */
public class BrowserActivity extends Activity implements RewardedVideoAdListener, PageListener {

    /**
     * Set to this instance in onCreate, so it always refers to the most recently created activity.
     * appContext is the context used for the file chooser and upload failure toasts.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Callback stored by onShowFileChooser while a picker is open. onActivityResult delivers it
     * with request code 100 and then sets it back to null, so a non-null value means a chooser
     * result is still due.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * "myPref" holds the points state: key_points, click_limit (remaining video views for the day,
     * default 50) and current_date (the day of the last limit change, as MM/dd/yyyy).
     */
    SharedPreferences prefs;
    /**
     * The default preferences hold user settings; exitApp reads SP_CLEAR_DATA_EXIT from here.
     */
    SharedPreferences defaultPrefs;
    /**
     * Set true by onRewarded and onRewardedVideoCompleted and reset to false when a new ad loads.
     * onRewardedVideoAdClosed reads it to decide whether to show the "watch the full video"
     * dialog.
     */
    boolean adWatched = false;
    /**
     * Built once in onCreate and reused for the banner load in setupSiteShortcuts and for every
     * rewarded video load.
     */
    AdRequest adRequest;
    /**
     * Both dates are only written in updateDailyLimit, which compares them to decide whether the
     * daily limit resets.
     */
    String currentDate;
    String today;
    /**
     * The reward button, its status text and coin icon live in the home tab layout. They are
     * looked up again each time setupSiteShortcuts runs, so they point at the home layout shown
     * most recently.
     */
    RelativeLayout rewardAdButton;
    TextView waitText;
    ImageView coinImage;
    /**
     * Cached by getThumbnail on first use, so every caller gets the same bitmap.
     */
    private Bitmap placeholderImage;
    /**
     * Holds exactly one child, the current tab's view. Every tab switch empties it before adding
     * the new tab.
     */
    private FrameLayout contentContainer;
    /**
     * Visibility of mainView decides which screen shows: GONE after the tab menu icon is tapped,
     * VISIBLE again on back, on adding a tab or on selecting one.
     */
    private LinearLayout mainView;
    private ScrollView switcherScroller;
    private LinearLayout switcherContainer;
    private RelativeLayout mainInputBox;
    private LinearLayout twoMenus;
    private AutoCompleteTextView urlInput;
    private ImageView searchIcon;
    private ImageView inputCancelIcon;
    private ImageView tabMenuIcon;
    private ProgressBar progressBar;
    private PopupWindow popupMenu;
    private LinearLayout findInPageLayout;
    private EditText findInPageInput;
    /**
     * Null until the first selectTab. After that, each tab-switching method replaces it, and most
     * handlers branch on whether it is a SafeWebView or a TabLinearLayout.
     */
    private PageView currentTab = null;
    /**
     * uiHandler carries short delays (keyboard mode, tab icon animation). The other three are
     * cleared in onPause; pointsTimerHandler and limitHandler each hold at most one pending task
     * because their schedulers remove callbacks before posting.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Handler pauseHandler = new Handler(Looper.getMainLooper());
    private final Handler pointsTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Full-screen view supplied by web content through showCustomView; non-null means it is
     * attached to the decor view. The UI flags, orientation and callback below are saved with it
     * and restored by closeCustomView.
     */
    private View customView;
    private int savedUiVisibility;
    private int savedOrientation;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Ad unit used by requestRewardAd for every rewarded video load.
     */
    private String rewardAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    private SessionManager session;
    /**
     * Single-Uri upload callback consumed by onActivityResult under request code 1 on versions
     * below Lollipop.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Rewarded video instance obtained in onCreate. Its isLoaded state decides whether the reward
     * button offers a video or shows "LOADING...".
     */
    private RewardedVideoAd rewardedAd;
    private String testAdUnitId = "ca-app-pub-3940256099942544/5224354917";
    private final Handler limitHandler = new Handler(Looper.getMainLooper());

    /**
     * Removing pending callbacks first keeps a single grant queued even when onResume calls this
     * repeatedly. grantTimedPoints reschedules itself, giving a once-a-minute loop that runs until
     * onPause clears the handler.
     */
    public void schedulePointsTimer() {
        pointsTimerHandler.removeCallbacksAndMessages(null);
        pointsTimerHandler.postDelayed(() -> grantTimedPoints(), 60000);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Having no
     * active network, for example in airplane mode, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        assert connectivityManager != null;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Drops every tab from PageStack, wipes browsing data when the clear-on-exit setting is on,
     * then finishAffinity closes this activity and the activities below it in the task. onDestroy
     * also calls it, so the same cleanup runs whenever the activity is destroyed.
     */
    public void exitApp() {
        PageStack.clearAll();
        if(defaultPrefs.getBoolean("SP_CLEAR_DATA_EXIT",false))
            BrowserDataCleaner.clearBrowsingData();
        finishAffinity();
    }


    /**
     * Inflates a fresh menu each time the "more" button is tapped. The popup is shown at the top
     * end of the screen, below the anchor, and each menu handler dismisses it before acting. Any
     * exception while building it is only printed, so the menu simply does not appear.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void initiatePopupWindow(View anchorView) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            View popupView = layoutInflater.inflate(R.layout.menu_layout,
                    (ViewGroup) findViewById(R.id.layout123));
            popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Offset from the top of the window. For example, an anchor whose bottom is at 120 px
            // plus a menu dimension of 8 px places the popup at 128 px.
            int yOffset = anchorView.getBottom()
                    + getResources().getDimensionPixelSize(R.dimen.dimen_menu);
            popupMenu.showAtLocation(anchorView, Gravity.END | Gravity.TOP, 0, yOffset);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setFocusable(true);
            popupMenu.getContentView().setFocusableInTouchMode(true);
            // A touch that reaches the popup root and any key press both dismiss the menu and
            // consume the event, so the back key closes the menu without reaching onKeyDown.
            popupView.setOnTouchListener(this::onPopupTouch);
            popupMenu.getContentView().setOnKeyListener(this::onPopupKey);

            Button exitBtn = popupMenu.getContentView().findViewById(R.id.action_exit);
            Button settingsBtn = popupMenu.getContentView().findViewById(R.id.action_settings);
            Button shareBtn = popupMenu.getContentView().findViewById(R.id.action_share_url);
            Button homeBtn = popupMenu.getContentView().findViewById(R.id.action_home);
            Button findBtn = popupMenu.getContentView().findViewById(R.id.action_find);
            Button forwardBtn = popupMenu.getContentView().findViewById(R.id.action_forward);
            Button refreshBtn = popupMenu.getContentView().findViewById(R.id.action_refresh);
            Button newTabBtn = popupMenu.getContentView().findViewById(R.id.action_newtab);

            homeBtn.setOnClickListener(this::onHomeMenuClick);
            shareBtn.setOnClickListener(this::onShareMenuClick);
            forwardBtn.setOnClickListener(this::onForwardMenuClick);
            refreshBtn.setOnClickListener(this::onRefreshMenuClick);
            findBtn.setOnClickListener(this::onFindMenuClick);
            newTabBtn.setOnClickListener(this::onHomeTabMenuClick);
            settingsBtn.setOnClickListener(this::onSettingsMenuClick);
            exitBtn.setOnClickListener(this::onExitMenuClick);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the address bar, toolbar buttons and progress bar, and wires their listeners. onCreate
     * calls this before onNewIntent, because onPageProgress and onUrlChanged use progressBar,
     * inputCancelIcon and urlInput as soon as a tab opens.
     */
    public void bindToolbarViews() {
        mainInputBox = findViewById(R.id.main_inputbox);
        twoMenus = findViewById(R.id.two_menus);
        urlInput = findViewById(R.id.main_inputbox_input);
        ImageView logIn = findViewById(R.id.log_in_activity);
        searchIcon = findViewById(R.id.search_icon);
        inputCancelIcon = findViewById(R.id.main_inputbox_cancel);
        Button addTabBtn = findViewById(R.id.add_tab);
        ImageView moreBtn = findViewById(R.id.more);
        tabMenuIcon = findViewById(R.id.tabMenu);
        progressBar = findViewById(R.id.main_progress_bar);
        // The tapped "more" view becomes the popup anchor, whose bottom edge sets the menu's
        // vertical offset.
        moreBtn.setOnClickListener(this::initiatePopupWindow);
        urlInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        urlInput.setOnEditorActionListener(this::onUrlEditorAction);
        logIn.setOnClickListener(this::onLoginClick);
        searchIcon.setOnClickListener(this::onUrlSubmitClick);
        inputCancelIcon.setOnClickListener(this::onStopClick);
        addTabBtn.setOnClickListener(this::onAddTabClick);
        tabMenuIcon.setOnClickListener(this::onTabMenuClick);
    }

    private boolean onPopupKey(View view, int i, KeyEvent keyEvent) {
        popupMenu.dismiss();
        return true;
    }

    private boolean onPopupTouch(View view, MotionEvent motionEvent) {
        popupMenu.dismiss();
        return true;
    }

    /**
     * Read, add and write back; a missing key counts as 0. apply writes to disk in the background,
     * but the in-memory value updates at once, so back-to-back calls add up: 7 plus 5 stores 12.
     */
    private void addKeyPoints(int pointsToAdd) {
        int currentKeyPoints = prefs.getInt("key_points", 0);
        int newKeyPoints = currentKeyPoints + pointsToAdd;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_points", newKeyPoints);
        editor.apply();
    }

    /**
     * Runs from the minute timer. A point is granted only while online, but the timer is always
     * rescheduled, so offline minutes are skipped while the loop keeps running.
     */
    private void grantTimedPoints() {
        if (isNetworkAvailable()) {
            int pointsToAdd = 1;
            showPointsToast(pointsToAdd);
            addKeyPoints(pointsToAdd);
        }
        schedulePointsTimer();
    }

    /**
     * Swaps the toolbar buttons for the search icon while the address bar has focus.
     *
     * @param hasFocus true if the address bar is active
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        // While the address bar has focus, the two toolbar menus give way to the search icon and
        // the window stops resizing for the keyboard.
        if (hasFocus) {
            twoMenus.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            BrowserActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            twoMenus.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            // Collapses the selection to the start, so a long URL shows its beginning after
            // editing ends.
            urlInput.setSelection(0, 0);
            // ADJUST_RESIZE is restored 400 ms later rather than at once.
            uiHandler.postDelayed(() -> BrowserActivity.this.setAdjustResizeInput(), 400);
        }
    }

    /**
     * Sets ADJUST_RESIZE WindowManager.
     */
    private void setAdjustResizeInput() {
        BrowserActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Binds the home layout's views, loads the banner, sets the reward button from the daily limit
     * and ad state, then fills eight shortcut slots based on the SIM country. Called whenever a
     * home tab becomes current or the activity resumes on one, so the freshly inflated home layout
     * gets its listeners.
     */
    @SuppressLint("SetTextI18n")
    private void setupSiteShortcuts() {

        ImageView imageView1 = findViewById(R.id.iv1);
        ImageView imageView2 = findViewById(R.id.iv2);
        ImageView imageView3 = findViewById(R.id.iv3);
        ImageView imageView4 = findViewById(R.id.iv4);
        ImageView imageView5 = findViewById(R.id.iv5);
        ImageView imageView6 = findViewById(R.id.iv6);
        ImageView imageView7 = findViewById(R.id.iv7);
        ImageView imageView8 = findViewById(R.id.iv8);
        TextView textView1 = findViewById(R.id.tv1);
        TextView textView2 = findViewById(R.id.tv2);
        TextView textView3 = findViewById(R.id.tv3);
        TextView textView4 = findViewById(R.id.tv4);
        TextView textView5 = findViewById(R.id.tv5);
        TextView textView6 = findViewById(R.id.tv6);
        TextView textView7 = findViewById(R.id.tv7);
        TextView textView8 = findViewById(R.id.tv8);
        waitText = findViewById(R.id.textwait);
        rewardAdButton = findViewById(R.id.rewardAdButton);
        coinImage = findViewById(R.id.coin_image);
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        rewardAdButton.setOnClickListener(this::onRewardAdButtonClick);
        // With no stored value, an install starts with the full 50 views. At zero or below, the
        // button shows the countdown from scheduleLimitReset instead of an offer.
        int clickLimit = prefs.getInt("click_limit", 50);
        if (clickLimit > 0) {
            if (rewardedAd.isLoaded()) {
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            } else {
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }
        } else {
            scheduleLimitReset();
        }
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        assert telephonyManager != null;
        // getSimCountryIso gives a lowercase two-letter ISO code, or an empty string when no SIM
        // is present. Any code not listed below, including empty, takes the default branch.
        String countryCode = telephonyManager.getSimCountryIso();
        // The default label comes first but is only taken when no case matches, because Java
        // matches case labels regardless of order. Each branch fills the same eight image and
        // label pairs; only drawables, texts and click handlers differ.
        switch (countryCode) {
            default:
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt9);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt9);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.google));
                textView3.setText("Google");
                imageView3.setOnClickListener(this::openGoogle);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonCom);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt7);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramAlt5);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.reddit));
                textView7.setText("Reddit");
                imageView7.setOnClickListener(this::openRedditAlt2);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.vk));
                textView8.setText("Vk");
                imageView8.setOnClickListener(this::openVkAlt2);
                break;
            case "ru":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebook);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutube);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.yandex));
                textView3.setText("Yandex");
                imageView3.setOnClickListener(this::openYandex);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.aliexpress));
                textView4.setText("Aliexpress");
                imageView4.setOnClickListener(this::openAliExpress);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.vk));
                textView5.setText("Vk");
                imageView5.setOnClickListener(this::openVk);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagram);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.ok_ru));
                textView7.setText("Ok");
                imageView7.setOnClickListener(this::openOkRu);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.avito_ru));
                textView8.setText("Avito");
                imageView8.setOnClickListener(this::openAvito);
                break;
            case "us":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt10);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt10);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.twitch));
                textView3.setText("Twitch");
                imageView3.setOnClickListener(this::openTwitchAlt);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonUs);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt8);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramAlt6);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.reddit));
                textView7.setText("Reddit");
                imageView7.setOnClickListener(this::openRedditAlt3);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.ebay));
                textView8.setText("Ebay");
                imageView8.setOnClickListener(this::openEbay);
                break;
            case "bd":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt5);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt5);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.google));
                textView3.setText("Google");
                imageView3.setOnClickListener(this::openGoogleBd);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.daraz));
                textView4.setText("Daraz");
                imageView4.setOnClickListener(this::openDarazBd);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt3);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramAlt);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.cricbuzz));
                textView7.setText("Cricbuzz");
                imageView7.setOnClickListener(this::openCricbuzz);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.prothomalo));
                textView8.setText("Prothomalo");
                imageView8.setOnClickListener(this::openProthomalo);

                break;
            case "ca":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt4);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt4);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.google));
                textView3.setText("Google");
                imageView3.setOnClickListener(this::openGoogleCa);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonCa);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt2);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.twitch));
                textView6.setText("Twitch");
                imageView6.setOnClickListener(this::openTwitch);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.reddit));
                textView7.setText("Reddit");
                imageView7.setOnClickListener(this::openReddit);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.kijiji));
                textView8.setText("Kijiji");
                imageView8.setOnClickListener(this::openKijiji);
                break;
            case "pk":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.hamariweb));
                textView3.setText("Hamariweb");
                imageView3.setOnClickListener(this::openHamariweb);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.olx));
                textView4.setText("Olx");
                imageView4.setOnClickListener(this::openOlx);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitter);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramPage);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.espn));
                textView7.setText("Espncricinfo");
                imageView7.setOnClickListener(this::openEspnCricinfo);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.daraz));
                textView8.setText("Daraz");
                imageView8.setOnClickListener(this::openDaraz);
                break;
            case "jp":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt2);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt2);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.kakaku));
                textView3.setText("Kakaku");
                imageView3.setOnClickListener(this::openKakaku);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonJapan);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.nicovideo));
                textView6.setText("Nicovideo");
                imageView6.setOnClickListener(this::openNicovideo);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.fc2));
                textView7.setText("Fc2");
                imageView7.setOnClickListener(this::openFc2);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.rakuten));
                textView8.setText("Rakuten");
                imageView8.setOnClickListener(this::openRakuten);
                break;
            case "in":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt8);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt8);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.google));
                textView3.setText("Google");
                imageView3.setOnClickListener(this::openGoogleIn);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonIn);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt5);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramAlt4);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.cricbuzz));
                textView7.setText("Cricbuzz");
                imageView7.setOnClickListener(this::openCricbuzzAlt);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.flipkart));
                textView8.setText("Flipkart");
                imageView8.setOnClickListener(this::openFlipkart);
                break;
            case "id":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt7);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt7);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.google));
                textView3.setText("Google");
                imageView3.setOnClickListener(this::openGoogleId);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.tokopedia));
                textView4.setText("Tokopedia");
                imageView4.setOnClickListener(this::openTokopedia);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.detik));
                textView5.setText("Detik");
                imageView5.setOnClickListener(this::openDetik);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramAlt3);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.kaskus));
                textView7.setText("Kaskus");
                imageView7.setOnClickListener(this::openKaskus);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.bukalapak));
                textView8.setText("Bukalapak");
                imageView8.setOnClickListener(this::openBukalapak);
                break;
            case "it":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt6);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.yahoo));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt6);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.google));
                textView3.setText("Google");
                imageView3.setOnClickListener(this::openGoogleIt);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonIt);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt4);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
                textView6.setText("Instagram");
                imageView6.setOnClickListener(this::openInstagramAlt2);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.repubblica));
                textView7.setText("Repubblica");
                imageView7.setOnClickListener(this::openRepubblica);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.ebay));
                textView8.setText("Ebay");
                imageView8.setOnClickListener(this::openEbayItaly);
                break;
            case "de":
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                textView1.setText("Facebook");
                imageView1.setOnClickListener(this::openFacebookAlt3);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
                textView2.setText("Youtube");
                imageView2.setOnClickListener(this::openYoutubeAlt3);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.vk));
                textView3.setText("Vk");
                imageView3.setOnClickListener(this::openVkAlt);
                imageView4.setImageDrawable(getResources().getDrawable(R.drawable.amazon));
                textView4.setText("Amazon");
                imageView4.setOnClickListener(this::openAmazonDe);
                imageView5.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
                textView5.setText("Twitter");
                imageView5.setOnClickListener(this::openTwitterAlt6);
                imageView6.setImageDrawable(getResources().getDrawable(R.drawable.ok_ru));
                textView6.setText("Ok");
                imageView6.setOnClickListener(this::openOkRuAlt);
                imageView7.setImageDrawable(getResources().getDrawable(R.drawable.reddit));
                textView7.setText("Reddit");
                imageView7.setOnClickListener(this::openRedditAlt);
                imageView8.setImageDrawable(getResources().getDrawable(R.drawable.ebay));
                textView8.setText("Ebay");
                imageView8.setOnClickListener(this::openEbayDe);
                break;

        }
    }

    /**
     * Lazily decodes the placeholder on first call and returns the same bitmap afterwards.
     */
    @Override
    public Bitmap getThumbnail() {
        if (placeholderImage == null)
            placeholderImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo);
        return placeholderImage;
    }

    /**
     * Undoes showCustomView step by step. The view is removed from the decor, the saved UI flags
     * and orientation are restored, the web content is told via its callback, and the toolbar and
     * normal window flags return. It needs a custom view to be showing, because it calls the saved
     * callback.
     */
    public void closeCustomView() {
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(customView);
        customView = null;
        getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
        setRequestedOrientation(savedOrientation);
        // Notifies the page that its full-screen view is gone. The callback is then cleared, so
        // the next showCustomView stores a new one.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        mainInputBox.setVisibility(View.VISIBLE);
        setFullscreen(false);
    }

    /**
     * Delivers file chooser results back to the page. On Lollipop and up only request code 100 is
     * handled. Below Lollipop, code 1 hands a single Uri to uploadMessage and any other code shows
     * a failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (filePathCallback == null) {
                    return;
                }
                // parseResult turns the picker result into a Uri array, or null on cancel, which
                // the web content receives as "no file chosen". Clearing the field afterwards lets
                // the next chooser register its own callback.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
        } else {
            if (requestCode == 1) {
                if (null == uploadMessage) return;
                // A cancelled pick or an empty result sends null, so the page still gets an
                // answer.
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else
                Toast.makeText(appContext, "Failed to Upload Image", Toast.LENGTH_LONG)
                        .show();
        }

    }

    /**
     * Hides the keyboard and clears address bar focus when the clicked view does not itself hold
     * focus.
     */
    public void onClickHome(View v) {
        if (!v.hasFocus()) {
            hideKeyboard(urlInput);
        }
    }

    /**
     * Sets up the ads library, preferences, the static references and all toolbar, switcher and
     * find bar views before handling the launch intent. Binding must come first, because opening a
     * tab updates the progress bar and address bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        // Initializes the ads library before any banner or rewarded load is made.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        adRequest = new AdRequest.Builder()
                .build();
        SafeWebView webView = new SafeWebView(this);
        mainView = findViewById(R.id.main_view);
        contentContainer = findViewById(R.id.main_content);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Points state lives in its own private file, separate from the settings in defaultPrefs.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        session = new SessionManager(this);
        currentActivity = this;
        appContext = this;
        bindSwitcherViews();
        bindToolbarViews();
        bindFindInPage();
        // The launch intent goes through the same path as later intents. A VIEW or WEB_SEARCH
        // launch opens a tab; any other action returns without change.
        onNewIntent(getIntent());
        // A home tab is added only when no tab exists yet, for example when the launch intent did
        // not open one.
        if (PageStack.count() < 1) {
            addHomeTab(false);
        }
        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitApp();
    }

    /**
     * Back is routed to onBackPressedAction, which always returns true, so the system's default
     * back handling never runs. Other keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) return onBackPressedAction();
        return false;
    }

    /**
     * Turns a web search query or a VIEW intent's data URI into a new foreground tab titled as
     * untitled. Intents with any other action, or none, are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String url;
        String title;
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_WEB_SEARCH)) {
            title = getString(R.string.tab_untitled);
            url = intent.getStringExtra(SearchManager.QUERY);
        } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            assert intent.getData() != null;
            url = intent.getData().toString();
            title = getString(R.string.tab_untitled);
        } else {
            return;
        }
        BrowserActivity.this.openNewTab(title, url, true);
    }

    /**
     * Cancelling the handlers stops points and deferred UI work while in the background. The point
     * timer is restarted by onResume only for logged-in users, the limit countdown while the
     * limit is used up.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The shared application context is refreshed on both pause and resume.
        AppContextHolder.setAppContext(this);
        pauseHandler.removeCallbacksAndMessages(null);
        pointsTimerHandler.removeCallbacksAndMessages(null);
        limitHandler.removeCallbacksAndMessages(null);
        // WebView.pauseTimers pauses layout, parsing and script timers for all WebViews in the
        // process, not only the current tab; onResume resumes them.
        if (currentTab instanceof SafeWebView) ((SafeWebView) currentTab).pauseTimers();
    }

    /**
     * The reward button is refreshed only while a home tab is showing. An exhausted limit restarts
     * the countdown, the points timer restarts only for logged-in users, a web tab's timers
     * resume, and a home tab's shortcuts are rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppContextHolder.setAppContext(this);
        int clickLimit = prefs.getInt("click_limit", 50);
        if (clickLimit > 0) {
            if (!rewardedAd.isLoaded() && currentTab instanceof TabLinearLayout) {
                requestRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            } else if (rewardedAd.isLoaded() && currentTab instanceof TabLinearLayout) {
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }
        } else {
            scheduleLimitReset();
        }
        if (session.isLoggedIn()) {
            schedulePointsTimer();
        }
        if (currentTab instanceof SafeWebView) {
            ((SafeWebView) currentTab).resumeTimers();
            ((SafeWebView) currentTab).resumeTab();
        }
        if (currentTab instanceof TabLinearLayout) setupSiteShortcuts();
    }


    /**
     * Compares the chosen text with the string resources rather than relying on position, because
     * showLinkMenu builds a different list for each hit type. Every choice, even one that matches
     * nothing, closes the dialog afterwards.
     */
    private void handleContextMenuItem(List<String> listMenu, String url, String imageUrl, String imageMimeType, AlertDialog alertDialog, AdapterView<?> parent, View view, int position, long id) {
        String menuItem = listMenu.get(position);
        if (menuItem.equals(getString(R.string.main_menu_new_tab))) {
            openNewTab(getString(R.string.tab_untitled), url, true);
        } else if (menuItem.equals(getString(R.string.main_menu_new_back))) {
            // The second flag false opens the link without switching to it.
            openNewTab(getString(R.string.tab_untitled), url, false);
        } else if (menuItem.equals(getString(R.string.main_menu_copy_link))) {
            ClipboardHelper.copyToClipboard(BrowserActivity.this, url);
        } else if (menuItem.equals(getString(R.string.main_menu_copy_image_link))) {
            ClipboardHelper.copyToClipboard(BrowserActivity.this, imageUrl);
        } else if (menuItem.equals(getString(R.string.main_menu_save))) {
            // Saves the pressed image, passing the link URL and the generic image type to the
            // downloader.
            Downloader.downloadFile(BrowserActivity.this, imageUrl, url, imageMimeType);
        }
        alertDialog.hide();
        alertDialog.dismiss();
    }

    /**
     * Each shortcut handler ignores the clicked view and passes a fixed address to loadUrlInTab.
     * From a home tab, that turns the home tab into a web tab in the same slot.
     */
    private void openVk(View view) {
        loadUrlInTab("https://m.vk.com/");
    }

    private void openAliExpress(View view) {
        loadUrlInTab("https://m.aliexpress.com/");
    }

    private void openYandex(View view) {
        loadUrlInTab("http://yandex.ru/");
    }

    private void openYoutube(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebook(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openOkRu(View view) {
        loadUrlInTab("https://ok.ru/");
    }

    private void openAvito(View view) {
        loadUrlInTab("https://m.avito.ru/");
    }

    private void openInstagram(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    /**
     * findNext(true) moves to the next match and findNext(false) to the previous one. The keyboard
     * is hidden first in both. On a home tab there is nothing to search and only the keyboard
     * closes.
     */
    private void onFindNextClick(View view) {
        hideKeyboard(findInPageInput);
        if (currentTab instanceof SafeWebView) ((SafeWebView) currentTab).findNext(true);
    }

    private void onFindPrevClick(View view) {
        hideKeyboard(findInPageInput);
        if (currentTab instanceof SafeWebView) ((SafeWebView) currentTab).findNext(false);
    }

    private void onFindCloseClick(View view) {
        hideFindInPage();
    }

    /**
     * Clearing the text fires the find watcher, which calls findAllAsync with an empty string on a
     * web tab. The find bar then gives its place back to the address bar.
     */
    private void hideFindInPage() {
        hideKeyboard(findInPageInput);
        findInPageInput.setText("");
        findInPageLayout.setVisibility(View.GONE);
        mainInputBox.setVisibility(View.VISIBLE);
    }

    private void openDaraz(View view) {
        loadUrlInTab("https://www.daraz.pk/");
    }

    private void openEspnCricinfo(View view) {
        loadUrlInTab("http://www.espncricinfo.com/");
    }

    private void openInstagramPage(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openTwitter(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openOlx(View view) {
        loadUrlInTab("http://www.olx.com.pk/");
    }

    private void openHamariweb(View view) {
        loadUrlInTab("https://www.hamariweb.com/");
    }

    private void openYoutubeAlt(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openRakuten(View view) {
        loadUrlInTab("https://www.rakuten.co.jp/");
    }

    private void openFc2(View view) {
        loadUrlInTab("https://fc2.com/");
    }

    private void openNicovideo(View view) {
        loadUrlInTab("http://sp.nicovideo.jp/");
    }

    private void openTwitterAlt(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openAmazonJapan(View view) {
        loadUrlInTab("https://www.amazon.co.jp/");
    }

    private void openKakaku(View view) {
        loadUrlInTab("http://s.kakaku.com/");
    }

    private void openYoutubeAlt2(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt2(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openEbayItaly(View view) {
        loadUrlInTab("http://m.ebay.it/");
    }

    private void openRepubblica(View view) {
        loadUrlInTab("http://www.repubblica.it/");
    }

    private void openAmazonDe(View view) {
        loadUrlInTab("https://www.amazon.de/");
    }

    private void openVkAlt(View view) {
        loadUrlInTab("https://m.vk.com/");
    }

    private void openYoutubeAlt3(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt3(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openKijiji(View view) {
        loadUrlInTab("https://www.kijiji.ca/");
    }

    private void openReddit(View view) {
        loadUrlInTab("https://www.reddit.com/");
    }

    private void openTwitch(View view) {
        loadUrlInTab("https://m.twitch.tv/");
    }

    private void openTwitterAlt2(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openAmazonCa(View view) {
        loadUrlInTab("https://www.amazon.ca/");
    }

    private void openGoogleCa(View view) {
        loadUrlInTab("https://www.google.ca/");
    }

    private void openYoutubeAlt4(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt4(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openProthomalo(View view) {
        loadUrlInTab("http://www.prothomalo.com/");
    }

    private void openCricbuzz(View view) {
        loadUrlInTab("http://m.cricbuzz.com/");
    }

    private void openInstagramAlt(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openTwitterAlt3(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openDarazBd(View view) {
        loadUrlInTab("https://www.daraz.com.bd/");
    }

    private void openGoogleBd(View view) {
        loadUrlInTab("https://www.google.com.bd/");
    }

    private void openYoutubeAlt5(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt5(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openBukalapak(View view) {
        loadUrlInTab("https://m.bukalapak.com/");
    }

    private void openKaskus(View view) {
        loadUrlInTab("https://www.kaskus.co.id/");
    }

    private void openInstagramAlt3(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openDetik(View view) {
        loadUrlInTab("http://m.detik.com/");
    }

    private void openTokopedia(View view) {
        loadUrlInTab("https://m.tokopedia.com/");
    }

    private void openGoogleId(View view) {
        loadUrlInTab("https://www.google.co.id/");
    }

    private void openYoutubeAlt7(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt7(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openFlipkart(View view) {
        loadUrlInTab("https://www.flipkart.com/?affid=AFFILIATE_ID");
    }

    private void openCricbuzzAlt(View view) {
        loadUrlInTab("http://m.cricbuzz.com/");
    }

    private void openInstagramAlt4(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openTwitterAlt5(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openAmazonIn(View view) {
        loadUrlInTab("https://www.amazon.in//ref=as_li_ss_tl?ie=UTF8&linkCode=ll2&tag=AFFILIATE_TAG-21&linkId=AFFILIATE_LINK_ID");
    }

    private void openGoogleIn(View view) {
        loadUrlInTab("https://www.google.co.in/");
    }

    private void openYoutubeAlt8(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt8(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openEbayDe(View view) {
        loadUrlInTab("http://m.ebay.de/");
    }

    private void openRedditAlt(View view) {
        loadUrlInTab("https://www.reddit.com/");
    }

    private void openOkRuAlt(View view) {
        loadUrlInTab("https://ok.ru/");
    }

    private void openTwitterAlt6(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openAmazonIt(View view) {
        loadUrlInTab("https://www.amazon.it/");
    }

    private void openGoogleIt(View view) {
        loadUrlInTab("https://www.google.it/");
    }

    private void openYoutubeAlt6(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openFacebookAlt6(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openInstagramAlt2(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openTwitterAlt4(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openAmazonCom(View view) {
        loadUrlInTab("http://www.amazon.com/");
    }

    private void openTwitterAlt7(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openInstagramAlt5(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openRedditAlt2(View view) {
        loadUrlInTab("https://www.reddit.com/");
    }

    private void openVkAlt2(View view) {
        loadUrlInTab("https://m.vk.com/");
    }

    private void openFacebookAlt9(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openYoutubeAlt9(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openGoogle(View view) {
        loadUrlInTab("https://www.google.com/");
    }

    private void openFacebookAlt10(View view) {
        loadUrlInTab("https://m.facebook.com/");
    }

    private void openYoutubeAlt10(View view) {
        loadUrlInTab("https://m.youtube.com/");
    }

    private void openTwitchAlt(View view) {
        loadUrlInTab("https://m.twitch.tv/");
    }

    private void openAmazonUs(View view) {
        loadUrlInTab("https://www.amazon.com/");
    }

    private void openTwitterAlt8(View view) {
        loadUrlInTab("https://mobile.twitter.com/");
    }

    private void openInstagramAlt6(View view) {
        loadUrlInTab("https://www.instagram.com/");
    }

    private void openRedditAlt3(View view) {
        loadUrlInTab("https://www.reddit.com/");
    }

    private void openEbay(View view) {
        loadUrlInTab("https://m.ebay.com/");
    }

    /**
     * Clearing focus first also fires the address bar's focus listener when that is the view,
     * which restores the toolbar icons before the keyboard closes.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the current keyboard state, with SHOW_FORCED keeping it up until it is
     * hidden explicitly.
     */
    private void focusAndShowKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Sets or clears fullscreen and keep-screen-on together. Other window flags are kept by the
     * bitwise or and and-not, and the attributes only take effect once written back.
     */
    private void setFullscreen(boolean enabled) {
        WindowManager.LayoutParams winParams;
        if (enabled) {
            winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            winParams = getWindow().getAttributes();
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        getWindow().setAttributes(winParams);
    }


    /**
     * Acts only on a web tab, and does nothing when there is no forward history.
     */
    private void onForwardMenuClick(View menuItem) {
        popupMenu.dismiss();
        if (currentTab instanceof SafeWebView) {
            SafeWebView currentSafeWebView = (SafeWebView) currentTab;
            if (currentSafeWebView.canGoForward()) currentSafeWebView.goForward();
        }
    }

    /**
     * Shares the current page URL as plain text through a system chooser. Home tabs have nothing
     * to share and only the menu closes.
     */
    private void onShareMenuClick(View menuItem) {
        popupMenu.dismiss();
        if (currentTab instanceof SafeWebView) {
            SafeWebView currentSafeWebView = (SafeWebView) currentTab;
            if (currentSafeWebView.getProgress() >= 0) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, currentSafeWebView.getUrl());
                startActivity(Intent.createChooser(intent, "Share Link"));
            }
        }
    }

    /**
     * Replaces the current tab in place with a fresh home tab, keeping its slot in the switcher
     * and PageStack.
     */
    private void onHomeMenuClick(View menuItem) {
        popupMenu.dismiss();
        replaceWithHomeTab();
    }

    /**
     * Shows a custom toast with an image chosen by the amount: one point or five coins. Any other
     * amount keeps the layout's own image. The zoom animation is started on the image after the
     * toast is shown.
     */
    private void showPointsToast(int pointsIncrease) {
        Toast toast;
        LayoutInflater inflater = getLayoutInflater();
        View customToastView = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView imageView = customToastView.findViewById(R.id.image);
        if (pointsIncrease == 1) {
            imageView.setImageResource(R.drawable.one_point);
        } else if (pointsIncrease == 5) {
            imageView.setImageResource(R.drawable.coin5);
        }
        toast = new Toast(getApplicationContext());
        // Anchored at the bottom centre, 50 px up from the edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(customToastView);
        toast.show();
        Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toast_anim);
        imageView.startAnimation(zoomIn);
    }

    /**
     * Closes the menu and exits through exitApp, which also applies the clear-data-on-exit
     * setting.
     */
    private void onExitMenuClick(View menuItem) {
        popupMenu.dismiss();
        PageStack.clearAll();
        exitApp();
    }

    private void onSettingsMenuClick(View menuItem) {
        popupMenu.dismiss();
        startActivity(new Intent(BrowserActivity.this, SettingActivity.class));
    }

    /**
     * Binds the find bar. Every edit of the search text reruns an asynchronous highlight of all
     * matches in a web tab; only afterTextChanged does work.
     */
    private void bindFindInPage() {
        findInPageLayout = findViewById(R.id.layout_findInPage);
        findInPageInput = findViewById(R.id.inputbox_findInPage);
        ImageView previousFind = findViewById(R.id.pre_findInPage);
        ImageView nextFind = findViewById(R.id.next_findInPage);
        ImageView closeFind = findViewById(R.id.cancel_findInPage);

        findInPageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentTab instanceof SafeWebView)
                    ((SafeWebView) currentTab).findAllAsync(s.toString());
            }
        });

        previousFind.setOnClickListener(this::onFindPrevClick);
        nextFind.setOnClickListener(this::onFindNextClick);
        closeFind.setOnClickListener(this::onFindCloseClick);
    }

    /**
     * Find in page is offered only on a web tab; on a home tab the menu just closes.
     */
    private void onFindMenuClick(View menuItem) {
        popupMenu.dismiss();
        if (currentTab instanceof SafeWebView) {
            hideKeyboard(urlInput);
            showFindInPage();
        }
    }

    /**
     * Reloads a web tab; on a home tab only the menu closes.
     */
    private void onRefreshMenuClick(View menuItem) {
        popupMenu.dismiss();
        if (currentTab instanceof SafeWebView) ((SafeWebView) currentTab).reload();
    }


    /**
     * Appends a home tab at the end of the list and switches to it, with the tab icon animation.
     */
    private void onHomeTabMenuClick(View view) {
        popupMenu.dismiss();
        addHomeTab(true);
    }

    /**
     * The find bar takes the address bar's place, and the keyboard opens on its input.
     */
    private void showFindInPage() {
        mainInputBox.setVisibility(View.GONE);
        findInPageLayout.setVisibility(View.VISIBLE);
        focusAndShowKeyboard(findInPageInput);
    }

    /**
     * Second half of the tab icon animation, posted 200 ms after a zoom-in by openNewTab.
     */
    private void animateTabMenu() {
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        tabMenuIcon.startAnimation(zoomOut);
    }

    /**
     * Posted 200 ms after addHomeTab. By then currentTab is the new home tab, so the switcher
     * scrolls to its preview as well as animating the tab icon.
     */
    private void animateHomeTab() {
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        tabMenuIcon.startAnimation(zoomOut);
        switcherScroller.smoothScrollTo(0, currentTab.getTabView().getTop());
    }

    private void bindSwitcherViews() {
        switcherScroller = findViewById(R.id.switcher_scroller);
        switcherContainer = findViewById(R.id.switcher_container);
    }

    /**
     * Closes the given tab; when it is the current one, a neighbouring tab is shown.
     */
    @Override
    public synchronized void closeTab(PageView tab) {
        // With more than one tab: a non-current tab is simply removed; removing the current one
        // selects a neighbour. With one tab, or no current tab, the tab is removed and a fresh
        // home tab added, so the browser never runs without a tab.
        if (currentTab != null && PageStack.count() > 1) {
            if (tab != currentTab) {
                switcherContainer.removeView(tab.getTabView());
                PageStack.removePage(tab);
            } else {
                switcherContainer.removeView(tab.getTabView());
                int currentSelection = PageStack.indexOfPage(tab);
                PageStack.removePage(tab);
                PageView newTab;
                // The index is taken before removal, and the tab before the closed one is chosen.
                // Closing index 3 selects new index 2. Closing index 0 selects new index 0, which
                // was index 1 before removal.
                newTab = PageStack.getPage(((currentSelection == 0) ? 1 : currentSelection) - 1);
                // showMainView false leaves the main view's visibility as it is.
                selectTab(newTab, false);
            }
            return;
        }
        switcherContainer.removeView(tab.getTabView());
        PageStack.removePage(tab);
        addHomeTab(false);
    }

    /**
     * A rise animates from the current value, and a drop (a new page starting) restarts from 0.
     * Both have zero duration, so the bar jumps at once. For example, 40 to 70 moves up, while 100
     * to 10 starts from 0.
     */
    @Override
    public void onPageProgress(int progress) {
        ObjectAnimator animation;
        if (progress > progressBar.getProgress()) {
            animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animation.setDuration(0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else if (progress < progressBar.getProgress()) {
            animation = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
            animation.setDuration(0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
        progressBar.setProgress(progress);
        // At 100 the bar and the stop icon hide; any lower value shows both, which is what lets
        // onStopClick be tapped.
        progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
        inputCancelIcon.setVisibility(progress != 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the URL as styled text built by Downloader.urlToHtml, or empties the address bar for
     * null, as home tabs do.
     */
    @Override
    public void onUrlChanged(String url) {
        if (url != null)
            urlInput.setText(Html.fromHtml(Downloader.urlToHtml(url)), TextView.BufferType.SPANNABLE);
        else urlInput.setText(null);
        // Dropping focus fires the address bar's focus listener, so the toolbar menus return after
        // each URL change.
        urlInput.clearFocus();
    }


    /**
     * Builds the long-press menu for the current web tab from its hit test. Open-in-new and
     * open-in-background are always offered. Copy link is added for anchor types, and copy image
     * link and save for image types. A combined image link gets all five.
     */
    @Override
    public void showLinkMenu(String url) {
        if (!(currentTab instanceof SafeWebView)) return;
        SafeWebView safeWebView = (SafeWebView) currentTab;
        WebView.HitTestResult hr = safeWebView.getHitTestResult();
        final List<String> listMenu = new ArrayList<>();
        listMenu.add(getString(R.string.main_menu_new_tab));
        listMenu.add(getString(R.string.main_menu_new_back));
        if (hr != null && (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            listMenu.add(getString(R.string.main_menu_copy_link));
        }
        if (hr != null && (hr.getType() == WebView.HitTestResult.IMAGE_TYPE || hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            listMenu.add(getString(R.string.main_menu_copy_image_link));
        }
        if (hr != null && (hr.getType() == WebView.HitTestResult.IMAGE_TYPE || hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            listMenu.add(getString(R.string.main_menu_save));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        @SuppressLint("InflateParams")
        FrameLayout dialogCustom = (FrameLayout) getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        builder.setView(dialogCustom);
        ListView listView = dialogCustom.findViewById(R.id.dialog_list);
        MenuAdapter arrayAdapter = new MenuAdapter(BrowserActivity.this, R.layout.dialog_item, listMenu);
        listView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        AlertDialog alertMenu = builder.create();
        // The dialog shows only when there is a URL or hit-test extra. A missing url falls back to
        // the extra: a long press on a plain image with no URL shows four items, with the image
        // address as the link.
        if ((url != null) || (hr != null && hr.getExtra() != null)) {
            if (url == null) url = hr.getExtra();
            alertMenu.show();
        }
        final String linkUrl = url;
        assert hr != null;
        // The hit-test extra is also the address used for the image items, whatever the hit type.
        final String imageUrl = hr.getExtra();
        final String imageMimeType = "image/*";
        listView.setOnItemClickListener((parent, view, position, id) -> handleContextMenuItem(listMenu, linkUrl, imageUrl, imageMimeType, alertMenu, parent, view, position, id));
    }

    /**
     * Only marks the video as earned; the points themselves are granted in
     * onRewardedVideoCompleted.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        adWatched = true;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * A new ad resets adWatched, so the next close is judged on its own. If views remain today the
     * coin offer shows; otherwise the countdown runs.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        adWatched = false;
        int clickLimit = prefs.getInt("click_limit", 50);
        if (clickLimit > 0) {
            coinImage.setVisibility(View.VISIBLE);
            waitText.setText("View This Ad To Get 5 Coins");
        } else {
            scheduleLimitReset();
        }
    }

    /**
     * Closing before any reward callback shows a dialog telling the user to watch the full video;
     * no points are added on this path.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (!adWatched) {
            new AlertDialog.Builder(BrowserActivity.this)
                    .setCancelable(true)
                    .setMessage("Watch Full Video To Get Five Coins")
                    .setPositiveButton(android.R.string.yes, BrowserActivity::onIgnoredDialogButton)
                    .create().show();
        }
    }

    /**
     * The dialog's button needs no action; the dialog closes on its own when it is pressed.
     */
    private static void onIgnoredDialogButton(DialogInterface dialog, int which) {
    }

    /**
     * Five points are granted only to a logged-in user, but the video counts as watched either
     * way, so the close dialog is skipped.
     */
    @Override
    public void onRewardedVideoCompleted() {
        if (session.isLoggedIn()) {
            int pointsEarned = 5;
            showPointsToast(pointsEarned);
            addKeyPoints(pointsEarned);
        }
        adWatched = true;
    }

    /**
     * Show custom view.
     *
     * @param view     the custom view to be shown
     * @param callback the callback to be notified upon exiting custom view
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while one view is showing closes the current view and ignores the new
        // one.
        if (customView != null) {
            closeCustomView();
            return;
        }
        // The toolbar hides and fullscreen starts before the view is attached. The current UI
        // flags and orientation are saved first, so closeCustomView can restore them.
        mainInputBox.setVisibility(View.GONE);
        setFullscreen(true);
        customView = view;
        savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        savedOrientation = getRequestedOrientation();
        customViewCallback = callback;
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().getDecorView().setSystemUiVisibility(8);
        // Lets the full-screen view rotate in any sensor orientation until closeCustomView
        // restores the saved one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Queues one updateDailyLimit tick a second from now, replacing any earlier one.
     * updateDailyLimit posts the next tick while the limit stays used up, which makes the
     * once-a-second countdown.
     */
    private void scheduleLimitReset() {
        limitHandler.removeCallbacksAndMessages(null);
        limitHandler.postDelayed(() -> updateDailyLimit(), 1000);
    }

    /**
     * Shows the time left until the next local midnight on the reward button, then resets the
     * limit if the stored day is not today.
     */
    private void updateDailyLimit() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Calendar now = Calendar.getInstance();
        // Remaining milliseconds to midnight, split into hours, minutes and seconds. At 21:15:30:
        // 9870 s gives 2 h, 164 % 60 = 44 min and 30 s, shown as "WAIT FOR 2:44:30". The parts are
        // not zero-padded, so 2:05:09 reads 2:5:9.
        long diff = calendar.getTimeInMillis() - now.getTimeInMillis();
        long totalSeconds = diff / 1000;
        long daySeconds = totalSeconds % 86400;
        long seconds = daySeconds % 60;
        long minutes = daySeconds / 60 % 60;
        long hours = daySeconds / 3600;
        // The countdown is drawn and continued only while a home tab is current; on a web tab the
        // loop stops until onResume or setupSiteShortcuts starts it again.
        if (currentTab instanceof TabLinearLayout) {
            coinImage.setVisibility(View.GONE);
            waitText.setText("WAIT FOR " + hours + ":" + minutes + ":" + seconds);
            int clickLimit = prefs.getInt("click_limit", 50);
            // Rescheduling only while the limit is still used up lets the loop end by itself after
            // the reset below restores it.
            if (clickLimit <= 0) {
                scheduleLimitReset();
            }
        }
        // Each spent video stores its day, so a limit used up today waits for tomorrow. The default
        // is the pattern text itself. It never equals a formatted date, so with no day stored the
        // reset branch is taken.
        currentDate = prefs.getString("current_date", "MM/dd/yyyy");
        // Same pattern as the date stored by onRewardAdButtonClick, so two values from the same
        // day compare equal.
        today = DateFormat.format("MM/dd/yyyy", new Date()).toString();
        // On a new day the limit goes back to 50 and today is stored, so this branch runs once per
        // day. The button then offers the ad or starts loading one.
        if (!currentDate.equals(today)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("current_date", today);
            editor.putInt("click_limit", 50);
            editor.apply();
            if (!rewardedAd.isLoaded() && currentTab instanceof TabLinearLayout) {
                requestRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            } else if (rewardedAd.isLoaded() && currentTab instanceof TabLinearLayout) {
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }
        }
    }

    /**
     * Spends one unit of the daily limit before the ad is shown. The unit is gone whether or not
     * the video is watched to the end. With no ad loaded, nothing is spent and a load is requested
     * instead. Today's date is stored with the spend, so the limit is reset only on a later day.
     */
    private void onRewardAdButtonClick(View view) {
        // Reads the remaining views, 50 when nothing has been stored yet.
        int clickLimit = prefs.getInt("click_limit", 50);
        if (clickLimit > 0) {
            if (rewardedAd.isLoaded()) {
                SharedPreferences.Editor editor = prefs.edit();
                // One view is spent per show: 50 becomes 49, and at 1 it becomes 0, after which
                // the next tap only starts the countdown.
                editor.putInt("click_limit", clickLimit - 1);
                editor.putString("current_date", DateFormat.format("MM/dd/yyyy", new Date()).toString());
                editor.apply();
                // The video is shown only after the spend and date are queued.
                rewardedAd.show();
            } else {
                requestRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }
        } else {
            scheduleLimitReset();
        }
    }

    /**
     * Starts a rewarded load with the shared request. Success arrives in onRewardedVideoAdLoaded;
     * a failed load has an empty callback, so the button keeps showing "LOADING...".
     */
    private void requestRewardAd() {
        rewardedAd.loadAd(rewardAdUnitId, adRequest);
    }

    /**
     * @param filePathCallback -> Callback to return the path of file selected in the file chooser,
     * as a {@link Uri}
     * @param fileChooserParams   -> Parameter object holding all the file details which were passed
     */
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Cancel a pending callback before storing the new one.
        if (this.filePathCallback != null) {
            // Null tells the earlier page that its pick was cancelled.
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        this.filePathCallback = filePathCallback;

        // The picker intent comes from the page's own chooser parameters. Request code 100 matches
        // the branch in onActivityResult that hands back the result.
        Intent intent = fileChooserParams.createIntent();
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            // With no app able to pick files, the stored callback is dropped and a toast explains
            // it.
            BrowserActivity.this.filePathCallback = null;
            Toast.makeText(appContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null tab, or the current one, only brings the main view back. Otherwise the old tab is
     * deactivated and its view removed, then the new tab's view is added and activated. Progress
     * and the address bar are refreshed, and a home tab's shortcuts are rebuilt.
     */
    @Override
    public synchronized void selectTab(PageView tab, boolean showMainView) {
        if ((tab == null) || (tab == currentTab)) {
            mainView.setVisibility(View.VISIBLE);
            return;
        }
        if (currentTab != null) {
            currentTab.onDeactivate();
            contentContainer.removeAllViewsInLayout();
        }
        // Every tab passed here must also be a View, because it is added directly to the content
        // area.
        contentContainer.addView((View) tab);
        currentTab = tab;
        currentTab.onActivate();
        updateProgressAndUrl();
        // showMainView controls whether the main view is forced visible after the switch.
        if (showMainView) mainView.setVisibility(View.VISIBLE);
        if (currentTab instanceof TabLinearLayout) setupSiteShortcuts();
    }

    /**
     * Any editor action from the address bar submits the trimmed text, and returning true consumes
     * the event.
     */
    private boolean onUrlEditorAction(TextView view, int actionId, KeyEvent event) {
        loadUrlInTab(urlInput.getText().toString().trim());
        hideKeyboard(urlInput);
        return true;
    }

    /**
     * On a web tab the text loads in place. On a home tab a new SafeWebView takes the home tab's
     * slot in the switcher and PageStack, so the home tab is dropped. Other tab types, or no tab,
     * do nothing.
     */
    public void loadUrlInTab(String url) {
        // Uses the activity as lock, the same monitor as the synchronized tab methods, so a load
        // cannot interleave with a tab switch.
        synchronized (this) {
            if (currentTab instanceof SafeWebView) {
                ((SafeWebView) currentTab).loadUrl(url);
                updateProgressAndUrl();
            } else if (currentTab instanceof TabLinearLayout) {
                SafeWebView safeWebView = new SafeWebView(this);
                safeWebView.setBrowserManager(this);
                safeWebView.setTabTitle(getString(R.string.tab_untitled));
                safeWebView.setUrl(url);
                // The slot is read before removal, so the web tab's preview goes back into the
                // same position.
                int currentIndex = switcherContainer.indexOfChild(currentTab.getTabView());
                currentTab.onDeactivate();
                switcherContainer.removeView(currentTab.getTabView());
                contentContainer.removeAllViewsInLayout();
                switcherContainer.addView(safeWebView.getTabView(), currentIndex, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentContainer.addView(safeWebView);
                PageStack.replacePage(safeWebView, currentIndex);
                currentTab = safeWebView;
                currentTab.onActivate();
                safeWebView.loadUrl(url);
                updateProgressAndUrl();
            }
        }
    }

    /**
     * With inForeground true, the tab is inserted right after the current one and switched to.
     * With false and a web tab current, it is inserted there but stays hidden.
     */
    public synchronized void openNewTab(String title, String url, boolean inForeground) {
        // The page starts loading before the tab is attached anywhere.
        SafeWebView safeWebView = new SafeWebView(this);
        safeWebView.setBrowserManager(this);
        safeWebView.setTabTitle(title);
        safeWebView.setUrl(url);
        safeWebView.loadUrl(url);
        View tabPreview = safeWebView.getTabView();
        // The new tab is inserted right after the current one: with the current tab at index 2, it
        // goes to index 3 in both PageStack and the switcher.
        if (currentTab instanceof SafeWebView && !inForeground) {
            int currentIndex = PageStack.indexOfPage(currentTab);
            PageStack.insertPage(safeWebView, ++currentIndex);
            switcherContainer.addView(tabPreview, currentIndex, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (inForeground) {
            int currentIndex = PageStack.indexOfPage(currentTab);
            PageStack.insertPage(safeWebView, ++currentIndex);
            switcherContainer.addView(tabPreview, currentIndex, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            selectTab(safeWebView, true);
        }
        // The tab icon zooms in now and zooms out 200 ms later through animateTabMenu, as a sign
        // that a tab was added.
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        tabMenuIcon.startAnimation(zoomIn);
        uiHandler.postDelayed(this::animateTabMenu, 200);
    }

    /**
     * Adds a new home tab and switches to it.
     */
    public synchronized void addHomeTab(boolean animate) {
        // A fresh home layout is inflated each time. Its URL is empty, so the address bar stays
        // blank.
        TabLinearLayout linearLayout = (TabLinearLayout) getLayoutInflater().inflate(R.layout.home, null, false);
        linearLayout.setBrowserController(this);
        linearLayout.setTabTitle(getString(R.string.tab_title_home));
        linearLayout.setUrl("");
        View tabPreview = linearLayout.getTabView();
        // Unlike openNewTab, a home tab is appended at the end of PageStack and the switcher
        // rather than after the current tab.
        PageStack.addPage(linearLayout);
        switcherContainer.addView(tabPreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectTab(linearLayout, true);
        if (animate) {
            Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            tabMenuIcon.startAnimation(zoomIn);
            uiHandler.postDelayed(this::animateHomeTab, 200);
        }
    }

    /**
     * Inverse of the home-to-web swap in loadUrlInTab: the current tab, usually a web tab, is
     * deactivated and dropped, and a fresh home tab takes its slot. Without a current tab nothing
     * happens.
     */
    private synchronized void replaceWithHomeTab() {
        if (currentTab == null) return;
        TabLinearLayout linearLayout = (TabLinearLayout) getLayoutInflater().inflate(R.layout.home, null, false);
        linearLayout.setBrowserController(this);
        linearLayout.setTabTitle(getString(R.string.tab_title_home));
        linearLayout.setUrl("");
        int currentIndex = switcherContainer.indexOfChild(currentTab.getTabView());
        currentTab.onDeactivate();
        switcherContainer.removeView(currentTab.getTabView());
        contentContainer.removeAllViewsInLayout();
        switcherContainer.addView(linearLayout.getTabView(), currentIndex, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.addView(linearLayout);
        PageStack.replacePage(linearLayout, currentIndex);
        currentTab = linearLayout;
        currentTab.onActivate();
        updateProgressAndUrl();
        setupSiteShortcuts();
    }

    /**
     * Brings the progress bar and address bar in line with the current tab. A home tab counts as
     * fully loaded with no URL. A web tab reports its own progress and prefers getUrl, falling
     * back to getOriginalUrl and then null.
     */
    private void updateProgressAndUrl() {
        if (currentTab == null) return;
        if (currentTab instanceof TabLinearLayout) {
            onPageProgress(100);
            onUrlChanged(null);
        } else if (currentTab instanceof SafeWebView) {
            SafeWebView safeWebView = (SafeWebView) currentTab;
            onPageProgress(safeWebView.getProgress());
            if (safeWebView.getUrl() != null || safeWebView.getOriginalUrl() != null)
                onUrlChanged((safeWebView.getUrl() != null) ? safeWebView.getUrl() : safeWebView.getOriginalUrl());
            else onUrlChanged(null);
        }
    }

    /**
     * The search icon submits the address bar text the same way as the keyboard's editor action.
     */
    private void onUrlSubmitClick(View view) {
        loadUrlInTab(urlInput.getText().toString().trim());
        hideKeyboard(urlInput);
    }

    /**
     * Shows the main view first, so a tap from the switcher lands on the new home tab.
     */
    private void onAddTabClick(View view) {
        mainView.setVisibility(View.VISIBLE);
        addHomeTab(true);
    }

    /**
     * Hides the main view; back brings it back before any other back handling.
     */
    private void onTabMenuClick(View view) {
        mainView.setVisibility(View.GONE);
        hideKeyboard(urlInput);
    }

    /**
     * Stops the current page load. The stop icon is visible only while progress is below 100,
     * which home tabs never report.
     */
    private void onStopClick(View view) {
        ((SafeWebView) currentTab).stopLoading();
    }

    /**
     * Opens the login screen; a logged-in session is what enables the points timer and video
     * rewards.
     */
    private void onLoginClick(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Handles back in priority order: leave the address bar, close the find bar, return from the
     * switcher, close a full-screen view, go back in web history, then act on a home tab. It
     * always returns true, so back never leaves the activity except through the exit dialog.
     */
    private boolean onBackPressedAction() {
        if (urlInput.hasFocus()) {
            hideKeyboard(urlInput);
        } else if (findInPageLayout.getVisibility() == View.VISIBLE) {
            hideFindInPage();
        } else if (mainView.getVisibility() == View.GONE) {
            mainView.setVisibility(View.VISIBLE);
        } else if (customView != null) {
            closeCustomView();
        } else if (findInPageLayout.getVisibility() == View.VISIBLE) {
            findInPageLayout.setVisibility(View.GONE);
            mainInputBox.setVisibility(View.VISIBLE);
        } else if (currentTab instanceof SafeWebView) {
            SafeWebView safeWebView = (SafeWebView) currentTab;
            // A web tab with no history turns into a home tab instead of closing.
            if (safeWebView.canGoBack()) safeWebView.goBack();
            else replaceWithHomeTab();
        } else if (currentTab instanceof TabLinearLayout) {
            int openedTabsCount = PageStack.count();
            // A home tab is closed when other tabs exist; the last tab asks before exiting, and
            // "no" only dismisses the dialog.
            if (openedTabsCount > 1) {
                closeTab(currentTab);
            } else {
                new AlertDialog.Builder(BrowserActivity.this)
                        .setMessage(R.string.toast_exit)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, BrowserActivity.this::onExitConfirmed)
                        .create().show();
            }
        }
        return true;
    }

    /**
     * Confirms the exit dialog by running the same shutdown as the menu's exit item.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitApp();
    }

}
