/*
 * Shows and edits the signed-in user's profile inside MainActivity, whose cached profile
 * (mProfile) and lookup lists this code reads and writes. onCreateView binds the views and fills
 * the spinners. SetAllData paints the cached profile at once, and GetOwnProfile then fetches a
 * fresh copy and paints it again. Spinner listeners turn each picked label into the code or
 * Spanish value kept in a string field, and SaveProfileBulk packs those fields into one JSON
 * request. A new photo goes through camera, crop, compression, Base64 encoding and upload. The
 * profile, crown and photo saves each end by calling GetOwnProfile.
 */
package com.braratro.chatapplication.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.braratro.chatapplication.ActivitySplash;
import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;
import com.braratro.chatapplication.VO.VoLogout;
import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.VO.VoProfileUpdate;
import com.braratro.chatapplication.VO.VoSaveProfile;
import com.braratro.chatapplication.VO.VoSimilarPeople;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.ImageLoadingUtils;
import com.braratro.chatapplication.utilities.Utility;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.app.Activity.RESULT_OK;

/**
 * Fields hold the bound views together with the current form values. The form values are filled by
 * listeners and read by the save calls, so they outlive any one callback.
 */
public class FragmentProfileInfo extends Fragment {

    View createView;
    MainActivity mActivity;
    Utility mUtility;
    TextInputEditText mEditTextName, mEditTextBirthdate, mEditTextCity, mEditTextInterest, mEditTextProfession;
    ImageView mImageViewHeadCrown, mImageViewCrown, mImageViewFlower, mImageViewAdd;
    TextView mTextViewUsername, mTextViewCrownCount, mTextViewFlowerCount, mTextViewCancel, mTextViewSend, mTextViewInterestText, mTextViewLanguage, mTextViewFlowerText, mTextViewCrownText;
    Button mButtonSave, mButtonChangeLanguage, mButtonFlowerOk, mButtonUseCrown, mButtonCancel;
    CircularImageView mCircularImageViewProfile, mCircularImageViewProfileRing;
    AppCompatSpinner mSpinnerSex, mSpinnerCountry, mSpinnerReligion, mSpinnerCivilStatus, mSpinnerSchoolLevel, mSpinnerBody, mSpinnerEyes, mSpinnerHair, mSpinnerSkin, mSpinnerSexualOrientation, mSpinnerStateProvince;
    RelativeLayout mRelativeLayoutMain, mRelativeLayoutStore, mRelativeLayoutLogout, mRelativeLayoutFlower, mRelativeLayoutCrown, mRelativeLayoutStateProvince, mRelativeLayoutAbout;
    AppCompatEditText mAppCompatEditTextInterest;
    RecyclerView mRecyclerViewInterest;
    RecyclerViewAdapterInterest mRecyclerViewAdapterInterest;
    ImageLoadingUtils utils;
    Retrofit mRetrofit;
    API mServiceAPI;
    Calendar myCalendarBirthdate = Calendar.getInstance();
    Calendar myCalendarYear = Calendar.getInstance();
    String[] mStringArraySex, mStringArrayCountry, mStringArrayReligion, mStringArrayCivilStatus, mStringArraySchoolLevel, mStringArrayLanguage, mStringArrayBody, mStringArrayEyes, mStringArrayHair, mStringArraySkin, mStringArraySexualOrientation, mStringArrayStateProvince,
            mStringArrayProvince, mStringArrayState;
    /**
     * Each value starts empty and is filled only by its own spinner listener. SaveProfileBulk
     * sends an untouched field as an empty string. mStringSubject records the key name of the last
     * field a listener changed. encodedImage is written by getBase64 on a background thread and
     * read by SaveProfilePhoto once that task finishes.
     */
    String mStringSubject = "", mStringSex = "", mStringSexualOrientation = "", mStringCountry = "", mStringCountryCode = "", mStringStateProvince = "", mStringLanguage = "", mStringBody = "", mStringEyes = "", mStringHair = "", mStringSkin = "", mStringCivilStatus = "", mStringSchoolLevel = "", mStringReligion = "", encodedImage = "";

    //Global Variables For Crop Images
    public CropImageView.CropShape cropShape = CropImageView.CropShape.OVAL;
    /**
     * Created on the first tap on the picture and reused after that. The camera writes the full
     * photo here, and the REQUEST_CAMERA branch of onActivityResult reads it back from here.
     */
    Uri outputFileUri = null;
    /**
     * Request code that onActivityResult matches to start cropping after the camera returns.
     */
    private static final int REQUEST_CAMERA = 0x97;
    /**
     * Path of the cropped image file. compressImage writes its JPEG back over this same path and
     * then stores the returned path here.
     */
    String mStringCapturedImagePath = "";
    /**
     * Bitmap that getBase64 encodes. It holds either the cropped image loaded directly or the
     * compressed file decoded in onPostExecute.
     */
    Bitmap myBitmap = null;
    /**
     * Parses the server's birthdate in year-month-day order and seeds the date picker.
     * mSimpleDateFormatSend shows the same date day-first, so "1990-04-25" is shown as
     * "25/04/1990".
     */
    SimpleDateFormat mSimpleDateFormatFetch = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    SimpleDateFormat mSimpleDateFormatSend = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    /**
     * isLogout stops SaveProfile after a successful logout. isFromUpdate and isFirstTime decide
     * whether GetOwnProfile shows a progress dialog. isFromMatches and isFromChat come from the
     * arguments and swap the bottom bar for a back arrow.
     */
    boolean isLogout = false, isFromUpdate = false, isFromMatches = false, isFirstTime = false, isFromChat = false;
    /**
     * Taken once in onCreate and used to bound the birthdate picker. For current year Y the picker
     * offers years Y-80 through Y-17.
     */
    int intCurrentYear = 0;
    /**
     * Request code for the system language screen, handled in onActivityResult.
     */
    private static final int CHANGE_LANGUAGE = 111;
    /**
     * Request code passed with the camera permission request and checked in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Static, so it is shared by every instance. onCreateView resets it from the default locale,
     * and SaveProfileBulk sends it as LANG.
     */
    public static String mSystemLanguage;

    /**
     * Prepares what later calls rely on: the current year for the picker, Utility, image helpers
     * and the Retrofit service. The cast means the host activity must be a MainActivity. The
     * camera permission is asked for as soon as the fragment is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intCurrentYear = myCalendarYear.get(Calendar.YEAR);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mUtility.hideKeyboard();
        utils = new ImageLoadingUtils(mActivity);
        EnableRuntimePermission();
        // Retrofit uses the base URL and HTTP client from Utility. Gson turns each reply body into
        // the matching Vo class handed to the callbacks below.
        mRetrofit = new Retrofit.Builder().baseUrl(Constant.MAIN_URL).client(mUtility.getClient()).addConverterFactory(GsonConverterFactory.create()).build();
        mServiceAPI = mRetrofit.create(API.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        // Sets up the host's shared chrome for this screen: scrolling on, bottom bar shown,
        // back/save/filter icons hidden, and drawer item 3 highlighted.
        mActivity.setScrollingBehavior(true);
        mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mImageViewFilter.setVisibility(View.GONE);
        mActivity.DrawerItemSelector(3);
        // Read on every view creation, so a language changed in system settings is picked up when
        // the view is rebuilt.
        mSystemLanguage = Locale.getDefault().getLanguage();
        mRelativeLayoutMain = (RelativeLayout) createView.findViewById(R.id.fragment_profile_detail_relative_main);
        // The activity's randomNum picks one of eight backgrounds. Any value outside 1–8 leaves
        // the layout's own background.
        if (mActivity.randomNum == 1){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_1);
        } else if (mActivity.randomNum == 2){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_2);
        } else if (mActivity.randomNum == 3){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_3);
        } else if (mActivity.randomNum == 4){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_4);
        } else if (mActivity.randomNum == 5){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_5);
        } else if (mActivity.randomNum == 6){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_6);
        } else if (mActivity.randomNum == 7){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_7);
        } else if (mActivity.randomNum == 8){
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_8);
        }


        // A missing key reads as false, so without this argument the normal bottom-bar layout
        // stays.
        if (getArguments() != null) {
            isFromMatches = getArguments().getBoolean("isFromMatches");
        }

        // Opened from matches, the bottom bar is hidden and the back arrow simply pops back
        // through the activity.
        if (isFromMatches && getArguments() != null) {
            mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
            mActivity.mImageViewBack.setVisibility(View.VISIBLE);
            mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }

        // isFirstTime is read here and later decides whether GetOwnProfile shows its progress
        // dialog.
        if (getArguments() != null) {
            isFromChat = getArguments().getBoolean("isFromChat");
            isFirstTime = getArguments().getBoolean("isFirstTime");
        }

        // Same back-arrow layout as the matches case, for screens opened from chat.
        if (isFromChat && getArguments() != null) {
            mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
            mActivity.mImageViewBack.setVisibility(View.VISIBLE);
            mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }

        // Index 0 of each array is the hint row that CustomAdapter greys out and disables.
        // SetAllData selects spinner row i for lookup entry i on MainActivity, so each array's row
        // order must match its lookup list.
        mStringArraySex = getResources().getStringArray(R.array.sex_array);
        mStringArraySexualOrientation = getResources().getStringArray(R.array.sexual_orientation);
        mStringArrayCountry = getResources().getStringArray(R.array.country_array);
        // Three lists for one spinner: the generic list for other countries, provinces for code CU
        // and states for code US. The adapter is swapped between them by country.
        mStringArrayStateProvince = getResources().getStringArray(R.array.state_province);
        mStringArrayProvince = getResources().getStringArray(R.array.province_array);
        mStringArrayState = getResources().getStringArray(R.array.state_array);
        mStringArrayLanguage = getResources().getStringArray(R.array.languague);
        mStringArrayBody = getResources().getStringArray(R.array.body);
        mStringArrayEyes = getResources().getStringArray(R.array.eyes);
        mStringArrayHair = getResources().getStringArray(R.array.hair);
        mStringArraySkin = getResources().getStringArray(R.array.skin);
        mStringArrayCivilStatus = getResources().getStringArray(R.array.civil_status);
        mStringArraySchoolLevel = getResources().getStringArray(R.array.school_level);
        mStringArrayReligion = getResources().getStringArray(R.array.religion);

        mImageViewHeadCrown = (ImageView) createView.findViewById(R.id.fragment_profile_detail_imageview_crown);
        mImageViewCrown = (ImageView) createView.findViewById(R.id.fragment_profile_detail_img_crown);
        mImageViewFlower = (ImageView) createView.findViewById(R.id.fragment_profile_detail_img_flower);
        mTextViewLanguage = (TextView) createView.findViewById(R.id.fragment_profile_detail_textview_language);
        mTextViewUsername = (TextView) createView.findViewById(R.id.fragment_profile_detail_textview_username);
        mTextViewCrownCount = (TextView) createView.findViewById(R.id.fragment_profile_detail_textview_crown_count);
        mTextViewFlowerCount = (TextView) createView.findViewById(R.id.fragment_profile_detail_textview_flower_count);
        mEditTextName = (TextInputEditText) createView.findViewById(R.id.fragment_profile_detail_edittext_name);
        mEditTextBirthdate = (TextInputEditText) createView.findViewById(R.id.fragment_profile_detail_edittext_birthdate);
        mEditTextCity = (TextInputEditText) createView.findViewById(R.id.fragment_profile_detail_edittext_city);
        mEditTextInterest = (TextInputEditText) createView.findViewById(R.id.fragment_profile_detail_edittext_interest);
        mEditTextProfession = (TextInputEditText) createView.findViewById(R.id.fragment_profile_detail_edittext_profession);

        mCircularImageViewProfile = (CircularImageView) createView.findViewById(R.id.fragment_profile_detail_imageview_profile_pic);
        mCircularImageViewProfileRing = (CircularImageView) createView.findViewById(R.id.fragment_profile_detail_imageview_profile_pic_ring);
        mSpinnerSex = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_sex);
        mSpinnerSexualOrientation = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_sexual_orientation);
        mSpinnerCountry = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_contry);
        mSpinnerStateProvince = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_state_province);
        mSpinnerBody = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_body);
        mSpinnerEyes = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_eyes);
        mSpinnerHair = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_hair);
        mSpinnerSkin = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_skin);
        mSpinnerCivilStatus = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_civil_status);
        mSpinnerSchoolLevel = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_school_level);
        mSpinnerReligion = (AppCompatSpinner) createView.findViewById(R.id.fragment_profile_detail_spinner_religion);
        mRelativeLayoutStateProvince = (RelativeLayout) createView.findViewById(R.id.fragment_profile_detail_relative_state_province);
        mRelativeLayoutStore = (RelativeLayout) createView.findViewById(R.id.fragment_profile_detail_relative_store);
        mRelativeLayoutLogout = (RelativeLayout) createView.findViewById(R.id.fragment_profile_detail_relative_logout);
        mRelativeLayoutFlower = (RelativeLayout) createView.findViewById(R.id.fragment_profile_detail_relative_flower);
        mRelativeLayoutCrown = (RelativeLayout) createView.findViewById(R.id.fragment_profile_detail_relative_crown);

        // Each spinner gets its own adapter over its array. The state spinner's adapter is later
        // replaced, and its array reference is compared in the country listener.
        mSpinnerSex.setAdapter(new CustomAdapter(mStringArraySex));
        mSpinnerSexualOrientation.setAdapter(new CustomAdapter(mStringArraySexualOrientation));
        mSpinnerCountry.setAdapter(new CustomAdapter(mStringArrayCountry));
        mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayStateProvince));
        mSpinnerBody.setAdapter(new CustomAdapter(mStringArrayBody));
        mSpinnerEyes.setAdapter(new CustomAdapter(mStringArrayEyes));
        mSpinnerHair.setAdapter(new CustomAdapter(mStringArrayHair));
        mSpinnerSkin.setAdapter(new CustomAdapter(mStringArraySkin));
        mSpinnerCivilStatus.setAdapter(new CustomAdapter(mStringArrayCivilStatus));
        mSpinnerSchoolLevel.setAdapter(new CustomAdapter(mStringArraySchoolLevel));
        mSpinnerReligion.setAdapter(new CustomAdapter(mStringArrayReligion));

        mButtonSave = (Button) createView.findViewById(R.id.fragment_profile_detail_button_save);
        mButtonChangeLanguage = (Button) createView.findViewById(R.id.fragment_profile_detail_button_change);

        // Paints the cached profile first so the form is not blank while GetOwnProfile runs. That
        // call's success path runs SetAllData again with the fresh copy.
        if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null) {
            SetAllData();
        }

        isFromUpdate = true;
        // Offline, only an error dialog appears and the form keeps whatever the cached profile
        // supplied.
        if (mUtility.haveInternet()) {
            GetOwnProfile();
        } else {
            mUtility.errorDialog(getResources().getString(R.string.no_internet));
        }

        // The keyboard is hidden first so it does not cover the picker popup.
        mEditTextBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(mActivity, new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {

                        // The picker reports months from 1 and Calendar counts from 0, so March
                        // arrives as 3 and is stored as 2. selectDate then validates and shows the
                        // result.
                        myCalendarBirthdate.set(Calendar.YEAR, year);
                        myCalendarBirthdate.set(Calendar.MONTH, month - 1);
                        myCalendarBirthdate.set(Calendar.DAY_OF_MONTH, day);
                        selectDate();
                    }
                }).textConfirm("CONFIRM") //text of confirm button
                        .textCancel("CANCEL") //text of cancel button
                        .btnTextSize(16) // button text size
                        .viewTextSize(25) // pick view text size
                        .colorCancel(Color.parseColor("#999999")) //color of cancel button
                        .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                        .minYear(intCurrentYear - 80) //min year in loop
                        .maxYear(intCurrentYear - 17) // max year in loop
                        .showDayMonthYear(true) // shows like dd mm yyyy
                        .dateChose(mSimpleDateFormatFetch.format(myCalendarBirthdate.getTime())) // date chose when init popwindow
                        .build();
                // The popup opens on the date currently held in myCalendarBirthdate. That is the
                // saved birthdate once SetAllData has parsed it, otherwise the calendar's initial
                // value.
                pickerPopWin.showPopWin(mActivity);
            }
        });

        // A selection made in code by SetAllData also reaches this listener. That is how the saved
        // values get into the fields that SaveProfileBulk sends.
        mSpinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                // Row 0 is the hint and a null view has no label, so both leave the previous value
                // untouched.
                if (position != 0 && view != null) {
                    mStringSex = ((TextView) view).getText().toString().trim();
                    mStringSubject = "SEXO";

                    // Only the labels "Male" and "Masculino" give "M". Any other non-hint row
                    // gives "F".
                    if (mStringSex.equalsIgnoreCase("Male") || mStringSex.equalsIgnoreCase("Masculino")) {
                        mStringSex = "M";
                    } else {
                        mStringSex = "F";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringSex = "";
            }
        });

        // The label is matched against the lookup's sexual_orientation name and replaced by its
        // Spanish form. If nothing matches, the shown label itself is kept and sent.
        mSpinnerSexualOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringSexualOrientation = ((TextView) view).getText().toString().trim();
                    mStringSubject = "ORIENTACION";

                    for (int i = 0; i < mActivity.mSexualOrientationDetails.size(); i++) {
                        if (mStringSexualOrientation.equalsIgnoreCase(mActivity.mSexualOrientationDetails.get(i).getSexual_orientation())) {
                            mStringSexualOrientation = mActivity.mSexualOrientationDetails.get(i).getSexual_orientation_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringSexualOrientation = "";
            }
        });

        // The English label is swapped for the Spanish name that the server stores. SetAllData
        // matches that Spanish name when restoring, so the value round-trips. An unmatched label
        // is sent as shown.
        mSpinnerBody.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringBody = ((TextView) view).getText().toString().trim();
                    mStringSubject = "CUERPO";
                    for (int i = 0; i < mActivity.mBodyDetails.size(); i++) {
                        if (mStringBody.equalsIgnoreCase(mActivity.mBodyDetails.get(i).getBody_type_english())) {
                            mStringBody = mActivity.mBodyDetails.get(i).getBody_type_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringBody = "";
            }
        });

        // Same English-to-Spanish swap as body type, using the eyes lookup list.
        mSpinnerEyes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringEyes = ((TextView) view).getText().toString().trim();
                    mStringSubject = "OJOS";
                    for (int i = 0; i < mActivity.mEyesDetails.size(); i++) {
                        if (mStringEyes.equalsIgnoreCase(mActivity.mEyesDetails.get(i).getEyes_name_english())) {
                            mStringEyes = mActivity.mEyesDetails.get(i).getEyes_name_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringEyes = "";
            }
        });

        // Same English-to-Spanish swap, using the hair lookup list.
        mSpinnerHair.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringHair = ((TextView) view).getText().toString().trim();
                    mStringSubject = "PELO";
                    for (int i = 0; i < mActivity.mHairDetails.size(); i++) {
                        if (mStringHair.equalsIgnoreCase(mActivity.mHairDetails.get(i).getHair_name_english())) {
                            mStringHair = mActivity.mHairDetails.get(i).getHair_name_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringHair = "";
            }
        });

        // Same English-to-Spanish swap, using the skin lookup list.
        mSpinnerSkin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringSkin = ((TextView) view).getText().toString().trim();
                    mStringSubject = "PIEL";
                    for (int i = 0; i < mActivity.mSkinDetails.size(); i++) {
                        if (mStringSkin.equalsIgnoreCase(mActivity.mSkinDetails.get(i).getSkin_name_english())) {
                            mStringSkin = mActivity.mSkinDetails.get(i).getSkin_name_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringSkin = "";
            }
        });

        // Same English-to-Spanish swap for civil status. SetAllData restores it from the profile's
        // marital status.
        mSpinnerCivilStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringCivilStatus = ((TextView) view).getText().toString().trim();
                    mStringSubject = "ESTADO";
                    for (int i = 0; i < mActivity.mCivilStatusDetails.size(); i++) {
                        if (mStringCivilStatus.equalsIgnoreCase(mActivity.mCivilStatusDetails.get(i).getCivil_status_english())) {
                            mStringCivilStatus = mActivity.mCivilStatusDetails.get(i).getCivil_status_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringCivilStatus = "";
            }
        });

        // Same English-to-Spanish swap for the highest school level.
        mSpinnerSchoolLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringSchoolLevel = ((TextView) view).getText().toString().trim();
                    mStringSubject = "NIVEL";
                    for (int i = 0; i < mActivity.mSchoolLevelDetails.size(); i++) {
                        if (mStringSchoolLevel.equalsIgnoreCase(mActivity.mSchoolLevelDetails.get(i).getSchool_level_english())) {
                            mStringSchoolLevel = mActivity.mSchoolLevelDetails.get(i).getSchool_level_spanish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringSchoolLevel = "";
            }
        });

        // The keyboard is not hidden here, unlike the other spinners.
        mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A matched English name sets both mStringCountry and mStringCountryCode to the
                // country code. With no match, mStringCountry keeps the raw label and
                // mStringCountryCode keeps its previous value.
                if (position != 0 && view != null) {
                    mStringCountry = ((TextView) view).getText().toString().trim();
                    mStringSubject = "PAIS";
                    for (int i = 0; i < mActivity.mCountryDetails.size(); i++) {
                        if (mStringCountry.equalsIgnoreCase(mActivity.mCountryDetails.get(i).getCountry_name_english())) {
                            mStringCountry = mActivity.mCountryDetails.get(i).getCountry_code();
                            mStringCountryCode = mActivity.mCountryDetails.get(i).getCountry_code();
                            break;
                        }
                    }

                    // The state list is rebuilt when the chosen country differs from the saved
                    // one, or when another country's list replaced the saved country's own.
                    // SetAllData selects the saved country and its province or state in code, with
                    // that country's list. Rebuilding here on that callback would replace the
                    // adapter and lose the restored selection.
                    String[] mStringArrayShown = mStringCountryCode.equalsIgnoreCase("CU") ? mStringArrayProvince : mStringCountryCode.equalsIgnoreCase("US") ? mStringArrayState : mStringArrayStateProvince;
                    // This needs a loaded profile with a country. Example: saved country "US",
                    // user picks Cuba, so "CU" differs and the province list is built. If the user
                    // then picks U.S.A, "US" equals the saved code, but the adapter still holds
                    // provinces rather than states, so the list is rebuilt again.
                    if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null && mActivity.mProfile.getProfile().getCountry() != null && (!mActivity.mProfile.getProfile().getCountry().equalsIgnoreCase(mStringCountryCode) || ((CustomAdapter) mSpinnerStateProvince.getAdapter()).mData != mStringArrayShown)) {
                        // The new list starts at its hint, so no earlier choice is kept.
                        mStringStateProvince = "";
                        // The list is chosen by the shown label, not by the code. Only "Cuba" and
                        // "U.S.A" show the row, and every other country hides and disables it.
                        if (((TextView) view).getText().toString().trim().equalsIgnoreCase("Cuba")) {
                            mSpinnerStateProvince.setEnabled(true);
                            mRelativeLayoutStateProvince.setVisibility(View.VISIBLE);
                            mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayProvince));
                        } else if (((TextView) view).getText().toString().trim().equalsIgnoreCase("U.S.A")) {
                            mSpinnerStateProvince.setEnabled(true);
                            mRelativeLayoutStateProvince.setVisibility(View.VISIBLE);
                            mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayState));
                        } else {
                            mSpinnerStateProvince.setEnabled(false);
                            mRelativeLayoutStateProvince.setVisibility(View.GONE);
                            mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayStateProvince));
                        }
                    }
                } else {
                    // Selecting the hint hides the state row but leaves mStringCountry as it was.
                    mRelativeLayoutStateProvince.setVisibility(View.GONE);
                    mSpinnerStateProvince.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringCountry = "";
            }
        });

        mSpinnerStateProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lookup used depends on mStringCountryCode from the country listener, so the
                // country must be chosen first. For other countries the raw label is stored, but
                // SaveProfileBulk sends it only for CU or US.
                if (position != 0 && view != null) {
                    mStringStateProvince = ((TextView) view).getText().toString().trim();
                    if (mStringCountryCode.equalsIgnoreCase("CU")) {
                        mStringSubject = "PROVINCIA";
                        for (int i = 0; i < mActivity.mProvinceDetails.size(); i++) {
                            if (mStringStateProvince.equalsIgnoreCase(mActivity.mProvinceDetails.get(i).getProvince_english())) {
                                mStringStateProvince = mActivity.mProvinceDetails.get(i).getProvince_code();
                                break;
                            }
                        }
                    } else if (mStringCountryCode.equalsIgnoreCase("US")) {
                        mStringSubject = "USSTATE";
                        for (int i = 0; i < mActivity.mStateDetails.size(); i++) {
                            if (mStringStateProvince.equalsIgnoreCase(mActivity.mStateDetails.get(i).getState_english())) {
                                mStringStateProvince = mActivity.mStateDetails.get(i).getState_code();
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEditTextInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog edits the cached profile's list, so it waits for a loaded profile.
                if (mActivity.mProfile == null || mActivity.mProfile.getProfile() == null) {
                    return;
                }
                // The dialog is rebuilt on each tap, and the dialog view fields are reassigned to
                // the new instance.
                final Dialog openDialog = new Dialog(mActivity);
                // Keeps the soft keyboard from popping up over the dialog as it opens.
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.interest_input_popup);
                openDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                mAppCompatEditTextInterest = (AppCompatEditText) openDialog.findViewById(R.id.interest_input_popup_email_input);
                mTextViewCancel = (TextView) openDialog.findViewById(R.id.interest_input_popup_cancel);
                mTextViewSend = (TextView) openDialog.findViewById(R.id.interest_input_popup_send);
                mImageViewAdd = (ImageView) openDialog.findViewById(R.id.interest_input_popup_addemail);
                mRecyclerViewInterest = (RecyclerView) openDialog.findViewById(R.id.interest_input_popup_recyclerview);
                mTextViewInterestText = (TextView) openDialog.findViewById(R.id.interest_input_popup_text);

                // The adapter reads the cached profile's interest list directly. Adds and deletes
                // change that list in place, and the change stays even if Cancel closes the
                // dialog. Only Send copies the list into the interest field.
                mRecyclerViewAdapterInterest = new RecyclerViewAdapterInterest();
                mRecyclerViewInterest.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerViewInterest.setAdapter(mRecyclerViewAdapterInterest);

                // Send starts disabled when the list is empty. The add and delete handlers turn it
                // on and off as the list grows or empties.
                if (mActivity.mProfile.getProfile().getInterests().size() == 0) {
                    mTextViewSend.setEnabled(false);
                    mTextViewSend.setTextColor(getResources().getColor(R.color.grey));
                } else {
                    mTextViewSend.setEnabled(true);
                    mTextViewSend.setTextColor(getResources().getColor(R.color.white));
                }

                mTextViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDialog.dismiss();
                    }
                });

                mImageViewAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only exactly empty text is rejected. The entry is added as typed, and
                        // Send trims each entry when it joins them.
                        if (mAppCompatEditTextInterest.getText().toString().equalsIgnoreCase("")) {
                            mUtility.errorDialog(getResources().getString(R.string.text_empty_interest));
                            mAppCompatEditTextInterest.requestFocus();
                        } else {
                            mActivity.mProfile.getProfile().getInterests().add(mAppCompatEditTextInterest.getText().toString());
                            if (mActivity.mProfile.getProfile().getInterests().size() != 0) {
                                mTextViewSend.setEnabled(true);
                                mTextViewSend.setTextColor(getResources().getColor(R.color.white));
                            }
                            mRecyclerViewAdapterInterest.notifyDataSetChanged();
                            mAppCompatEditTextInterest.setText("");
                        }
                    }
                });

                // Each interest is trimmed and followed by ", ". Then the comma of the last
                // separator is removed and the result trimmed. For ["music", "art"]: "music, art,
                // " becomes "music, art " and then "music, art". An empty list gives "", so the
                // field is left unchanged.
                mTextViewSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDialog.dismiss();
                        if (mActivity.mProfile.getProfile().getInterests() != null) {
                            String interest = "";
                            for (int i = 0; i < mActivity.mProfile.getProfile().getInterests().size(); i++) {
                                interest = interest + mActivity.mProfile.getProfile().getInterests().get(i).trim() + ", ";
                            }

                            if (interest != null && !interest.equalsIgnoreCase("")) {
                                StringBuilder sb = new StringBuilder(interest);
                                sb.deleteCharAt(sb.length() - 2);
                                interest = sb.toString();
                                mEditTextInterest.setText(interest.trim());
                            }
                        }
                    }
                });
                openDialog.show();
            }
        });

        // The English label is swapped for the religion code. SetAllData restores by that code,
        // not by a name.
        mSpinnerReligion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0 && view != null) {
                    mStringReligion = ((TextView) view).getText().toString().trim();
                    mStringSubject = "RELIGION";
                    for (int i = 0; i < mActivity.mReligionDetails.size(); i++) {
                        if (mStringReligion.equalsIgnoreCase(mActivity.mReligionDetails.get(i).getReligion_name_english())) {
                            mStringReligion = mActivity.mReligionDetails.get(i).getReligion_name_code();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringReligion = "";
            }
        });

        // The purchase store opens through the activity's own fragment replacement.
        mRelativeLayoutStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPurchaseStore mFragmentPurchaseStore = new FragmentPurchaseStore();
                mActivity.replacesFragment(mFragmentPurchaseStore, true, null, 1);
            }
        });

        // EXTRA_OUTPUT makes the camera save a full-size photo at outputFileUri instead of
        // returning a thumbnail. Any exception from starting the camera is printed and the tap
        // does nothing.
        mCircularImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (outputFileUri == null) {
                        outputFileUri = CropImage.getCaptureImageOutputUri(mActivity);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog only shows a text and an OK button that closes it. Nothing is sent.
        mRelativeLayoutFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.profile_flower_popup);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

                mTextViewFlowerText = (TextView) dialog.findViewById(R.id.profile_flower_textview_popup);
                mButtonFlowerOk = (Button) dialog.findViewById(R.id.profile_flower_button_ok);

                SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.text_flower_popup));
                mTextViewFlowerText.setText(ssb, TextView.BufferType.SPANNABLE);

                mButtonFlowerOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Confirming closes the dialog before the network check, so when offline only the error
        // dialog remains.
        mRelativeLayoutCrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.profile_crown_popup);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

                mTextViewCrownText = (TextView) dialog.findViewById(R.id.profile_crown_popup_textview_crown);
                mButtonUseCrown = (Button) dialog.findViewById(R.id.profile_crown_popup_button_usecrown);
                mButtonCancel = (Button) dialog.findViewById(R.id.profile_crown_popup_button_cancel);

                SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.text_profile_crown));
                mTextViewCrownText.setText(ssb, TextView.BufferType.SPANNABLE);

                mButtonUseCrown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (mUtility.haveInternet()) {
                            UseCrown();
                        } else {
                            mUtility.errorDialog(getResources().getString(R.string.no_internet));
                        }
                    }
                });

                mButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // The same dialogClickListener handles both buttons. Only the positive one acts.
        mRelativeLayoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getResources().getString(R.string.text_logout)).setPositiveButton(getResources().getString(R.string.text_yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.text_no), dialogClickListener).show();
            }
        });
        // Without internet nothing is sent and the form keeps its edits.
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUtility.haveInternet()) {
                    SaveProfileBulk();
                } else {
                    mUtility.errorDialog(getResources().getString(R.string.no_internet));
                }
            }
        });

        mButtonChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constant.isLanguageChange is raised before the system language screen opens. The
                // result comes back under CHANGE_LANGUAGE.
                Constant.isLanguageChange = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
                startActivityForResult(intent, CHANGE_LANGUAGE);
            }
        });
        return createView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the keyboard so it does not stay open over the next screen after this fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    /**
     * Only BUTTON_POSITIVE triggers a logout. The negative button just lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (mUtility.haveInternet()) {
                        userLogout();
                    } else {
                        mUtility.errorDialog(getResources().getString(R.string.no_internet));
                    }
                    break;
            }
        }
    };

    /**
     * Sends the new language as the subject text "perfil LANG " plus the value, with the stored
     * token. mStringLanguage is set before the reply arrives. The progress dialog is hidden on
     * both reply and failure.
     */
    public void changeLanguage(final String language) {
        mUtility.ShowProgress();
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "perfil LANG " + language);
        mStringLanguage = language;
        Call<VoSimilarPeople> changeLanguageSettings = mServiceAPI.changeLanguageSettings(mHashMap);
        changeLanguageSettings.enqueue(new Callback<VoSimilarPeople>() {
            @Override
            public void onResponse(Call<VoSimilarPeople> call, Response<VoSimilarPeople> response) {
                mUtility.HideProgress();
                VoSimilarPeople mSimilarPeople = response.body();
                if (mSimilarPeople != null) {
                    if (mSimilarPeople.getCode().equalsIgnoreCase("ok")) {

                    }
                }
            }

            @Override
            public void onFailure(Call<VoSimilarPeople> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * Logs out with the stored token. Only an "ok" reply clears local preferences, opens the
     * splash screen and finishes the activity. Any other reply or a failure leaves the user signed
     * in.
     */
    public void userLogout() {
        mUtility.ShowProgress();
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        Call<VoLogout> userLogout = mServiceAPI.userLogout(mHashMap);
        userLogout.enqueue(new Callback<VoLogout>() {
            @Override
            public void onResponse(Call<VoLogout> call, Response<VoLogout> response) {
                mUtility.HideProgress();
                VoLogout mVoLogout = response.body();
                if (mVoLogout != null) {
                    if (mVoLogout.getCode().equalsIgnoreCase("ok")) {
                        isLogout = true;
                        mUtility.clearAllPrefData();
                        final Intent mIntent = new Intent(mActivity, ActivitySplash.class);
                        FragmentProfileInfo.this.startActivity(mIntent);
                        mActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<VoLogout> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * A date before now is shown day-first. A date whose day equals today passes that check,
     * because the calendar's time of day is earlier than now, but the second check then clears it.
     * Picking today thus shows text, clears it and shows the toast.
     */
    private void selectDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar mCalendar = Calendar.getInstance();
        if ((myCalendarBirthdate.getTime()).before(mCalendar.getTime())) {
            mEditTextBirthdate.setText(sdf.format(myCalendarBirthdate.getTime()));
            mStringSubject = "CUMPLEANOS";
            if (mActivity.mProfile != null) {
                if (!(mActivity.mProfile.getProfile().getDate_of_birth()).equalsIgnoreCase(mSimpleDateFormatFetch.format(myCalendarBirthdate.getTime()))) {
                    if (isAdded()) {
                    }
                }
            }
        } else {
            Toast.makeText(mActivity, "Birthdate Should be from Past Date.", Toast.LENGTH_SHORT).show();
        }

        if (sdf.format(myCalendarBirthdate.getTime()).equals(sdf.format(mCalendar.getTime()))) {
            mEditTextBirthdate.setText("");
            Toast.makeText(mActivity, "Birthdate Should be from Past Date.", Toast.LENGTH_SHORT).show();
        }
    }

    public void GetOwnProfile() {
        // onCreateView sets isFromUpdate before its first call, and this class never clears it.
        // After that, the progress dialog appears only when isFirstTime was passed in the
        // arguments. HideProgress in the callback runs either way.
        if (!isFromUpdate || isFirstTime) {
            mUtility.ShowProgress();
        }

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "piropazo profile");

        Call<VoProfileUpdate> getOwnProfile = mServiceAPI.getOwnProfile(mHashMap);
        getOwnProfile.enqueue(new Callback<VoProfileUpdate>() {
            @Override
            public void onResponse(Call<VoProfileUpdate> call, Response<VoProfileUpdate> response) {
                // The reply body replaces the cached profile even when it is null or an error.
                // SetAllData runs only on an "ok" code.
                mUtility.HideProgress();
                mActivity.mProfile = response.body();
                if (mActivity.mProfile != null) {
                    if (mActivity.mProfile.getCode().equalsIgnoreCase("ok")) {
                        SetAllData();
                    }
                }

                // "bad authentication" hands over to the activity's other-device login flow. Any
                // other non-empty message is shown in a dialog, and an empty message is ignored.
                if (mActivity.mProfile != null) {
                    if (mActivity.mProfile.getCode().equalsIgnoreCase("error")) {
                        if (mActivity.mProfile.getMessage() != null && !mActivity.mProfile.getMessage().equalsIgnoreCase("")) {
                            if (mActivity.mProfile.getMessage().equalsIgnoreCase("bad authentication")) {
                                mActivity.LoginWithOtherDevice();
                            } else {
                                mUtility.errorDialog(mActivity.mProfile.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VoProfileUpdate> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * When Android says a rationale should be shown, only a toast appears and no request is made.
     * Otherwise the permission is requested. A request for a permission already held returns at
     * once without any prompt.
     */
    public void EnableRuntimePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
            Toast.makeText(mActivity, "CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, RequestPermissionCode);
        }
    }

    /**
     * Only a grant is reported, with a toast. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mActivity, "Permission Granted, Now your application can access CAMERA.", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Every form value goes out in one JSON object keyed by the server's field names. Spinner
     * fields never chosen are sent as empty strings. The birthdate is sent day-first as it appears
     * in the field.
     */
    public void SaveProfileBulk() {
        mUtility.ShowProgress();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("NOMBRE", mEditTextName.getText().toString().trim());
            mJsonObject.put("SEXO", mStringSex);
            mJsonObject.put("ORIENTACION", mStringSexualOrientation);
            mJsonObject.put("CUMPLEANOS", mEditTextBirthdate.getText().toString().trim());
            mJsonObject.put("CUERPO", mStringBody);
            mJsonObject.put("OJOS", mStringEyes);
            mJsonObject.put("PELO", mStringHair);
            mJsonObject.put("PIEL", mStringSkin);
            mJsonObject.put("ESTADO", mStringCivilStatus);
            mJsonObject.put("NIVEL", mStringSchoolLevel);
            mJsonObject.put("PROFESION", mEditTextProfession.getText().toString().trim());
            mJsonObject.put("CIUDAD", mEditTextCity.getText().toString().trim());
            mJsonObject.put("PAIS", mStringCountry);
            // mStringCountry holds a code only after a match in the country listener. PROVINCIA is
            // added only for "CU" and USSTATE only for "US", and other countries send neither.
            if (mStringCountry.equalsIgnoreCase("CU")) {
                mJsonObject.put("PROVINCIA", mStringStateProvince);
            } else if (mStringCountry.equalsIgnoreCase("US")) {
                mJsonObject.put("USSTATE", mStringStateProvince);
            }
            mJsonObject.put("INTERESES", mEditTextInterest.getText().toString().trim());
            mJsonObject.put("RELIGION", mStringReligion);
            mJsonObject.put("LANG", mSystemLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        // The JSON travels as text inside the subject, after the "perfil bulk " prefix, not as a
        // separate body.
        mHashMap.put("subject", "perfil bulk " + mJsonObject.toString());
        Call<VoSaveProfile> saveProfile = mServiceAPI.saveProfile(mHashMap);
        saveProfile.enqueue(new Callback<VoSaveProfile>() {
            @Override
            public void onResponse(Call<VoSaveProfile> call, Response<VoSaveProfile> response) {
                mUtility.HideProgress();
                VoSaveProfile mSaveProfile = response.body();
                if (mSaveProfile != null) {
                    if (mSaveProfile.getCode().equalsIgnoreCase("ok")) {
                        // On success the cached gender is updated, the drawer is refreshed and
                        // both the similar-people list and the own profile are fetched again.
                        mActivity.mProfile.getProfile().setGender(mStringSex);
                        mActivity.DrawerItemSelector(3);
                        GetSimilarPeople();
                        GetOwnProfile();

                        // This runs before the GetSimilarPeople reply, since that callback is
                        // delivered on the main thread after this one returns. The shared list
                        // therefore exists and is empty when that reply fills it.
                        if (mActivity.mSimilarPeople != null) {
                            if (mActivity.mSimilarPeople.getPeople() != null)
                                mActivity.mSimilarPeople.getPeople().clear();
                        } else {
                            mActivity.mSimilarPeople = new VoSimilarPeople();
                        }
                    }
                }


                // Errors follow the same routing as in GetOwnProfile: re-login on bad
                // authentication, otherwise a dialog with the message.
                if (mSaveProfile != null) {
                    if (mSaveProfile.getCode().equalsIgnoreCase("error")) {
                        if (mSaveProfile.getMessage() != null && !mSaveProfile.getMessage().equalsIgnoreCase("")) {
                            if (mSaveProfile.getMessage().equalsIgnoreCase("bad authentication")) {
                                mActivity.LoginWithOtherDevice();
                            } else {
                                mUtility.errorDialog(mSaveProfile.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VoSaveProfile> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches a fresh list of people with a fixed subject. The shared people list is cleared on
     * any reply and refilled only when the code is "ok". A failure leaves the old list in place.
     */
    public void GetSimilarPeople() {
        mUtility.ShowProgress();

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "piropazo 20");

        Call<VoSimilarPeople> getSimilarPeople = mServiceAPI.getPeople(mHashMap);
        getSimilarPeople.enqueue(new Callback<VoSimilarPeople>() {
            @Override
            public void onResponse(Call<VoSimilarPeople> call, Response<VoSimilarPeople> response) {
                mUtility.HideProgress();
                mActivity.mSimilarPeople.getPeople().clear();
                VoSimilarPeople mSimilarPeople = response.body();
                if (mSimilarPeople != null) {
                    if (mSimilarPeople.getCode().equalsIgnoreCase("ok")) {
                        mActivity.mSimilarPeople.getPeople().addAll(mSimilarPeople.getPeople());
                    }
                }
            }

            @Override
            public void onFailure(Call<VoSimilarPeople> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * Spends a crown. An "ok" reply shows a toast and refetches the profile, so SetAllData redraws
     * the counts and the head crown.
     */
    public void UseCrown() {
        mUtility.ShowProgress();

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "piropazo corona");

        Call<VoLookupEmail> useCrown = mServiceAPI.useCrown(mHashMap);
        useCrown.enqueue(new Callback<VoLookupEmail>() {
            @Override
            public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
                mUtility.HideProgress();
                VoLookupEmail mLookupEmail = response.body();
                if (mLookupEmail != null) {
                    if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
                        Toast.makeText(mActivity, "Success!!!", Toast.LENGTH_SHORT).show();
                        GetOwnProfile();
                    }else if (mLookupEmail.getCode().equalsIgnoreCase("error")){
                        if (mLookupEmail.getMessage() != null && !mLookupEmail.getMessage().equalsIgnoreCase("")) {
                            if (mLookupEmail.getMessage().equalsIgnoreCase("bad authentication")) {
                                mActivity.LoginWithOtherDevice();
                            } else if (mLookupEmail.getMessage().contains("Not enought crowns")){
                                Toast.makeText(mActivity,getResources().getString(R.string.not_enough_crown), Toast.LENGTH_SHORT).show();
                            } else {
                                mUtility.errorDialog(mLookupEmail.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VoLookupEmail> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * Saves one field. For example, subject "PAIS" and value "CU" send "perfil PAIS CU". Nothing
     * is sent once isLogout is set. Success sets isFromUpdate and refetches the profile.
     */
    public void SaveProfile(String subject, String value) {
        if (!isLogout) {
            mUtility.ShowProgress();
            Map<String, String> mHashMap = new HashMap<>();
            mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
            mHashMap.put("subject", "perfil " + subject + " " + value);

            Call<VoSaveProfile> saveProfile = mServiceAPI.saveProfile(mHashMap);
            saveProfile.enqueue(new Callback<VoSaveProfile>() {
                @Override
                public void onResponse(Call<VoSaveProfile> call, Response<VoSaveProfile> response) {
                    mUtility.HideProgress();
                    VoSaveProfile mSaveProfile = response.body();
                    if (mSaveProfile != null) {
                        if (mSaveProfile.getCode().equalsIgnoreCase("ok")) {
                            isFromUpdate = true;
                            GetOwnProfile();
                        }
                    }
                }

                @Override
                public void onFailure(Call<VoSaveProfile> call, Throwable t) {
                    mUtility.HideProgress();
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            // The language change is sent whenever the settings screen returns, whatever the
            // result code. It uses the my_language resource as resolved after the return.
            case CHANGE_LANGUAGE:
                changeLanguage(getResources().getString(R.string.my_language));
                if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                    if (imageReturnedIntent.getData() != null) {

                    }
                }
                break;

            // Sent when the camera is launched from the profile picture. The photo is read back
            // from outputFileUri, where the capture was told to write, not from the returned intent.
            case REQUEST_CAMERA:
                // A cancelled camera leaves outputFileUri unused, so nothing is cropped.
                if (resultCode == RESULT_OK)
                    if (outputFileUri != null) {
                        // The crop uses the fragment's cropShape, oval unless changed, with
                        // guidelines shown.
                        CropImage.activity(outputFileUri).setGuidelines(CropImageView.Guidelines.ON).setCropShape(cropShape).start(mActivity);
                    }
                break;

            // result of the crop activity
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropped image is shown at once. With a file path it is compressed before
                // encoding. With an empty path the full cropped bitmap is encoded directly. Any
                // exception is printed and nothing is uploaded.
                if (resultCode == RESULT_OK) {
                    try {
                        CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                        Uri resultUri = result.getUri();
                        myBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), resultUri);
                        mCircularImageViewProfile.setImageBitmap(myBitmap);
                        mStringCapturedImagePath = getRealPathFromURI(resultUri);

                        if (!mStringCapturedImagePath.equalsIgnoreCase("")) {
                            new ImageCompressionAsyncTask().execute(getRealPathFromURI(resultUri));
                        } else {
                            new getBase64().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Runs compressImage off the main thread. The returned path is also written back into
     * mStringCapturedImagePath.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            mStringCapturedImagePath = compressImage(params[0]);
            return mStringCapturedImagePath;
        }

        /**
         * Shrinks the image to fit 612 by 816 with its aspect ratio kept, applies the EXIF
         * rotation, and saves it as JPEG quality 80 over the input file. The input file's path is
         * returned.
         */
        public String compressImage(String filePath) {

            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // By setting this flag only the bounds are decoded;
            options.inJustDecodeBounds = true;
            Bitmap bmp = null;

            int actualHeight = 0;
            int actualWidth = 0;

            try {
                // Here options.outHeight and options.outWidth are populated.
                bmp = BitmapFactory.decodeFile(filePath, options);

                actualHeight = options.outHeight;
                actualWidth = options.outWidth;

                // max Height and width values of the compressed image is taken as 816x612.
                float maxHeight = 816.0f;
                float maxWidth = 612.0f;

                // width and height values are set maintaining the aspect ratio of the image.
                float imgRatio = (float) actualWidth / actualHeight;
                float maxRatio = maxWidth / maxHeight;

                // Images already within 612 by 816 keep their size. Example: 3000x4000 has ratio
                // 0.75, equal to 612/816, and becomes 612x816. Example: 4000x3000 is wider, so
                // scale 612/4000 gives 612x459. Example: 2000x4000 is taller, so scale 816/4000
                // gives 408x816.
                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    // If Height is greater
                    if (imgRatio < maxRatio) {
                        imgRatio = maxHeight / actualHeight;
                        actualWidth = (int) (imgRatio * actualWidth);
                        actualHeight = (int) maxHeight;
                    }
                    // If Width is Greater
                    else if (imgRatio > maxRatio) {
                        imgRatio = maxWidth / actualWidth;
                        actualHeight = (int) (imgRatio * actualHeight);
                        actualWidth = (int) maxWidth;
                    } else {
                        actualHeight = (int) maxHeight;
                        actualWidth = (int) maxWidth;
                    }
                }
            } catch (Exception e) {

            }

            // setting inSampleSize value allows to load a scaled down version of the original image
            options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

            // inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;

            // this options allow android to claim the bitmap memory if it runs low on memory
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 16 KB scratch buffer reused by the decoder while reading the file.
            options.inTempStorage = new byte[16 * 1024];

            try {
                // load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            } catch (Exception e) {

            }

            // After the real decode, outWidth and outHeight are the sampled bitmap's size. The
            // ratios map it onto the target size. For example, a sampled width of 1000 and a
            // target of 612 give ratioX 0.612.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling about the target's centre, combined with drawing the bitmap centred on that
            // same point, makes the scaled image fill the target exactly.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            try {
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            } catch (Exception e) {

            }

            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // Any other orientation, or none, leaves the matrix unrotated.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                // ROTATE_90 and ROTATE_270 swap width and height in the bitmap created below, so a
                // 612x459 result becomes 459x612.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }

                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The output path is the crop file's own path, so the compressed JPEG replaces the
            // cropped image on disk.
            String filename = mStringCapturedImagePath;

            try {
                FileOutputStream out = new FileOutputStream(filename);
                // write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The path is returned even if writing failed, so onPostExecute decodes whatever is at
            // that path.
            return filename;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread. It reloads the compressed file into myBitmap and then
            // starts the Base64 upload chain.
            if (result != null) {
                myBitmap = BitmapFactory.decodeFile(result);
                new getBase64().execute();
            }
        }
    }

    /**
     * Encodes myBitmap off the main thread. onPostExecute then uploads on the main thread, so the
     * upload never starts before encodedImage is written.
     */
    public class getBase64 extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            encodedImage = encodeImage(myBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SaveProfilePhoto();
        }

    }

    /**
     * Sends the Base64 JPEG as the attachment field. An "ok" reply refetches the profile, which
     * redraws the picture from the server copy.
     */
    public void SaveProfilePhoto() {
        mUtility.ShowProgress();
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "perfil FOTO");
        mHashMap.put("attachment", encodedImage);

        Call<VoSaveProfile> saveProfilePhoto = mServiceAPI.saveProfilePhoto(mHashMap);
        saveProfilePhoto.enqueue(new Callback<VoSaveProfile>() {
            @Override
            public void onResponse(Call<VoSaveProfile> call, Response<VoSaveProfile> response) {
                mUtility.HideProgress();
                VoSaveProfile mSaveProfile = response.body();
                if (mSaveProfile != null) {
                    if (mSaveProfile.getCode().equalsIgnoreCase("ok")) {
                        GetOwnProfile();
                    }
                }
            }

            @Override
            public void onFailure(Call<VoSaveProfile> call, Throwable t) {
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });
    }

    /**
     * When the resolver returns no cursor, as for plain file URIs, the URI's own path is used.
     * Otherwise the DATA column of the first row gives the file path.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = mActivity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }

        return result;
    }

    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the already compressed image as close as possible to its
        // source. NO_WRAP gives a single Base64 line with no newlines.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Requires a loaded profile and the activity's lookup lists. Country selection and its adapter
     * are set before the state selection, because setSelection applies to whichever adapter is
     * attached at that moment.
     */
    public void SetAllData() {
        mTextViewUsername.setText("@" + mActivity.mProfile.getProfile().getUsername());
        mEditTextName.setText(mActivity.mProfile.getProfile().getFull_name());

        mEditTextProfession.setText(mActivity.mProfile.getProfile().getOccupation());
        mEditTextCity.setText(mActivity.mProfile.getProfile().getCity());
        mTextViewCrownCount.setText(mActivity.mProfile.getCrowns());
        mTextViewFlowerCount.setText(mActivity.mProfile.getFlowers());

        // The head crown shows only when crowned is "1". The female image is used for gender "F"
        // and the male image otherwise.
        if (mActivity.mProfile.getCrowned().equalsIgnoreCase("1")) {
            mImageViewHeadCrown.setVisibility(View.VISIBLE);
            if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("F")) {
                mImageViewHeadCrown.setImageResource(R.drawable.female_crown);
            } else {
                mImageViewHeadCrown.setImageResource(R.drawable.male_crown);
            }
        } else {
            mImageViewHeadCrown.setVisibility(View.GONE);
        }

        // An unparseable date is printed and leaves both the field and the picker's calendar
        // unchanged.
        try {
            Date mDate = mSimpleDateFormatFetch.parse(mActivity.mProfile.getProfile().getDate_of_birth());
            myCalendarBirthdate.setTime(mDate);
            mEditTextBirthdate.setText(mSimpleDateFormatSend.format(mDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isAdded()) {
            mActivity.DrawerItemSelector(3);
        }

        try {
            // Row 2 of the language array is shown for a Spanish locale and row 1 for any other.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
                mTextViewLanguage.setText(getResources().getStringArray(R.array.languague)[2]);
            } else {
                mTextViewLanguage.setText(getResources().getStringArray(R.array.languague)[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gender "M" picks the male placeholder, the male ring and sex row 1. Any other value
        // picks the female ones and row 2, matching the sex listener's mapping back to "M" or "F".
        if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
            mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(), mCircularImageViewProfile, mActivity.optionsMale, mActivity.animateFirstListener);
            mCircularImageViewProfileRing.setImageResource(R.drawable.male_circle);
            mSpinnerSex.setSelection(1);
        } else {
            mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(), mCircularImageViewProfile, mActivity.optionsFemale, mActivity.animateFirstListener);
            mCircularImageViewProfileRing.setImageResource(R.drawable.female_circle);
            mSpinnerSex.setSelection(2);
        }

        // These loops do not stop at a match, so the last match wins. With no match the spinner
        // keeps its current row.
        for (int i = 0; i < mActivity.mSexualOrientationDetails.size(); i++) {
            if (mActivity.mSexualOrientationDetails.get(i).getSexual_orientation_code().equalsIgnoreCase(mActivity.mProfile.getProfile().getSexual_orientation())) {
                mSpinnerSexualOrientation.setSelection(i);
            }
        }

        // The state adapter set inside this loop for CU or US is already in place when the country
        // listener fires. The listener then sees the same country and the same array, so it keeps
        // the restored state.
        for (int i = 0; i < mActivity.mCountryDetails.size(); i++) {
            if (mActivity.mCountryDetails.get(i).getCountry_code().equalsIgnoreCase(mActivity.mProfile.getProfile().getCountry())) {
                mSpinnerCountry.setSelection(i);
            }

            if (mActivity.mProfile.getProfile().getCountry().equalsIgnoreCase("CU")) {
                mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayProvince));
            } else if (mActivity.mProfile.getProfile().getCountry().equalsIgnoreCase("US")) {
                mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayState));
            }
        }

        // Province row i is chosen for province lookup entry i, so the province array rows must
        // follow that lookup's order.
        if (mActivity.mProfile.getProfile().getCountry().equalsIgnoreCase("CU")) {
            mRelativeLayoutStateProvince.setVisibility(View.VISIBLE);
            for (int i = 0; i < mActivity.mProvinceDetails.size(); i++) {
                if (mActivity.mProvinceDetails.get(i).getProvince_code().equalsIgnoreCase(mActivity.mProfile.getProfile().getProvince())) {
                    mSpinnerStateProvince.setSelection(i);
                }
            }
        } else if (mActivity.mProfile.getProfile().getCountry().equalsIgnoreCase("US")) {
            mRelativeLayoutStateProvince.setVisibility(View.VISIBLE);
            for (int i = 0; i < mActivity.mStateDetails.size(); i++) {
                if (mActivity.mStateDetails.get(i).getState_code().equalsIgnoreCase(mActivity.mProfile.getProfile().getUsstate())) {
                    mSpinnerStateProvince.setSelection(i);
                }
            }
        } else {
            // For other countries the row is hidden, the generic list restored and the spinner
            // disabled.
            mRelativeLayoutStateProvince.setVisibility(View.GONE);
            mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayStateProvince));
            mSpinnerStateProvince.setEnabled(false);
        }

        // The body type is restored by its Spanish name, which is the form the body listener
        // stores.
        for (int i = 0; i < mActivity.mBodyDetails.size(); i++) {
            if (mActivity.mBodyDetails.get(i).getBody_type_spanish().equalsIgnoreCase(mActivity.mProfile.getProfile().getBody_type())) {
                mSpinnerBody.setSelection(i);
            }
        }


        for (int i = 0; i < mActivity.mEyesDetails.size(); i++) {
            if (mActivity.mEyesDetails.get(i).getEyes_name_spanish().equalsIgnoreCase(mActivity.mProfile.getProfile().getEyes())) {
                mSpinnerEyes.setSelection(i);
            }
        }

        for (int i = 0; i < mActivity.mHairDetails.size(); i++) {
            if (mActivity.mHairDetails.get(i).getHair_name_spanish().equalsIgnoreCase(mActivity.mProfile.getProfile().getHair())) {
                mSpinnerHair.setSelection(i);
            }
        }

        for (int i = 0; i < mActivity.mSkinDetails.size(); i++) {
            if (mActivity.mSkinDetails.get(i).getSkin_name_spanish().equalsIgnoreCase(mActivity.mProfile.getProfile().getSkin())) {
                mSpinnerSkin.setSelection(i);
            }
        }

        for (int i = 0; i < mActivity.mCivilStatusDetails.size(); i++) {
            if (mActivity.mCivilStatusDetails.get(i).getCivil_status_spanish().equalsIgnoreCase(mActivity.mProfile.getProfile().getMarital_status())) {
                mSpinnerCivilStatus.setSelection(i);
            }
        }

        for (int i = 0; i < mActivity.mSchoolLevelDetails.size(); i++) {
            if (mActivity.mSchoolLevelDetails.get(i).getSchool_level_spanish().equalsIgnoreCase(mActivity.mProfile.getProfile().getHighest_school_level())) {
                mSpinnerSchoolLevel.setSelection(i);
            }
        }

        for (int i = 0; i < mActivity.mReligionDetails.size(); i++) {
            if (mActivity.mReligionDetails.get(i).getReligion_name_code().equalsIgnoreCase(mActivity.mProfile.getProfile().getReligion())) {
                mSpinnerReligion.setSelection(i);
            }
        }

        // Builds the comma-separated interest text the same way as the Send button in the interest
        // dialog.
        if (mActivity.mProfile.getProfile().getInterests() != null) {
            String interest = "";
            for (int i = 0; i < mActivity.mProfile.getProfile().getInterests().size(); i++) {
                interest = interest + mActivity.mProfile.getProfile().getInterests().get(i).trim() + ", ";
            }

            if (interest != null && !interest.equalsIgnoreCase("")) {
                StringBuilder sb = new StringBuilder(interest);
                sb.deleteCharAt(sb.length() - 2);
                interest = sb.toString();
                mEditTextInterest.setText(interest.trim());
            }
        }
    }

    /**
     * Spinner adapter over a fixed array. The country listener compares mData by reference to tell
     * which list is attached.
     */
    public class CustomAdapter extends BaseAdapter {
        LayoutInflater inflter = LayoutInflater.from(mActivity);
        String[] mData;

        public CustomAdapter(String[] mArrayData) {
            mData = mArrayData;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is not reused.
            view = inflter.inflate(R.layout.custom_spinner_items, null);
            TextView names = (TextView) view.findViewById(R.id.textView);
            names.setText(mData[i]);

            // the first entry is a disabled hint
            if (i == 0) {
                names.setEnabled(false);
                names.setTextColor(Color.GRAY);
            } else {
                names.setEnabled(true);
                names.setTextColor(Color.BLACK);
            }
            return view;
        }

        /**
         * Returning false for row 0 keeps the hint from being picked in the drop-down.
         */
        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }
    }

    /**
     * Lists the cached profile's interests, which is the same list the dialog's Send button joins.
     */
    public class RecyclerViewAdapterInterest extends RecyclerView.Adapter<RecyclerViewAdapterInterest.InterestViewHolder> {
        @Override
        public InterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = mActivity.getLayoutInflater().inflate(R.layout.row_interest_list, parent, false);
            return new InterestViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(InterestViewHolder holder, final int position) {
            holder.mTextViewInterest.setText(mActivity.mProfile.getProfile().getInterests().get(position));
            holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes by the position captured at bind time. notifyDataSetChanged rebinds
                    // every row afterwards, so the captured positions match the list again.
                    mActivity.mProfile.getProfile().getInterests().remove(position);

                    // Send is turned off when the last interest is deleted, matching its initial
                    // state for an empty list.
                    if (mActivity.mProfile.getProfile().getInterests().size() == 0) {
                        mTextViewSend.setEnabled(false);
                        mTextViewSend.setTextColor(getResources().getColor(R.color.grey));
                    }
                    mRecyclerViewAdapterInterest.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mActivity.mProfile.getProfile().getInterests().size();
        }

        public class InterestViewHolder extends RecyclerView.ViewHolder {
            TextView mTextViewInterest;
            Button mButtonDelete;

            public InterestViewHolder(View itemView) {
                super(itemView);
                mTextViewInterest = (TextView) itemView.findViewById(R.id.row_interest_list_email);
                mButtonDelete = (Button) itemView.findViewById(R.id.row_interest_list_delete);
            }
        }
    }
}
