/*
 * Runs the main screen. onCreate builds the Retrofit service, fills the shared lookup lists from
 * string-array resources, sets up the image-loader options and the bottom tabs, then queues the
 * dashboard and, for a tapped notification, a chat or profile screen over it. Hosted fragments
 * reach this state through the public fields and methods, and they switch screens with
 * replacesFragment or addFragment, which both target the one container view. GetOwnProfile runs
 * asynchronously: its reply either fills mProfile and re-marks the current tab, or clears the
 * session and opens the login screen. The push receiver and the visibility flag in
 * PiropazoApplication are switched on in onResume and off in onPause, so refreshes reach the open
 * screen only while it is in front.
 */
package com.braratro.chatapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braratro.chatapplication.VO.BodyDetail;
import com.braratro.chatapplication.VO.CivilStatusDetail;
import com.braratro.chatapplication.VO.CountryDetails;
import com.braratro.chatapplication.VO.EyesDetail;
import com.braratro.chatapplication.VO.HairDetail;
import com.braratro.chatapplication.VO.ProvinceDetail;
import com.braratro.chatapplication.VO.ReligionDetail;
import com.braratro.chatapplication.VO.SchoolLevelDetail;
import com.braratro.chatapplication.VO.SexualOrientationDetail;
import com.braratro.chatapplication.VO.SkinDetail;
import com.braratro.chatapplication.VO.StateDetail;
import com.braratro.chatapplication.VO.VoMatches;
import com.braratro.chatapplication.VO.VoMatchesItem;
import com.braratro.chatapplication.VO.VoProfileUpdate;
import com.braratro.chatapplication.VO.VoSimilarPeople;
import com.braratro.chatapplication.fragments.FragmentChat;
import com.braratro.chatapplication.fragments.FragmentDashboard;
import com.braratro.chatapplication.fragments.FragmentMatches;
import com.braratro.chatapplication.fragments.FragmentProfile;
import com.braratro.chatapplication.fragments.FragmentProfileInfo;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Host of every fragment screen: header, bottom bar, the data the screens share, and the own
 * profile loaded when it opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These views are public so that hosted fragments can show, hide or relabel the header and the
     * bottom bar; FragmentCoachMarks, for example, hides mLinearLayoutBottom.
     */
    public LinearLayout mLinearLayoutBottom;
    public ImageView mImageViewBack, mImageViewFilter;
    public TextView mTextViewSave, mTextViewHeartCount;
    TextView mTextViewDashboard, mTextViewMatches;
    ImageView mImageViewProfile;
    FrameLayout mFrameLayoutContainer;

    /**
     * This comes from the launching intent's int_random extra, or 1 when the extra is absent, and
     * LoginWithOtherDevice passes it on unchanged to the login screen.
     */
    public int randomNum;
    public boolean isFirstTime;
    public VoSimilarPeople mSimilarPeople;
    public VoMatches mMatches;
    public ArrayList<VoMatchesItem> mMatchesList;
    /**
     * This stays null until GetOwnProfile gets a reply whose code is ok, so any reader has to
     * allow for null; DrawerItemSelector checks for it.
     */
    public VoProfileUpdate mProfile;

    /**
     * These lists are built once in onCreate, before any fragment transaction is queued, and
     * hosted screens read them directly instead of parsing the resources again.
     */
    public ArrayList<CountryDetails> mCountryDetails;
    public ArrayList<ProvinceDetail> mProvinceDetails;
    public ArrayList<StateDetail> mStateDetails;
    public ArrayList<SexualOrientationDetail> mSexualOrientationDetails;
    public ArrayList<BodyDetail> mBodyDetails;
    public ArrayList<EyesDetail> mEyesDetails;
    public ArrayList<HairDetail> mHairDetails;
    public ArrayList<SkinDetail> mSkinDetails;
    public ArrayList<CivilStatusDetail> mCivilStatusDetails;
    public ArrayList<SchoolLevelDetail> mSchoolLevelDetails;
    public ArrayList<ReligionDetail> mReligionDetails;
    /**
     * Indexed like mCountryDetails, since both come from arrays of the same order.
     */
    public TypedArray mTypedArrayCountryFlag;

    public ImageLoader imageLoader;
    /**
     * options only caches. optionsMale and optionsFemale also show a gendered avatar while
     * loading, for an empty URI and when loading fails.
     */
    public DisplayImageOptions options, optionsMale, optionsFemale;
    public SimpleImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

    Utility mUtility;
    Retrofit mRetrofit;
    API mServiceAPI;
    /**
     * Starts at 1 (dashboard) and is kept so that the profile reply can re-mark the same tab with
     * the right avatar.
     */
    int mIntSelectedItem = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        randomNum = getIntent().getIntExtra("int_random", 1);
        isFirstTime = getIntent().getBooleanExtra("isFirstTime", false);

        mUtility = new Utility(this);
        // Gson turns each JSON reply into the VO class named in the API interface; the HTTP client
        // comes from Utility.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
        mServiceAPI = mRetrofit.create(API.class);

        mLinearLayoutBottom = (LinearLayout) findViewById(R.id.activity_main_linear_bottom);
        mImageViewBack = (ImageView) findViewById(R.id.activity_main_imageview_back);
        mImageViewFilter = (ImageView) findViewById(R.id.activity_main_imageview_filter);
        mTextViewSave = (TextView) findViewById(R.id.activity_main_textview_save);
        mTextViewHeartCount = (TextView) findViewById(R.id.activity_main_textview_heart_count);
        mTextViewDashboard = (TextView) findViewById(R.id.activity_main_textview_dashboard);
        mTextViewMatches = (TextView) findViewById(R.id.activity_main_textview_matches);
        mImageViewProfile = (ImageView) findViewById(R.id.activity_main_imageview_profile);
        mFrameLayoutContainer = (FrameLayout) findViewById(R.id.activity_main_frame_container);

        // Index i of every list is spinner position i of its array (hint at 0).
        String[] mArrayCountry = getResources().getStringArray(R.array.country_array);
        String[] mArrayCountryCode = getResources().getStringArray(R.array.country_code_array);
        String[] mArrayCountrySpanish = getResources().getStringArray(R.array.country_array_spanish);
        mTypedArrayCountryFlag = getResources().obtainTypedArray(R.array.country_flag);
        mCountryDetails = new ArrayList<>();
        // The loop runs over the English array, so every parallel array must be at least as long;
        // a shorter one makes the indexing throw ArrayIndexOutOfBoundsException in onCreate.
        for (int i = 0; i < mArrayCountry.length; i++) {
            CountryDetails mCountryDetail = new CountryDetails();
            mCountryDetail.setCountry_name_english(mArrayCountry[i]);
            mCountryDetail.setCountry_code(mArrayCountryCode[i]);
            mCountryDetail.setCountry_name_spanish(mArrayCountrySpanish[i]);
            mCountryDetails.add(mCountryDetail);
        }

        // Province and state entries pair an English name with a code, with no Spanish name.
        String[] mArrayProvince = getResources().getStringArray(R.array.province_array);
        String[] mArrayProvinceCode = getResources().getStringArray(R.array.province_code);
        mProvinceDetails = new ArrayList<>();
        for (int i = 0; i < mArrayProvince.length; i++) {
            ProvinceDetail mProvinceDetail = new ProvinceDetail();
            mProvinceDetail.setProvince_english(mArrayProvince[i]);
            mProvinceDetail.setProvince_code(mArrayProvinceCode[i]);
            mProvinceDetails.add(mProvinceDetail);
        }

        String[] mArrayState = getResources().getStringArray(R.array.state_array);
        String[] mArrayStateCode = getResources().getStringArray(R.array.states_code);
        mStateDetails = new ArrayList<>();
        for (int i = 0; i < mArrayState.length; i++) {
            StateDetail mStateDetail = new StateDetail();
            mStateDetail.setState_english(mArrayState[i]);
            mStateDetail.setState_code(mArrayStateCode[i]);
            mStateDetails.add(mStateDetail);
        }

        // Sexual orientation is the only list with three parallel arrays: English, Spanish and
        // code.
        String[] mArraySexualOrientation = getResources().getStringArray(R.array.sexual_orientation);
        String[] mArraySexualOrientationSpanish = getResources().getStringArray(R.array.sexual_orientation_spanish);
        String[] mArraySexualOrientationCode = getResources().getStringArray(R.array.sexual_orientation_code);
        mSexualOrientationDetails = new ArrayList<>();
        for (int i = 0; i < mArraySexualOrientation.length; i++) {
            SexualOrientationDetail mSexualOrientationDetail = new SexualOrientationDetail();
            mSexualOrientationDetail.setSexual_orientation(mArraySexualOrientation[i]);
            mSexualOrientationDetail.setSexual_orientation_spanish(mArraySexualOrientationSpanish[i]);
            mSexualOrientationDetail.setSexual_orientation_code(mArraySexualOrientationCode[i]);
            mSexualOrientationDetails.add(mSexualOrientationDetail);
        }

        // Body, eyes, hair, skin, civil status and school level pair English with Spanish and
        // carry no code.
        String[] mArrayBody = getResources().getStringArray(R.array.body);
        String[] mArrayBodySpanish = getResources().getStringArray(R.array.body_spanish);
        mBodyDetails = new ArrayList<>();
        for (int i = 0; i < mArrayBody.length; i++) {
            BodyDetail mBodyDetail = new BodyDetail();
            mBodyDetail.setBody_type_english(mArrayBody[i]);
            mBodyDetail.setBody_type_spanish(mArrayBodySpanish[i]);
            mBodyDetails.add(mBodyDetail);
        }

        String[] mArrayEyes = getResources().getStringArray(R.array.eyes);
        String[] mArrayEyesSpanish = getResources().getStringArray(R.array.eyes_spanish);
        mEyesDetails = new ArrayList<>();
        for (int i = 0; i < mArrayEyes.length; i++) {
            EyesDetail mEyesDetail = new EyesDetail();
            mEyesDetail.setEyes_name_english(mArrayEyes[i]);
            mEyesDetail.setEyes_name_spanish(mArrayEyesSpanish[i]);
            mEyesDetails.add(mEyesDetail);
        }

        String[] mArrayHair = getResources().getStringArray(R.array.hair);
        String[] mArrayHairSpanish = getResources().getStringArray(R.array.hair_spanish);
        mHairDetails = new ArrayList<>();
        for (int i = 0; i < mArrayHair.length; i++) {
            HairDetail mHairDetail = new HairDetail();
            mHairDetail.setHair_name_english(mArrayHair[i]);
            mHairDetail.setHair_name_spanish(mArrayHairSpanish[i]);
            mHairDetails.add(mHairDetail);
        }

        String[] mArraySkin = getResources().getStringArray(R.array.skin);
        String[] mArraySkinSpanish = getResources().getStringArray(R.array.skin_spanish);
        mSkinDetails = new ArrayList<>();
        for (int i = 0; i < mArraySkin.length; i++) {
            SkinDetail mSkinDetail = new SkinDetail();
            mSkinDetail.setSkin_name_english(mArraySkin[i]);
            mSkinDetail.setSkin_name_spanish(mArraySkinSpanish[i]);
            mSkinDetails.add(mSkinDetail);
        }

        String[] mArrayCivilStatus = getResources().getStringArray(R.array.civil_status);
        String[] mArrayCivilStatusSpanish = getResources().getStringArray(R.array.civil_status_spanish);
        mCivilStatusDetails = new ArrayList<>();
        for (int i = 0; i < mArrayCivilStatus.length; i++) {
            CivilStatusDetail mCivilStatusDetail = new CivilStatusDetail();
            mCivilStatusDetail.setCivil_status_english(mArrayCivilStatus[i]);
            mCivilStatusDetail.setCivil_status_spanish(mArrayCivilStatusSpanish[i]);
            mCivilStatusDetails.add(mCivilStatusDetail);
        }

        String[] mArraySchoolLevel = getResources().getStringArray(R.array.school_level);
        String[] mArraySchoolLevelSpanish = getResources().getStringArray(R.array.school_level_spanish);
        mSchoolLevelDetails = new ArrayList<>();
        for (int i = 0; i < mArraySchoolLevel.length; i++) {
            SchoolLevelDetail mSchoolLevelDetail = new SchoolLevelDetail();
            mSchoolLevelDetail.setSchool_level_english(mArraySchoolLevel[i]);
            mSchoolLevelDetail.setSchool_level_spanish(mArraySchoolLevelSpanish[i]);
            mSchoolLevelDetails.add(mSchoolLevelDetail);
        }

        // Religion pairs an English name with a code instead of a Spanish name.
        String[] mArrayReligion = getResources().getStringArray(R.array.religion);
        String[] mArrayReligionCode = getResources().getStringArray(R.array.religion_code);
        mReligionDetails = new ArrayList<>();
        for (int i = 0; i < mArrayReligion.length; i++) {
            ReligionDetail mReligionDetail = new ReligionDetail();
            mReligionDetail.setReligion_name_english(mArrayReligion[i]);
            mReligionDetail.setReligion_name_code(mArrayReligionCode[i]);
            mReligionDetails.add(mReligionDetail);
        }

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so a second MainActivity must not initialise it
        // again; the check skips init once it is set up.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        optionsMale = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.male_avtar)
                .showImageForEmptyUri(R.drawable.male_avtar)
                .showImageOnFail(R.drawable.male_avtar)
                .cacheInMemory(true).cacheOnDisk(true).build();
        optionsFemale = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.female_avtar)
                .showImageForEmptyUri(R.drawable.female_avtar)
                .showImageOnFail(R.drawable.female_avtar)
                .cacheInMemory(true).cacheOnDisk(true).build();

        // One listener serves all three tabs and tells them apart by view identity; every view
        // other than the two text tabs opens FragmentProfileInfo. Tab screens replace the
        // container without a back-stack entry.
        View.OnClickListener mTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mTextViewDashboard) {
                    replacesFragment(new FragmentDashboard(), false, null, 1);
                } else if (v == mTextViewMatches) {
                    replacesFragment(new FragmentMatches(), false, null, 1);
                } else {
                    replacesFragment(new FragmentProfileInfo(), false, null, 1);
                }
            }
        };
        mTextViewDashboard.setOnClickListener(mTabClickListener);
        mTextViewMatches.setOnClickListener(mTabClickListener);
        mImageViewProfile.setOnClickListener(mTabClickListener);

        // The dashboard is queued first with no back-stack entry, so it becomes the base screen
        // that Back returns to from a notification screen.
        replacesFragment(new FragmentDashboard(), false, null, 1);

        // A tapped notification opens the chat or the profile of the user it names, over the
        // dashboard.
        if (getIntent().getBooleanExtra("isFromNotification", false)) {
            // A missing type or message-data extra arrives as null; OpenNotification then fails
            // inside its try and the dashboard stays.
            OpenNotification(getIntent().getStringExtra("notification_type"), getIntent().getStringExtra("notification_messageData"));
        }

        // Without a connection no request is made, so mProfile stays null and the tab icon is not
        // updated.
        if (mUtility.haveInternet()) {
            GetOwnProfile();
        }
    }

    /**
     * optString gives an empty string for a missing key, so an incomplete payload still opens a
     * screen. A type other than the three handled ones opens nothing. Invalid JSON, or a null type
     * or payload, throws; the exception is printed and ignored.
     */
    private void OpenNotification(String mStringType, String mStringMessageData) {
        try {
            JSONObject mJsonObject = new JSONObject(mStringMessageData);
            String mStringGender = mJsonObject.optString("gender");
            String mStringPicture = mJsonObject.optString("pictureURL");
            Bundle mBundle = new Bundle();
            mBundle.putString("username", mJsonObject.optString("username"));
            mBundle.putBoolean("isFromNotification", true);
            // The type is compared ignoring case. Gender and picture go into the bundle under both
            // key pairs, toUserGender/toUserImage and gender/picture, with the same values.
            if (mStringType.equalsIgnoreCase("chat_notification")) {
                mBundle.putBoolean("isFromMainActivity", true);
                mBundle.putString("toUserGender", mStringGender);
                mBundle.putString("toUserImage", mStringPicture);
                mBundle.putString("gender", mStringGender);
                mBundle.putString("picture", mStringPicture);
                replacesFragment(new FragmentChat(), true, mBundle, 1);
            } else if (mStringType.equalsIgnoreCase("like_notification") || mStringType.equalsIgnoreCase("flower_notification")) {
                mBundle.putString("pictureURL", mStringPicture);
                replacesFragment(new FragmentProfile(), true, mBundle, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored access token and a fixed subject, and handles the reply on the main thread
     * through Retrofit's callback. A null body (for example an HTTP error), any other code or
     * message, and network failures leave mProfile unchanged.
     */
    private void GetOwnProfile() {
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "piropazo profile");
        Call<VoProfileUpdate> getOwnProfile = mServiceAPI.getOwnProfile(mHashMap);
        getOwnProfile.enqueue(new Callback<VoProfileUpdate>() {
            @Override
            public void onResponse(Call<VoProfileUpdate> call, Response<VoProfileUpdate> response) {
                VoProfileUpdate mProfileUpdate = response.body();
                if (mProfileUpdate != null) {
                    if (mProfileUpdate.getCode().equalsIgnoreCase("ok")) {
                        mProfile = mProfileUpdate;
                        // Re-applying the current tab is what swaps the profile icon to match the
                        // gender that has just loaded.
                        DrawerItemSelector(mIntSelectedItem);
                    } else if (mProfileUpdate.getMessage() != null && mProfileUpdate.getMessage().equalsIgnoreCase("bad authentication")) {
                        LoginWithOtherDevice();
                    }
                }
            }

            @Override
            public void onFailure(Call<VoProfileUpdate> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * true: the screen lies below the header; false: it covers the header too.
     */
    public void setScrollingBehavior(boolean isScrolling) {
        // The cast requires the container's parent to be a RelativeLayout, since the rule is
        // expressed in its LayoutParams. Setting the params back makes the layout run again.
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mFrameLayoutContainer.getLayoutParams();
        if (isScrolling) {
            mLayoutParams.addRule(RelativeLayout.BELOW, R.id.activity_main_relative_header);
        } else {
            mLayoutParams.removeRule(RelativeLayout.BELOW);
        }
        mFrameLayoutContainer.setLayoutParams(mLayoutParams);
    }

    /**
     * Marks the bottom-bar tab: 1 dashboard, 2 matches, 3 own profile (its icon follows the own
     * gender).
     */
    public void DrawerItemSelector(int position) {
        mIntSelectedItem = position;
        // The selected tab is fully opaque and the others are dimmed to 0.4. For example, position
        // 2 gives dashboard 0.4, matches 1 and profile 0.4; a value outside 1 to 3 dims all three.
        mTextViewDashboard.setAlpha(position == 1 ? 1f : 0.4f);
        mTextViewMatches.setAlpha(position == 2 ? 1f : 0.4f);
        mImageViewProfile.setAlpha(position == 3 ? 1f : 0.4f);
        // Only a loaded gender equal to F, ignoring case, gives the female avatar. A null profile,
        // a missing gender or any other value gives the male one.
        if (mProfile != null && mProfile.getProfile() != null && mProfile.getProfile().getGender() != null
                && mProfile.getProfile().getGender().equalsIgnoreCase("F")) {
            mImageViewProfile.setImageResource(R.drawable.female_avtar);
        } else {
            mImageViewProfile.setImageResource(R.drawable.male_avtar);
        }
    }

    /**
     * animationType: every caller passes 1, a fade. While it runs, a screen that went back is
     * still attached (FragmentProfile toasts after onBackPressed).
     */
    public void replacesFragment(Fragment mFragment, boolean isBackStack, Bundle mBundle, int animationType) {
        // With a null bundle the fragment keeps whatever arguments it already had.
        if (mBundle != null) {
            mFragment.setArguments(mBundle);
        }
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back fades too.
        mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Replace removes every fragment currently in the container, including ones stacked there
        // by addFragment.
        mFragmentTransaction.replace(R.id.activity_main_frame_container, mFragment);
        if (isBackStack) {
            // An unnamed entry makes Back undo just this transaction and bring back the screen
            // that was replaced.
            mFragmentTransaction.addToBackStack(null);
        }
        // commit() runs the transaction later on the main thread, and it throws
        // IllegalStateException if called after the activity has saved its state.
        mFragmentTransaction.commit();
    }

    /**
     * Like replacesFragment, but the screen below stays.
     */
    public void addFragment(Fragment mFragment, boolean isBackStack, Bundle mBundle, int animationType) {
        if (mBundle != null) {
            mFragment.setArguments(mBundle);
        }
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // No animations are set, and the earlier fragment stays attached underneath.
        // findFragmentById then returns this newest one, which is the fragment the receiver and
        // onActivityResult address.
        mFragmentTransaction.add(R.id.activity_main_frame_container, mFragment);
        if (isBackStack) {
            mFragmentTransaction.addToBackStack(null);
        }
        mFragmentTransaction.commit();
    }

    /**
     * The server said "bad authentication": the stored session ends and the login screen opens.
     */
    public void LoginWithOtherDevice() {
        // Wiping every stored preference removes the access token too, so no later request can
        // reuse the old session.
        mUtility.clearAllPrefData();
        Intent mIntent = new Intent(MainActivity.this, ActivityLoginEmail.class);
        mIntent.putExtra("int_random", randomNum);
        // Clearing the task means Back from the login screen cannot reach this activity or the
        // screens it launched.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        finish();
    }

    /**
     * Push messages that arrive while a screen is open: the open chat or matches list refreshes.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a type are ignored before any fragment is looked at.
            String mStringType = intent.getStringExtra("PIROPAZO_NOTI_TYPE");
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
            if (mStringType == null) {
                return;
            }
            // The chat refreshes only for chat notifications. Matches refreshes for every type,
            // chat included; any other open screen ignores the broadcast.
            if (mFragment instanceof FragmentChat && mStringType.equalsIgnoreCase("chat_notification")) {
                ((FragmentChat) mFragment).updateChatMessage();
            } else if (mFragment instanceof FragmentMatches) {
                // The list, the unread counters and the heart badge come again from the server.
                ((FragmentMatches) mFragment).GetMatches(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause.
        PiropazoApplication.activityResumed();
        IntentFilter mIntentFilter = new IntentFilter("PIROPAZO_BRODCAST_NOTIFICATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From TIRAMISU on, a runtime receiver must say whether it is exported; not exported
            // means broadcasts from other apps do not reach it.
            registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PiropazoApplication.activityPaused();
        // Unregistering here pairs with each registration in onResume, so the receiver is never
        // registered twice and never updates a screen in the background.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Results of activities started on this activity (crop 203, billing) go to the open screen;
     * super already hands over those a fragment started (request index in the upper bits).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request the activity started itself fits in the low 16 bits. For example, 203 >> 16 is
        // 0, so it is forwarded. A fragment's request such as 65739 (index 1, code 203) gives 1
        // and was already delivered by super.
        if ((requestCode >> 16) == 0) {
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
            // The container can be empty, and then the result is dropped.
            if (mFragment != null) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
