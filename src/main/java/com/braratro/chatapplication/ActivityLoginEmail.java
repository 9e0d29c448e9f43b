/*
 * First login step. It validates the typed email and asks the server whether it belongs to a new
 * user. It then opens the PIN screen with the trimmed email, the new-user answer as isFirstTime
 * and the background index. The startApp call receives the trimmed email and the language code of
 * the default locale. The Continue handler checks empty text, then format, then connectivity, so
 * only a well-formed address reaches the network.
 */
package com.braratro.chatapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityLoginEmail extends AppCompatActivity {

    /**
     * Overwritten from each lookup reply before it is passed on, so its initial value never
     * reaches the PIN screen.
     */
    boolean isFirstTime = true;
    Button mButtonContinue;
    TextInputEditText mEditTextEmail;
    Utility mUtility;
    Retrofit mRetrofit;
    API mServiceAPI;
    int randomNum = 1;
    RelativeLayout mRelativeLayoutMainBg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);

        // Falls back to 1 when the splash passed no index.
        randomNum = getIntent().getIntExtra("int_random", 1);

        mUtility = new Utility(this);
        mUtility.hideKeyboard();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        mServiceAPI = mRetrofit.create(API.class);


        mEditTextEmail = (TextInputEditText) findViewById(R.id.activity_login_email_edittext_email);
        mRelativeLayoutMainBg = (RelativeLayout) findViewById(R.id.activity_login_email_relativelayoit_background);


        // Indices outside 1 to 8 keep the layout's background.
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

        mButtonContinue = (Button) findViewById(R.id.activity_login_email_button_continue);
        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                // The emptiness and format checks see the untrimmed text, while the request and
                // the next screen get the trimmed one.
                if (!mEditTextEmail.getText().toString().equalsIgnoreCase("")) {
                    if (mUtility.isValidEmail(mEditTextEmail.getText().toString())) {
                        if (mUtility.haveInternet()) {
                            LookupEmail();
                        } else {
                            mUtility.errorDialog(getResources().getString(R.string.no_internet));
                        }
                    } else {
                        Toast.makeText(ActivityLoginEmail.this, "Please enter valid email ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityLoginEmail.this, "Please enter email to continue.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    public void LookupEmail() {

        mUtility.ShowProgress();

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("email", mEditTextEmail.getText().toString().trim());
        // getLanguage gives the locale's language code, for example "en" for an English locale.
        mHashMap.put("lang", Locale.getDefault().getLanguage());
        Call<VoLookupEmail> startApp = mServiceAPI.startApp(mHashMap);
        startApp.enqueue(new Callback<VoLookupEmail>() {
            @Override
            public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
                mUtility.HideProgress();
                VoLookupEmail mLookupEmail = response.body();
                if (mLookupEmail != null) {
                    if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
                        // Only the string "true", in any case, marks a new user; any other string
                        // is treated as an existing account.
                        if (mLookupEmail.getNewuser().equalsIgnoreCase("true")) {
                            isFirstTime = true;
                        } else {
                            isFirstTime = false;
                        }

                        Intent mIntent = new Intent(ActivityLoginEmail.this, ActivityLoginCode.class);
                        mIntent.putExtra("int_random", randomNum);
                        mIntent.putExtra("email", mEditTextEmail.getText().toString().trim());
                        mIntent.putExtra("isFirstTime", isFirstTime);


                        // This activity is not finished, so Back from the PIN screen returns to
                        // this email form.
                        startActivity(mIntent);

                    } else {
                        // The server's message is shown as it stands; joining it to an empty
                        // string makes a null message display as the text "null" rather than
                        // throw.
                        Toast.makeText(ActivityLoginEmail.this, "" + mLookupEmail.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<VoLookupEmail> call, Throwable t) {
                // On failure the user stays on the form and can press Continue again.
                t.printStackTrace();
                mUtility.HideProgress();
            }
        });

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
}
