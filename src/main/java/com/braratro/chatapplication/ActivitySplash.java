/*
 * Start-up screen. It starts crash reporting, asks for camera permission, and shows a random
 * background with a random line of splash text. After three seconds it opens the main screen when
 * an email and an access token are stored, or the email login otherwise. The chosen background
 * index goes to the next screen as int_random, so later screens reuse it. The delayed routing is
 * posted to a Handler and cancelled in onDestroy.
 */
package com.braratro.chatapplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braratro.chatapplication.VO.VoMatches;
import com.braratro.chatapplication.VO.VoProfileUpdate;
import com.braratro.chatapplication.VO.VoSimilarPeople;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.Random;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivitySplash extends AppCompatActivity {

    /**
     * The background index is drawn from min to max (1 to 8) and the text index from min to
     * maxText (1 to 43), both ends included.
     */
    int randomNum, randomNumText, max = 8, min = 1, maxText = 43;
    Random mRandom;
    RelativeLayout mRelativeLayoutMainBg;
    Utility mUtility;
    Retrofit mRetrofit;
    API mServiceAPI;
    String[] mStringSplashText;
    TextView mTextViewSplashText;
    String currentLanguage = "en";
    Handler mHandler = new Handler();

    VoSimilarPeople mSimilarPeople;
    VoMatches mMatches;
    VoProfileUpdate mProfile;

    public static final int RequestPermissionCode = 1;

    private  static String[] PERMISSIONS_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        // Requests the FCM token early; the returned value is not used here.
        FirebaseInstanceId.getInstance().getToken();

        mRelativeLayoutMainBg = (RelativeLayout) findViewById(R.id.activity_splash_relativelayout_background);
        mTextViewSplashText = (TextView) findViewById(R.id.activity_splash_textview_text);

        mRandom = new Random();
        // nextInt(8) gives 0 to 7, and adding 1 gives 1 to 8; in the same way nextInt(43) plus 1
        // gives 1 to 43 for the text.
        randomNum = mRandom.nextInt(max - min + 1) + min;
        randomNumText = mRandom.nextInt(maxText - min + 1) + min;

        mUtility = new Utility(this);
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        mServiceAPI = mRetrofit.create(API.class);

        mStringSplashText = getResources().getStringArray(R.array.array_splash);

        // A draw of 43 leaves the layout's text in place, and array index 0 is never picked; for
        // example, a draw of 5 shows the sixth entry.
        if (randomNumText < 43) {
            mTextViewSplashText.setText(Html.fromHtml(mStringSplashText[randomNumText]));
        }


        EnableRuntimePermission();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both stored values must be non-empty; the PIN screen writes them together after
                // a successful login.
                if (!mUtility.getAppPrefString(Constant.PREFS_EMAIL).equalsIgnoreCase("") && !mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN).equalsIgnoreCase("")) {
                    Intent mIntent = new Intent(ActivitySplash.this, MainActivity.class);
                    mIntent.putExtra("isFromNotification", false);
                    mIntent.putExtra("int_random",randomNum);
                    startActivity(mIntent);
                    finish();
                } else {
                    Intent mIntent = new Intent(ActivitySplash.this, ActivityLoginEmail.class);
                    mIntent.putExtra("int_random",randomNum);
                    startActivity(mIntent);
                    finish();
                }
            }
        }, 3000);
    }


    public void EnableRuntimePermission() {

        // If the system asks for a rationale, because the user denied before, only a toast is
        // shown and no request is made on this launch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivitySplash.this,
                android.Manifest.permission.CAMERA)) {
            Toast.makeText(ActivitySplash.this, "CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{
                    android.Manifest.permission.CAMERA}, RequestPermissionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {
        switch (RC) {
            case RequestPermissionCode:
                if (PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PiropazoApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PiropazoApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the three seconds pass opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }
}
