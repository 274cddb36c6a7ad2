/*
 * Signs a user in by email or phone number. Input is checked locally, then posted to a
 * registration endpoint, and any reply that parses triggers a second POST to a login endpoint. A
 * successful login clears the stored users and inserts the server's profile with a coin value
 * derived from its points. It then marks the session logged in and moves on to DetailsActivity.
 * The registering flag and one non-cancelable progress dialog span both requests. An already
 * logged-in session goes straight to DetailsActivity, and the back key leaves for BrowserActivity.
 */
package in.elmeno.pointo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.elmeno.pointo.R;
import in.elmeno.pointo.helper.ApiUrls;
import in.elmeno.pointo.helper.DatabaseHelper;
import in.elmeno.pointo.helper.RequestHelper;
import in.elmeno.pointo.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class LoginActivity extends Activity {
    private EditText emailText;
    private ProgressDialog progress;
    private SessionManager session;
    private DatabaseHelper db;
    /**
     * True from register until its response or error is handled; while set, both input checks
     * fail, so a second submission shows a toast instead of sending another request.
     */
    private boolean registering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        db = new DatabaseHelper(this);
        session = new SessionManager(this);
        if (session.isLoggedIn()) {
            Intent intent = new Intent(this, DetailsActivity.class);
            startActivity(intent);
            finish();
        }


        progress = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending; only
        // hideProgress closes it.
        progress.setCancelable(false);

        emailText = findViewById(R.id.regIdEditText);
        Button registerButton = findViewById(R.id.registerButton);

        // Handles the keyboard's action key; returning true consumes the event whichever branch
        // ran.
        emailText.setOnEditorActionListener((v, actionId, event) -> {
            String email = emailText.getText().toString().trim();
            if (!email.isEmpty()) {
                // Accepts text with "@" and "." and no spaces, or more than 7 characters made only
                // of digits and "+": "+1555012" (8 characters) passes, "5550123" (7) does not.
                if ((email.contains("@") && email.contains(".") && !email.contains(" ") && !registering) || (email.length() > 7 && email.matches("^[0-9+]*$") && !registering)) {
                    register(email);
                } else {
                    showToast("Please enter valid phone number/email!");
                }
            } else {
                showToast("Please enter your name and phone number/email!");
            }
            hideKeyboard(getCurrentFocus());
            return true;
        });


        registerButton.setOnClickListener(view -> {
            String email = emailText.getText().toString().trim();
            if (!email.isEmpty()) {
                // Same rule as the action key, except the digits-only form needs more than 8
                // characters, e.g. "+15550123" (9).
                if ((email.contains("@") && email.contains(".") && !email.contains(" ") && !registering) || (email.length() > 8 && email.matches("^[0-9+]*$") && !registering)) {
                    register(email);
                } else {
                    showToast("Please enter valid phone number/email!");
                }
            } else {
                showToast("Please enter your name and phone number/email!");
            }
            hideKeyboard(getCurrentFocus());
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because of &&, openBrowser runs only for KEYCODE_BACK, and its true consumes the key;
        // every other key returns false and gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && openBrowser();
    }

    private boolean openBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void register(final String email) {
        // Set before the request is built so repeat submissions are refused until
        // onRegisterResponse or onRegisterError clears it.
        registering = true;
        progress.setMessage("Registering...");
        showProgress();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        assert tm != null;
        // The SIM's ISO country code is sent as the country parameter next to the email.
        final String countryCodeValue = tm.getSimCountryIso();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.registerUrl, response -> onRegisterResponse(email, response), this::onRegisterError) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("country", countryCodeValue);
                params.put("email", email);
                return params;
            }
        };
        // Caching is off so every attempt goes to the server rather than reusing an earlier reply.
        strReq.setShouldCache(false);
        RequestHelper.addToRequestQueue(this, strReq, "req_register");
    }

    private void onRegisterResponse(String email, String response) {
        hideProgress();
        try {
            JSONObject jObj = new JSONObject(response);
            // Only checks that "error" exists as a boolean; its value is not used, so login
            // follows any reply that parses, while a missing field ends in the same toast as a
            // network failure.
            jObj.getBoolean("error");
            login(email);
        } catch (JSONException e) {
            e.printStackTrace();
            onRegisterError(null);
        }
        registering = false;
    }

    private void onRegisterError(VolleyError error) {
        hideProgress();
        showToast("Internet/Server Problem: Please try after some time!");
        registering = false;
    }

    private void showProgress() {
        // The guards let the dialog be hidden after registration and shown again with the login
        // message without a double show or dismiss.
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    private void hideProgress() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void login(final String email) {
        progress.setMessage("Logging in...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.loginUrl, this::onLoginResponse, this::onLoginError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };
        strReq.setShouldCache(false);
        RequestHelper.addToRequestQueue(this, strReq, "req_login");
    }

    private void onLoginResponse(String response) {
        hideProgress();
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (error) {
                showToast(jObj.getString("error_msg"));
            } else {
                // Old user rows go first so that after the insert below the table holds only this
                // login's user.
                db.clearUsers();
                session.setLoggedIn(true);
                JSONObject user = jObj.getJSONObject("user");
                String nameValue = user.getString("name");
                String emailValue = user.getString("email");
                String pointsValue = user.getString("points");
                double pointsToCoinsValue = 0.00;
                String requestValue = user.getString("request");
                String statusValue = user.getString("status");
                // Coins come from points in tiers: 0.04 each up to 2500, 0.02 up to 5000, 0.01 up
                // to 15000 and 0.001 beyond, meeting at 100, 150 and 250. E.g. 3000 points gives
                // 100 + 500 * 0.02 = 110, and 20000 gives 250 + 5000 * 0.001 = 255.
                if (Integer.valueOf(pointsValue) <= 2500) {
                    pointsToCoinsValue = Integer.valueOf(pointsValue) * 0.04;
                } else if (Integer.valueOf(pointsValue) <= 5000) {
                    pointsToCoinsValue = 100 + (Integer.valueOf(pointsValue) - 2500) * 0.02;
                } else if (Integer.valueOf(pointsValue) <= 15000) {
                    pointsToCoinsValue = 150 + (Integer.valueOf(pointsValue) - 5000) * 0.01;
                } else if (Integer.valueOf(pointsValue) <= 15000) {
                    pointsToCoinsValue = 0.00;
                } else if (Integer.valueOf(pointsValue) > 15000) {
                    pointsToCoinsValue = 250 + (Integer.valueOf(pointsValue) - 15000) * 0.001;
                }

                // Coins are stored as the double's string form, e.g. "110.0".
                db.insertUser(nameValue, emailValue, pointsValue, String.valueOf(pointsToCoinsValue), requestValue, statusValue);
                Intent intent = new Intent(this, DetailsActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Undoes the logged-in flag set above when the user object or one of its fields cannot
            // be read.
            session.setLoggedIn(false);
            onLoginError(null);
        }
    }

    private void onLoginError(VolleyError error) {
        hideProgress();
        showToast("Internet/Server Problem: Please try after some time!");
    }

    /**
     * Asks the input method to hide the soft keyboard for the window that holds the given view;
     * callers pass the currently focused view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        assert inputManager != null;
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
