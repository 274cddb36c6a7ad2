/*
 * Main account screen. It shows the stored user's coins and money and offers rewarded video ads
 * for coins, a payout request, the passbook and logout. Coins from ads accumulate in
 * SharedPreferences under key_points. onResume adds them to the database points for display and,
 * above 50, posts them to the server; the reply rewrites the local user row and subtracts what was
 * sent. A daily cap in click_limit (default 50) drops by one per ad shown. At zero, a main-thread
 * Handler ticks updateCountdown every second until the stored date differs from today, which
 * restores the cap.
 */
package in.elmeno.pointo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.elmeno.pointo.R;
import in.elmeno.pointo.helper.ApiUrls;
import in.elmeno.pointo.helper.DatabaseHelper;
import in.elmeno.pointo.helper.RequestHelper;
import in.elmeno.pointo.helper.SessionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Activity implements RewardedVideoAdListener {
    TextView moneyText, pointsText, waitText;
    Button withdrawButton;
    SharedPreferences prefs;
    String email, currentDate, today;
    /**
     * Reset to false on each ad load and set by onRewarded or onRewardedVideoCompleted.
     * onRewardedVideoAdClosed reads it to warn users who closed the ad early.
     */
    boolean rewarded = false;
    private RewardedVideoAd rewardAd;
    DatabaseHelper db;
    private String rewardAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
    private String testAdUnitId = "ca-app-pub-3940256099942544/5224354917";
    AdRequest adRequest;
    /**
     * Bound to the main looper, so updateCountdown touches views on the UI thread. It carries at
     * most one pending tick because scheduleDailyReset clears it first.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    RelativeLayout rewardButton;
    ImageView coinImage;
    SessionManager session;

    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        /*Set up the Rewarded Ad*/
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        adRequest = new AdRequest.Builder().build(); // Create an ad request.

        // myPref holds click_limit, current_date and key_points, which are shared by the ad,
        // countdown and sync code below.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        db = new DatabaseHelper(this);
        session = new SessionManager(this);

        /** Check if the user is still logged-in or not */
        if(!session.isLoggedIn()){
            logout();
        }

        final TextView emailView = findViewById(R.id.loginIDTextView);
        pointsText = findViewById(R.id.pointsTextView);
        moneyText = findViewById(R.id.moneyTextView);
        withdrawButton = findViewById(R.id.withDrawButton);
        Button passbookButton = findViewById(R.id.passbookButton);
        Button logoutButton = findViewById(R.id.logOutButton);

        /* Get email, points and money from the local Sqlite3 Database*/
        HashMap<String, String> user = db.getUser();
        email = user.get("email");
        final String points = user.get("points");
        final String money = user.get("money");

         /*Get Country Code*/
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        assert telephonyManager != null;

        /*Show money in rupees for India, otherwise in dollars*/
        if(telephonyManager.getSimCountryIso().equals("in")){
            moneyText.setText("₹ " + money);
        }else {
            assert money != null;
            // Dollars are the rupee figure divided by a fixed 75. For example, 300 becomes 4.0,
            // which matches the $4 threshold in onWithdrawClick.
            Double usdMoney = Double.valueOf(money)/75;
            moneyText.setText("$ " + usdMoney);
        }
        pointsText.setText(" "+points + " Coins");
        emailView.setText(email);

        /*Handle Buttons Action */
        withdrawButton.setOnClickListener(view -> onWithdrawClick(db.getUser().get("money"), telephonyManager, view));
        passbookButton.setOnClickListener(this::onPassbookClick);
        logoutButton.setOnClickListener(this::onLogoutClick);

        /* Rewarded Ad Button*/
        waitText = findViewById(R.id.textwait);
        rewardButton = findViewById(R.id.rewardAdButton);
        coinImage = findViewById(R.id.coin_image);
        rewardButton.setOnClickListener(this::onRewardClick);

        /* Check for how many times Ad Shown In A Day */
        if(prefs.getInt("click_limit", 50)>0){
            // With quota left, the label only reflects whether an ad is already loaded. The load
            // itself is started in onResume, which runs after onCreate.
            if(rewardAd.isLoaded()){
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }else{
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }
        }else{
            // Quota used up: start the per-second countdown that restores click_limit once the
            // date changes.
            scheduleDailyReset();
        }
    }

    /**
     * Removing every callback before posting means repeated calls from onCreate, onResume, clicks,
     * ad loads and updateCountdown itself never stack duplicate ticks. The first tick runs one
     * second later.
     */
    private void scheduleDailyReset(){
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::updateCountdown,1000);
    }

    /**
     * Reuses the AdRequest built in onCreate. The outcome arrives later through
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
     */
    private void loadRewardAd(){
        rewardAd.loadAd(rewardAdUnitId,
                adRequest);
    }

    /**
     * The quota is spent when an ad is shown, not when a reward is earned. For example, a
     * click_limit of 1 becomes 0, and the next click starts the countdown instead. Today's date is
     * stored alongside so updateCountdown can tell when the day rolls over.
     */
    private void onRewardClick(View view) {
        /* Check for how many times Ad Shown In A Day */
        if(prefs.getInt("click_limit",50)>0){
            if(rewardAd.isLoaded()){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("click_limit", prefs.getInt("click_limit", 50)-1);
                editor.putString("current_date", DateFormat.format("MM/dd/yyyy", new Date()).toString());
                editor.apply();
                rewardAd.show();
            }else {
                // No ad is ready yet: start a load and show LOADING until onRewardedVideoAdLoaded
                // updates the label.
                loadRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }
        }else {
            scheduleDailyReset();
        }
    }

    /*Logout on Logout Button Click */
    private void onLogoutClick(View view) {
        logout();
    }

    /* Open the Passbook on Passbook Click*/
    private void onPassbookClick(View view) {
        Intent passbookIntent = new Intent(DetailsActivity.this, DetailNews.class);
        startActivity(passbookIntent);
    }

    /**
     * The caller re-reads money from the database at click time, so it reflects the last server
     * sync rather than the figure shown at creation. The check compares the rupee value with 300
     * whatever the SIM country; at the fixed rate of 75 that equals the $4 quoted to other users.
     */
    private void onWithdrawClick(String money, TelephonyManager telephonyManager, View view) {
        assert money != null;
        /*If the Money is at least 300...then Send Payment Request*/
        if(Double.valueOf(money)>=300){
            // Only the email and a request flag are posted; no amount is sent from here.
            sendPaymentRequest(email);
        }else {
            /* If Money is less than 300 */
            if(telephonyManager.getSimCountryIso().equals("in")){
                /*Let The User Know About Required Amount Of Money */
                new AlertDialog.Builder(this)
                        .setMessage("300 रुपये से अधिक होने पर पेमेंट कर दिया जायेगा!\nPayment threshold is ₹300 INR.\nNo sufficient amount to withdraw!")
                        .create().show();
            }else {
                new AlertDialog.Builder(this)
                        .setMessage("Payment threshold is $4.\nNo sufficient amount to withdraw!")
                        .create().show();
            }
        }
    }

    /** Send Money Request to Server */
    private void sendPaymentRequest(String email) {
        // Volley POST to requestPaymentUrl with form fields from getParams. A parsed reply goes to
        // showPaymentResult; transport or HTTP failures go to onPaymentError.
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.requestPaymentUrl, response -> showPaymentResult(response), this::onPaymentError) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("request", "1");

                return params;
            }
        };

        // Caching is off, so every tap sends a fresh request instead of reusing a stored response.
        strReq.setShouldCache(false);
        RequestHelper.addToRequestQueue(this, strReq, "req_edit_payment");
    }

    /** Show If Payment Request Is Send Successfully */
    private void showPaymentResult(String response) {
        // Expects JSON with a boolean error and, when error is true, an error_msg. The server text
        // is shown before the country-specific payout note. Malformed JSON or a missing key only
        // logs a stack trace, and the user sees no dialog.
        String message;
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            assert telephonyManager != null;

            /*if there is no error means money can be withdraw */
            if(!error){
                if(telephonyManager.getSimCountryIso().equals("in")){
                /*Set Text The Success Msg */
                    message = "Payment request sent.\nYour earnings will be transferred to your Paypal/Paytm id in multiple of 300 INR.";
                    new AlertDialog.Builder(this)
                            .setMessage(message)
                            .create().show();

                }else {
                    message = "Payment request sent.\nYour earnings will be transferred to your Paypal id in multiple of $4.";
                    new AlertDialog.Builder(this)
                            .setMessage(message)
                            .create().show();
                }

            } else {
                String errorMsg = jObj.getString("error_msg");
                if(telephonyManager.getSimCountryIso().equals("in")){
                /*Set Text The Error Msg */
                    message = "\nYour earnings will be transferred to your Paypal/Paytm id in multiple of 300 INR.";
                    new AlertDialog.Builder(this)
                            .setMessage(errorMsg + message)
                            .create().show();

                }else {
                    message = "\nYour earnings will be transferred to your Paypal id in multiple of $4.";
                    new AlertDialog.Builder(this)
                            .setMessage(errorMsg + message)
                            .create().show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*Logout */
    private void logout() {
        /*set the Login status */
        session.setLoggedIn(false);
        /*Clear sqlite3 users table */
        db.clearUsers();
        /* Open Login Activity Screen */
        Intent openIntent = new Intent(this, LoginActivity.class);
        // The session flag is cleared and the users table emptied before LoginActivity starts, so
        // later isLoggedIn checks, such as in onRewardedVideoCompleted, see a logged-out user.
        // finish() drops this screen from the back stack.
        startActivity(openIntent);
        this.finish();
    }

    /** Open Browser Activity on Clicking Back-Button */
    private boolean openBrowser() {
        // Back replaces this screen with BrowserActivity. Returning true tells the system the key
        // was consumed.
        startActivity(new Intent(DetailsActivity.this, BrowserActivity.class));
        this.finish();
        return true;
    }

    /** Request Server for points Update */
    @SuppressLint("SetTextI18n")
    private void requestPointsUpdate(String email, String points) {
        // Posts the pending ad coins, not a total. The server's reply carries the new total, which
        // becomes the local row.
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.editCoinsUrl, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                boolean error = jObj.getBoolean("error");
                double money;

                /** if there is no error, proceed further */
                if (!error) {
                    // Runs only when the server reports error=false. An error reply, malformed
                    // JSON (caught below) or a network failure leaves key_points unchanged, so the
                    // same coins are posted again on a later onResume.
                    SharedPreferences.Editor editor = prefs.edit();
                    // Subtracts what was posted instead of zeroing, so coins earned while the
                    // request was in flight stay pending. For example, posting 60 while key_points
                    // grew to 65 leaves 5.
                    editor.putInt("key_points", prefs.getInt("key_points", 0) - Integer.valueOf(points));
                    editor.apply();

                    JSONObject user = jObj.getJSONObject("user");

                    /* Get The User Points */
                    String userPoints = user.getString("points");

                    // Tiered points-to-rupee rates: 0.04 up to 2500, 0.02 up to 5000, 0.01 up to
                    // 15000, then 0.001. The bases 100, 150 and 250 are the totals at each
                    // boundary, so the curve has no jumps. For example, 6000 points gives 150 +
                    // 1000*0.01 = 160.0.
                    if(Integer.valueOf(userPoints)<=2500){
                        money = Integer.valueOf(userPoints)* 0.04;
                    }else if(Integer.valueOf(userPoints)<=5000){
                        money = 100 + (Integer.valueOf(userPoints)-2500)* 0.02;
                    }else if(Integer.valueOf(userPoints)<=15000){
                        money = 150 + (Integer.valueOf(userPoints)-5000)* 0.01;
                    }else if(Integer.valueOf(userPoints)>15000){
                        money = 250 + (Integer.valueOf(userPoints)-15000)* 0.001;
                    }else {
                        money = 0.0;
                    }

                        /* Fetch additional user information*/
                    HashMap<String, String> storedUser = db.getUser();
                    // name, request and status are copied out first because clearUsers wipes the
                    // row. insertUser then writes a complete new row with the server points and
                    // the recomputed money.
                    String name = storedUser.get("name");
                    String request = storedUser.get("request");
                    String status = storedUser.get("status");

                    /* Update the users table in the sqlite database */
                    db.clearUsers();
                    db.insertUser(name, email, userPoints, String.valueOf(money),request, status);

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    assert telephonyManager != null;
                    /*Set all money and points to textViews */
                    if(telephonyManager.getSimCountryIso().equals("in")){
                        moneyText.setText("₹ " + money);
                    }else {
                        Double usdMoney = money/75;
                        moneyText.setText("$ " + usdMoney);
                    }

                    pointsText.setText(" "+userPoints + " Coins");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, DetailsActivity::onPointsUpdateError) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the edit points url
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                // points is the pending key_points count as a string, and email is the one read in
                // onResume.
                params.put("points", points);

                return params;
            }

        };
        strReq.setShouldCache(false);
        RequestHelper.addToRequestQueue(DetailsActivity.this, strReq, "req_edit_points");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A fresh ad starts unrewarded, so the close handler can tell whether this viewing earned
        // anything.
        rewarded = false;
        if(prefs.getInt("click_limit", 50)>0){
            coinImage.setVisibility(View.VISIBLE);
            waitText.setText("View This Ad To Get 5 Coins");
        }else {
            scheduleDailyReset();
        }

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // rewarded is still false when the ad closed before onRewarded or onRewardedVideoCompleted
        // fired. The dialog only warns; no coins are added.
        if(!rewarded){
            new AlertDialog.Builder(DetailsActivity.this)
                    .setCancelable(true)
                    .setMessage("Watch Full Video To Get Five Coins")
                    .setPositiveButton(android.R.string.yes, DetailsActivity::dismissDialog).create().show();

        }
    }

    /* Dismiss Dialog */
    private static void dismissDialog(DialogInterface dialog, int which) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Coins are credited here on completion, and only while logged in. Each completion adds 5
        // to the local key_points, which onResume later displays and syncs.
        if(session.isLoggedIn()){
            showCoinToast();
            addKeyPoints();
        }
        rewarded = true;
    }

    private void showCoinToast() {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));

        final ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.coin5);

        // Setting the Toast Properties
        final Toast toast = new Toast(getApplicationContext());
        // Placed at the bottom centre, offset 50 pixels up from the bottom edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        // Display Toast
        toast.show();

        // Set up the Animation
        final Animation toastAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toast_anim);

        // Run the Animation
        image.startAnimation(toastAnimation);
    }

    private void addKeyPoints() {
        // These 5 coins stay local until requestPointsUpdate succeeds and subtracts them back out.
        int keyPoints = prefs.getInt("key_points", 0) + 5;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_points", keyPoints);
        editor.apply();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // Runs whenever the screen returns, including after a rewarded ad closes. A new ad is
        // requested here whenever none is loaded and quota remains.
        if(prefs.getInt("click_limit", 50)>0){
            if(!rewardAd.isLoaded()){
                loadRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }else if(rewardAd.isLoaded()){
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }
        }else{
            scheduleDailyReset();
        }

        /* Get The Updated Points of the User So That User can See the Exact Coins */
        HashMap<String, String> user = db.getUser();
        email = user.get("email");
        // Shown coins are the synced database points plus unsynced key_points, so ad rewards
        // appear at once; pending coins above 50 are then posted to the server. For example, 2400
        // stored plus 105 pending gives 2505 and money 100 + 5*0.02 = 100.1.
        int points = Integer.valueOf(user.get("points")) + prefs.getInt("key_points", 0);
        double money;

        // This is the same tier formula as in requestPointsUpdate; both must change together or
        // the shown money will jump after a sync.
        if(points<=2500){
            money = points* 0.04;
        }else if(points<=5000){
            money = 100 + (points-2500)* 0.02;
        }else if(points<=15000){
            money = 150 + (points-5000)* 0.01;
        }else{
            money = 250 + (points-15000)* 0.001;
        }

        /*Get Country Code*/
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        assert telephonyManager != null;
        if(telephonyManager.getSimCountryIso().equals("in")){
            moneyText.setText("₹ " + money);

        }else {
            Double usdMoney = money/75;
            moneyText.setText("$ " + usdMoney);

        }
        pointsText.setText(" "+points + " Coins");

        /* Request for Coins update to the server*/
        if(prefs.getInt("key_points",0)>50){
            /*Request server to Update Points */
            requestPointsUpdate(email, String.valueOf(prefs.getInt("key_points",0)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to BrowserActivity. Other keys return false without reaching super.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            return openBrowser();
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    private void updateCountdown() {

        // Set the date we're counting down to
        Calendar calendar = Calendar.getInstance();
        // The target is the next local midnight: tomorrow's date with hour, minute and second set
        // to zero. Milliseconds keep their current value.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        Calendar now = Calendar.getInstance();

        long diff = calendar.getTimeInMillis() - now.getTimeInMillis();

        long totalSeconds = diff / 1000;
        // Splits the remaining time into parts; the remainder by 86400 keeps it under a day. For
        // example, 3723 seconds left shows as 1:2:3, since the fields are not zero-padded.
        long daySeconds = totalSeconds % 86400;
        long seconds = daySeconds % 60;
        long minutes = daySeconds / 60 % 60;
        long hours = daySeconds / 3600;

        coinImage.setVisibility(View.GONE);
        waitText.setText("WAIT FOR "+hours+":"+minutes+":"+seconds);
        // Reschedules only while the quota is used up, so the chain stops one tick after the limit
        // is restored below.
        if(prefs.getInt("click_limit", 50)<=0){
                /* Update Countdown at times */
            scheduleDailyReset();
        }

        // current_date is written each time an ad is shown, so here it holds the day the quota ran
        // out.
        currentDate = prefs.getString("current_date", "MM/dd/yyyy");
        today = DateFormat.format("MM/dd/yyyy", new Date()).toString();

        // Reset the Limit If Date Changes
        if(!currentDate.equals(today)){
            // The day has rolled over: store today and restore the cap of 50 before updating the
            // ad label.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("current_date", today);
            editor.putInt("click_limit", 50);
            editor.apply();
            if(!rewardAd.isLoaded()){
                loadRewardAd();
                coinImage.setVisibility(View.GONE);
                waitText.setText("LOADING...");
            }else {
                if(!rewardAd.isLoaded()){
                    return;
                }
                coinImage.setVisibility(View.VISIBLE);
                waitText.setText("View This Ad To Get 5 Coins");
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so updateCountdown never runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void onPaymentError(VolleyError error) {
        // Every Volley failure, whether timeout, no connection or an HTTP error code, shows this
        // same toast.
        Toast.makeText(this, "Internet/Server Problem: Please try after some time!", Toast.LENGTH_LONG).show();
    }

    private static void onPointsUpdateError(VolleyError error) {
    }
}
