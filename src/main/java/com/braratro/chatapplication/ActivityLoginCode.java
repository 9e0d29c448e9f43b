/*
 * Second login step. It takes the PIN typed for the email passed in by the previous screen and
 * sends it to the server's email-auth call, together with the shared messaging token and a fixed
 * app name. On an "ok" reply it stores the returned access token, the email and the device token
 * in shared preferences. The isFirstTime extra then sends the user to either the profile screen or
 * the main screen. Either screen opens as a fresh task, so Back cannot return to login. The
 * int_random extra picks one of eight backgrounds and is forwarded so that the next screen
 * matches.
 */
package com.braratro.chatapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braratro.chatapplication.VO.VoAuthEmail;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.braratro.chatapplication.view.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityLoginCode extends AppCompatActivity {

    /**
     * Background index from 1 to 8, received from the previous screen; it stays 1 when the intent
     * carries no extras.
     */
    int randomNum = 1;
    Button mButtonContinue;
    Utility mUtility;
    /**
     * The FCM token read in onCreate is kept in this field, but the request sends the shared
     * Constant.TOKEN instead.
     */
    String mStringEmail, mStringAppName = "piropazo", mStringDeviceTokenFCM = "";
    Retrofit mRetrofit;
    API mServiceAPI;
    PinEntryEditText mEditTextCode;
    boolean isFirstTime;
    RelativeLayout mRelativeLayoutMainBg;
    ImageView mImageViewBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        mStringDeviceTokenFCM = FirebaseInstanceId.getInstance().getToken();


        // Without extras, mStringEmail stays null and isFirstTime stays false, so a successful
        // login would go to the main screen.
        if (getIntent().getExtras() != null) {
            randomNum = getIntent().getIntExtra("int_random", 1);
            mStringEmail = getIntent().getStringExtra("email");
            isFirstTime = getIntent().getBooleanExtra("isFirstTime", false);
        }
        mUtility = new Utility(this);

        // Retrofit uses the HTTP client configured by Utility, and Gson to turn replies into value
        // objects such as VoAuthEmail.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        mServiceAPI = mRetrofit.create(API.class);

        mUtility.hideKeyboard();
        mEditTextCode = (PinEntryEditText) findViewById(R.id.activity_login_code_edittext_code);
        mRelativeLayoutMainBg = (RelativeLayout) findViewById(R.id.activity_login_code_relativelayoit_background);
        mButtonContinue = (Button) findViewById(R.id.activity_login_code_button_continue);
        mImageViewBack = (ImageView) findViewById(R.id.activity_login_code_imageview_back);

        // Values outside 1 to 8 match no branch, so the layout's own background stays.
        if (randomNum == 1) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_1);
        } else if (randomNum == 2) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_2);
        } else if (randomNum == 3) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_3);
        } else if (randomNum == 4) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_4);
        } else if (randomNum == 5) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_5);
        } else if (randomNum == 6) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_6);
        } else if (randomNum == 7) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_7);
        } else if (randomNum == 8) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_8);
        }


        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The shared token is refreshed only when it is an empty string; a null value
                    // is left alone, and the check below then shows the wait message. Any
                    // exception during the refresh falls back to one more direct fetch.
                    if (Constant.TOKEN != null && Constant.TOKEN.equalsIgnoreCase("")) {
                        Constant.TOKEN = FirebaseInstanceId.getInstance().getToken();
                    }
                } catch (Exception e) {
                    Constant.TOKEN = FirebaseInstanceId.getInstance().getToken();
                }

                // A request goes out only with a network connection and a non-empty token, because
                // the token is sent as the appid field.
                if (mUtility.haveInternet()) {
                    if (Constant.TOKEN != null && !Constant.TOKEN.equalsIgnoreCase("")) {
                        AuthCode();
                    } else {
                        mUtility.errorDialog("Please wait for few second");
                    }
                } else {
                    mUtility.errorDialog(getResources().getString(R.string.no_internet));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtility.hideKeyboard();
    }



    /**
     * Builds a form map from the email, the trimmed PIN, the device token and the app name, then
     * enqueues the call asynchronously. The progress dialog stays up until either callback hides
     * it.
     */
    public void AuthCode() {
        mUtility.ShowProgress();
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("email", mStringEmail);
        mHashMap.put("pin", mEditTextCode.getText().toString().trim());
        mHashMap.put("appid", Constant.TOKEN);
        mHashMap.put("appname", mStringAppName);
        Call<VoAuthEmail> authEmail = mServiceAPI.authEmail(mHashMap);
        authEmail.enqueue(new Callback<VoAuthEmail>() {
            @Override
            public void onResponse(Call<VoAuthEmail> call, Response<VoAuthEmail> response) {
                mUtility.HideProgress();
                // Retrofit gives a null body for a non-2xx response; in that case only the
                // progress is hidden and nothing is shown.
                VoAuthEmail mAuthEmail = response.body();

                if (mAuthEmail != null) {
                    // Any code other than "ok", compared ignoring case, is reported with the
                    // invalid-email toast.
                    if (mAuthEmail.getCode().equalsIgnoreCase("ok")) {

                        // The email and access token written here are the two values that the
                        // splash screen and the messaging service check to treat the user as
                        // logged in.
                        mUtility.writeSharedPreferencesString(Constant.PREFS_ACCESS_TOKEN, mAuthEmail.getToken());
                        mUtility.writeSharedPreferencesString(Constant.PREFS_EMAIL, mStringEmail);
                        mUtility.writeSharedPreferencesString(Constant.PREFS_DEVICE_TOKEN, Constant.TOKEN);


                        if (isFirstTime) {

                            Intent mIntent = new Intent(ActivityLoginCode.this, ActivityProfile.class);
                            mIntent.putExtra("int_random", randomNum);
                            mIntent.putExtra("isFirstTime", isFirstTime);
                            // Clearing the task removes the email and PIN screens from the back
                            // stack.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Intent mIntent = new Intent(ActivityLoginCode.this, MainActivity.class);
                            mIntent.putExtra("int_random", randomNum);
                            mIntent.putExtra("isFirstTime",isFirstTime);
                            mIntent.putExtra("isFromNotification",false);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                            finish();
                        }
                    } else {
                        Toast.makeText(ActivityLoginCode.this, getResources().getString(R.string.string_invalid_email), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<VoAuthEmail> call, Throwable t) {
                // On a network failure, progress is hidden and the error logged; the user stays
                // here and can press Continue again.
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the application-level visibility flag, which the messaging service reads to
        // choose between a broadcast and a system notification.
        PiropazoApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PiropazoApplication.activityPaused();
    }
}
