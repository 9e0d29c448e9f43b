/*
 * Collects a user's profile (photo, name, sex, orientation, birthdate, city, country and, for Cuba
 * or the U.S., a province or state) and posts it to a server through a Retrofit service. onCreate
 * builds the service, fills the spinners from string resources, builds lists that map English
 * place names to codes, and wires listeners that store each choice in a string field, where an
 * empty string means nothing is chosen. Tapping the photo starts the camera; its result goes to
 * the cropper, then to a compression task and a Base64 task that uploads the photo on its own
 * request. The continue button runs isValid, then SaveProfile, which sends the other fields as
 * JSON and, on an "ok" code, opens MainActivity in a fresh task.
 */
package com.braratro.chatapplication;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.braratro.chatapplication.VO.CountryDetails;
import com.braratro.chatapplication.VO.ProvinceDetail;
import com.braratro.chatapplication.VO.StateDetail;
import com.braratro.chatapplication.VO.VoSaveProfile;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.ImageLoadingUtils;
import com.braratro.chatapplication.utilities.Utility;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The choice fields are filled by spinner and picker listeners and read later by isValid and
 * SaveProfile, so the listeners must store values in the exact form those two methods compare
 * against.
 */
public class ActivityProfile extends AppCompatActivity {

    public static final int RequestPermissionCode = 1;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the camera intent; onActivityResult answers it by starting the cropper,
     * whose own request code then carries the cropped image back.
     */
    private static final int REQUEST_CAMERA = 151;
    private static final int SELECT_FILE = 102;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Read from the launching intent and passed on to MainActivity unchanged after a successful
     * save.
     */
    boolean isFirstTime;
    /**
     * Name and code arrays are parallel: index i of a name array pairs with index i of its code
     * array, so each pair of resources must have the same order, and a code array shorter than its
     * name array throws ArrayIndexOutOfBoundsException in onCreate.
     */
    String[] mArrayProvince;
    String[] mArrayState;
    String[] mArrayCountry;
    String[] mArrayProvinceCode;
    String[] mArrayStateCode;
    String[] mArrayCountryCode;
    int[] mArrayCountryFlag;
    String[] mArrayCountrySpanish;
    /**
     * Lookup lists built in onCreate; the state/province and country listeners scan them to turn a
     * displayed English name into the code sent to the server.
     */
    public ArrayList<StateDetail> mStateDetails;
    public ArrayList<ProvinceDetail> mProvinceDetails;
    public ArrayList<CountryDetails> mCountryDetails;
    DatePickerDialog.OnDateSetListener mDatePickerBirthdate;
    RelativeLayout mRelativeLayoutMainBg;
    CircularImageView mCircleImageView;
    Button mButtonContinue;
    /**
     * mStringCountry briefly holds the displayed country name, then the matching code such as "CU"
     * or "US"; mStringStateProvince holds a province or state code for those two countries.
     */
    String mStringSex, mStringSexualOrientation, mStringCountry, mStringStateProvince;

    /**
     * Created on the first photo tap and reused afterwards, so every capture writes to the same
     * target URI.
     */
    Uri outputFileUri = null;

    TextInputEditText mEditTextFirstName, mEditTextBirthdate, mEditTextCity;
    AppCompatSpinner mSpinnerSex, mSpinnerSexualOrientation, mSpinnerCountry, mSpinnerStateProvince;
    Calendar myCalendarBirthdate, myCalendarYear;
    /**
     * Set in onCreate; the birthdate picker offers years from this value minus 80 to this value
     * minus 17.
     */
    int intCurrentYear;
    /**
     * Background number from the launching intent, default 1; values 1 to 8 pick a background
     * drawable, any other leaves the layout's own background. It is also forwarded to
     * MainActivity.
     */
    int randomNum;
    Utility mUtility;
    /**
     * Holds the cropped image, then the compressed image once that file is decoded again;
     * getBase64 encodes whatever this holds when it runs.
     */
    Bitmap myBitmap = null;
    /**
     * The captured path is the cropped image's file, which compression overwrites in place;
     * encodedImage is the Base64 text sent as the photo attachment.
     */
    String mStringCapturedImagePath, encodedImage;
    /**
     * Stays true until a cropped image with a resolvable file path arrives; while it is true
     * isValid refuses the form.
     */
    boolean isSelectImage;
    ImageLoadingUtils utils;
    API mServiceAPI;
    Retrofit mRetrofit;
    /**
     * Formats the current birthdate as the preselected value of the popup date picker.
     */
    SimpleDateFormat mSimpleDateFormatFetch;
    String[] mStringArraySex, mStringArraySexualOrientation, mStringArrayCountry, mStringArrayProvince, mStringArrayState, mStringArrayStateProvince;
    /**
     * Passed to the cropper so the selection area matches the round profile image.
     */
    public CropImageView.CropShape cropShape = CropImageView.CropShape.OVAL;

    /**
     * Both calendars start at the current moment; onCreate moves the birthdate calendar back 18
     * years before any picker opens.
     */
    public ActivityProfile() {
        myCalendarBirthdate = Calendar.getInstance();
        myCalendarYear = Calendar.getInstance();
        intCurrentYear = 0;
        randomNum = 1;
        mStringCapturedImagePath = "";
        mStringSex = "";
        mStringSexualOrientation = "";
        mStringCountry = "";
        mStringStateProvince = "";
        isSelectImage = true;
        mSimpleDateFormatFetch = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Both extras fall back to defaults, so the screen also works when launched without them.
        randomNum = getIntent().getIntExtra("int_random", 1);
        isFirstTime = getIntent().getBooleanExtra("isFirstTime", false);

        intCurrentYear = myCalendarYear.get(Calendar.YEAR);
        // Only the year is moved, so the picker opens on today's day and month 18 years back.
        myCalendarBirthdate.set(Calendar.YEAR, (intCurrentYear - 18));

        utils = new ImageLoadingUtils(ActivityProfile.this);
        mUtility = new Utility(ActivityProfile.this);
        mUtility.hideKeyboard();
        //Retrofit
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Every request on this screen goes through this service, whose HTTP client comes from
        // Utility.
        mServiceAPI = mRetrofit.create(API.class);

        // The first entry of each array is shown by CustomAdapter as a grey, unselectable hint, so
        // the listeners treat position 0 as "no choice".
        mStringArraySex = getResources().getStringArray(R.array.sex_array);
        mStringArraySexualOrientation = getResources().getStringArray(R.array.sexual_orientation);

        mStringArrayCountry = getResources().getStringArray(R.array.country_array);
        mStringArrayProvince = getResources().getStringArray(R.array.province_array);
        mStringArrayState = getResources().getStringArray(R.array.state_array);
        mStringArrayStateProvince = getResources().getStringArray(R.array.state_province);

        mEditTextFirstName = (TextInputEditText) findViewById(R.id.activity_profile_edittext_firstname);
        mEditTextBirthdate = (TextInputEditText) findViewById(R.id.activity_profile_edittext_birthdate);
        mEditTextCity = (TextInputEditText) findViewById(R.id.activity_profile_edittext_city);
        mRelativeLayoutMainBg = (RelativeLayout) findViewById(R.id.activity_profile_relativelayoit_background);
        mCircleImageView = (CircularImageView) findViewById(R.id.activity_profile_imageview_profile);
        mButtonContinue = (Button) findViewById(R.id.activity_profile_button_continue);

        mSpinnerSex = (AppCompatSpinner) findViewById(R.id.activity_profile_spinner_sex);
        mSpinnerSexualOrientation = (AppCompatSpinner) findViewById(R.id.activity_profile_spinner_sexual_orientation);
        mSpinnerCountry = (AppCompatSpinner) findViewById(R.id.activity_profile_spinner_country);
        mSpinnerStateProvince = (AppCompatSpinner) findViewById(R.id.activity_profile_spinner_state_province);

        mEditTextBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                new DatePickerDialog(ActivityProfile.this, mDatePickerBirthdate, myCalendarBirthdate
                        .get(Calendar.YEAR), myCalendarBirthdate.get(Calendar.MONTH),
                        myCalendarBirthdate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });



        // Copies the chosen day into the birthdate calendar and lets selectDate decide whether the
        // field is filled.
        mDatePickerBirthdate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarBirthdate.set(Calendar.YEAR, year);
                myCalendarBirthdate.set(Calendar.MONTH, monthOfYear);
                myCalendarBirthdate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectDate();
            }

        };

        //set background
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


        // Opens a wheel picker limited to ages of roughly 17 to 80; with a current year of Y the
        // wheel runs from Y-80 to Y-17, and it starts on the calendar's present value, so
        // reopening shows the last pick.
        mEditTextBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtility.hideKeyboard();
                DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(ActivityProfile.this, new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                        myCalendarBirthdate.set(Calendar.YEAR, year);
                        // The picker reports months from 1 while Calendar.MONTH counts from 0; a
                        // March pick arrives as 3 and is stored as 2.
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
                // The listener above writes into myCalendarBirthdate, which stays the single
                // source for both the field text and the next preselection.
                pickerPopWin.showPopWin(ActivityProfile.this);



            }
        });


        //State Province and State
        mStateDetails = new ArrayList<>();
        // Builds StateDetail entries pairing each English state name with its code by index.
        mArrayState = getResources().getStringArray(R.array.state_array);
        mArrayStateCode = getResources().getStringArray(R.array.states_code);
        for (int s = 0; s < mArrayState.length; s++) {
            StateDetail mStateDetail = new StateDetail();
            mStateDetail.setState_english(mArrayState[s]);
            mStateDetail.setState_code(mArrayStateCode[s]);
            mStateDetails.add(mStateDetail);
        }


        mProvinceDetails = new ArrayList<>();
        // Same pairing for provinces, used when the country code is "CU".
        mArrayProvince = getResources().getStringArray(R.array.province_array);
        mArrayProvinceCode = getResources().getStringArray(R.array.province_code);
        for (int p = 0; p < mArrayProvince.length; p++) {
            ProvinceDetail mProvinceDetail = new ProvinceDetail();
            mProvinceDetail.setProvince_english(mArrayProvince[p]);
            mProvinceDetail.setProvince_code(mArrayProvinceCode[p]);
            mProvinceDetails.add(mProvinceDetail);
        }

        mArrayCountry = getResources().getStringArray(R.array.country_array);
        // Country entries pair English name, code and Spanish name by index; the country listener
        // matches only on the English name.
        mArrayCountryFlag = getResources().getIntArray(R.array.country_flag);
         mArrayCountryCode = getResources().getStringArray(R.array.country_code_array);
        mArrayCountrySpanish = getResources().getStringArray(R.array.country_array_spanish);
        mCountryDetails = new ArrayList<>();
        for (int c = 0; c < mArrayCountry.length; c++) {

            CountryDetails mCountryDetailsObject = new CountryDetails();
            mCountryDetailsObject.setCountry_name_english(mArrayCountry[c]);
            mCountryDetailsObject.setCountry_code(mArrayCountryCode[c]);
            mCountryDetailsObject.setCountry_name_spanish(mArrayCountrySpanish[c]);
            mCountryDetails.add(mCountryDetailsObject);

        }

        mSpinnerSex.setAdapter(new CustomAdapter(mStringArraySex));
        mSpinnerSexualOrientation.setAdapter(new CustomAdapter(mStringArraySexualOrientation));
        mSpinnerCountry.setAdapter(new CustomAdapter(mStringArrayCountry));
        // The state/province spinner stays hidden and disabled, with the generic placeholder list,
        // until the country listener sees Cuba or U.S.A.
        mSpinnerStateProvince.setEnabled(false);
        mSpinnerStateProvince.setVisibility(View.GONE);
        mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayStateProvince));

        mSpinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                // Position 0 is the hint row; spinners report an initial selection when laid out,
                // and this guard keeps the hint text from being stored.
                if (position != 0) {
                    // The selected row view is cast straight to TextView, so the row layout's root
                    // must be the TextView that CustomAdapter fills.
                    mStringSex = ((TextView) view).getText().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing to an empty string makes isValid report the field as missing.
                mStringSex = "";
            }
        });

        mSpinnerSexualOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0) {
                    mStringSexualOrientation = ((TextView) view).getText().toString().trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringSexualOrientation = "";
            }
        });

        mSpinnerStateProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUtility.hideKeyboard();
                if (position != 0) {
                    mStringStateProvince = ((TextView) view).getText().toString().trim();


                    // mStringCountry already holds a code here, so it is compared with "CU"; the
                    // displayed province name is swapped for its code, and if no English name
                    // matches, the displayed text is kept as is.
                    if (mStringCountry.equalsIgnoreCase("CU")) {
                        for (int p = 0; p < mProvinceDetails.size(); p++) {
                            if (mStringStateProvince.equalsIgnoreCase(mProvinceDetails.get(p).getProvince_english())) {
                                mStringStateProvince = mProvinceDetails.get(p).getProvince_code();
                                break;
                            }
                        }

                    } else if (mStringCountry.equalsIgnoreCase("US")) {
                        for (int s = 0; s < mStateDetails.size(); s++) {
                            if (mStringStateProvince.equalsIgnoreCase(mStateDetails.get(s).getState_english())) {
                                mStringStateProvince = mStateDetails.get(s).getState_code();
                                break;
                            }
                        }

                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty value makes isValid ask for a province or state when the country
                // requires one.
                mStringStateProvince = "";
            }
        });


        mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    // Stored first as the displayed name, then replaced by the country code found
                    // below; a label with no English match stays as the displayed text.
                    mStringCountry = ((TextView) view).getText().toString().trim();
                    // A new country's list starts at its hint, so no earlier choice is kept.
                    mStringStateProvince = "";

                    for (int c = 0; c < mCountryDetails.size(); c++) {

                        if (mStringCountry.equalsIgnoreCase(mCountryDetails.get(c).getCountry_name_english())) {
                            mStringCountry = mCountryDetails.get(c).getCountry_code();
                            break;
                        }

                    }

                    // This test reads the displayed label again rather than the code, so the
                    // resource labels must read "Cuba" or "U.S.A", ignoring case, for the second
                    // spinner to appear.
                    if (((TextView) view).getText().toString().trim().equalsIgnoreCase("Cuba")) {
                        mSpinnerStateProvince.setVisibility(View.VISIBLE);
                        mSpinnerStateProvince.setEnabled(true);
                        // Setting a new adapter moves the selection to row 0, the hint, which the
                        // state/province listener ignores, so mStringStateProvince stays empty
                        // until a real pick.
                        mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayProvince));
                    } else if (((TextView) view).getText().toString().trim().equalsIgnoreCase("U.S.A")) {
                        mSpinnerStateProvince.setVisibility(View.VISIBLE);
                        mSpinnerStateProvince.setEnabled(true);
                        mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayState));
                    } else {
                        mSpinnerStateProvince.setVisibility(View.GONE);
                        mSpinnerStateProvince.setEnabled(false);
                        mSpinnerStateProvince.setAdapter(new CustomAdapter(mStringArrayStateProvince));
                    }
                } else {
                    // Picking the hint hides the state/province spinner without changing the
                    // stored country.
                    mSpinnerStateProvince.setVisibility(View.GONE);
                    mSpinnerStateProvince.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStringCountry = "";
            }
        });

        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                // Validation runs before the connectivity check, so a form with errors shows its
                // message even when offline.
                if (isValid()) {
                    if (mUtility.haveInternet()) {
                        SaveProfile();
                    } else {
                        mUtility.errorDialog(getResources().getString(R.string.no_internet));
                    }
                }
            }
        });

        mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // EXTRA_OUTPUT makes the camera write the full photo to outputFileUri, which
                    // onActivityResult then hands to the cropper; any exception while starting the
                    // camera only shows a toast.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (outputFileUri == null) {
                        outputFileUri = CropImage.getCaptureImageOutputUri(ActivityProfile.this);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    Toast.makeText(ActivityProfile.this, "Error...!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fills the field as dd/MM/yyyy only when the chosen moment is before now; a future date shows
     * a toast and keeps the old text.
     */
    private void selectDate() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        Calendar mCalendar = Calendar.getInstance();
        if (myCalendarBirthdate.getTime().before(mCalendar.getTime())) {
            mEditTextBirthdate.setText(sdf.format(myCalendarBirthdate.getTime()));
        } else {
            Toast.makeText(ActivityProfile.this, "Birthdate Should be from Past Date.", Toast.LENGTH_SHORT).show();
        }

        // A pick of today passes the first test, because the calendar keeps the time of day from
        // when it was created, which is earlier than now; this day-level comparison then clears
        // the field, so today is refused as well.
        if (sdf.format(myCalendarBirthdate.getTime()).equals(sdf.format(mCalendar.getTime()))) {
            mEditTextBirthdate.setText("");
            Toast.makeText(ActivityProfile.this, "Birthdate Should be from Past Date.", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);


        // Two steps run here: a camera result starts the cropper, and the cropper's result carries
        // the final image back under its own request code.
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                        Uri resultUri = result.getUri();
                        // The cropped image is shown at once, before any compression finishes.
                        myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        mCircleImageView.setImageBitmap(myBitmap);
                        mStringCapturedImagePath = getRealPathFromURI(resultUri);

                        // With a file path, the file is compressed and the form counts as having a
                        // photo; with an empty path, the uncompressed bitmap is encoded and
                        // uploaded but isSelectImage stays true.
                        if (!mStringCapturedImagePath.equalsIgnoreCase("")) {
                            new ImageCompressionAsyncTask().execute(getRealPathFromURI(resultUri));
                            isSelectImage = false;
                        } else {
                            new getBase64().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Cropping starts only when the capture URI exists, which the photo tap
                    // guarantees before launching the camera.
                    if (outputFileUri != null) {
                        CropImage.activity(outputFileUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setCropShape(cropShape)
                                .start(ActivityProfile.this);
                    }
                }
                break;
             default:
                break;
        }
    }

    /**
     * Encodes at JPEG quality 100 with NO_WRAP, so the Base64 text has no line breaks when sent as
     * a form value.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }

    /**
     * With no cursor, the URI's own path is returned, which covers file URIs; otherwise the DATA
     * column of the first row is read and the cursor closed.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String mStringRealPathFromURI = cursor.getString(idx);
            cursor.close();
            return mStringRealPathFromURI;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast, so the user fixes one
     * field per tap. Cuba and the U.S. also need a province or state; any other country passes
     * once the earlier checks pass.
     */
    public boolean isValid() {
        boolean isValidData = false;
        if (isSelectImage) {
            Toast.makeText(ActivityProfile.this, getResources().getString(R.string.string_validation_image), Toast.LENGTH_SHORT).show();
        } else if (mEditTextFirstName.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(ActivityProfile.this, "Please enter name.", Toast.LENGTH_SHORT).show();
        } else if (mStringSex.equalsIgnoreCase("")) {
            Toast.makeText(ActivityProfile.this, "Please select sex.", Toast.LENGTH_SHORT).show();
        } else if (mStringSexualOrientation.equalsIgnoreCase("")) {
            Toast.makeText(ActivityProfile.this, "Please select sexual orientation.", Toast.LENGTH_SHORT).show();
        } else if (mEditTextBirthdate.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(ActivityProfile.this, "Please enter birthdate.", Toast.LENGTH_SHORT).show();
        } else if (mStringCountry.equalsIgnoreCase("")) {
            Toast.makeText(ActivityProfile.this, "Please select country.", Toast.LENGTH_SHORT).show();

        } else {

            // mStringCountry holds the country code once a country is picked
            if (!mStringCountry.equalsIgnoreCase("")) {
                if (mStringCountry.equalsIgnoreCase("CU")) {
                    if (mStringStateProvince != null && !mStringStateProvince.equalsIgnoreCase("")) {
                        isValidData = true;
                    } else {
                        Toast.makeText(ActivityProfile.this, "Please select province.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else if (mStringCountry.equalsIgnoreCase("US")) {
                    if (mStringStateProvince != null && !mStringStateProvince.equalsIgnoreCase("")) {
                        isValidData = true;
                    } else {
                        Toast.makeText(ActivityProfile.this, "Please select state.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    isValidData = true;
                }
            }

        }
        return isValidData;
    }


    /**
     * Progress is shown before the request and hidden in both callbacks. Fields go into a JSON
     * object with Spanish keys; the province goes under PROVINCIA for "CU" and under USSTATE for
     * "US", and other countries send neither key.
     */
    public void SaveProfile() {
        mUtility.ShowProgress();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("NOMBRE", mEditTextFirstName.getText().toString().trim());
            // English and Spanish labels both map to "M" or "F"; any other label leaves SEXO out
            // of the JSON.
            if (mStringSex.equalsIgnoreCase("Male") || mStringSex.equalsIgnoreCase("Masculino")) {
                mJsonObject.put("SEXO", "M");
            } else if (mStringSex.equalsIgnoreCase("Female") || mStringSex.equalsIgnoreCase("Femenino")) {
                mJsonObject.put("SEXO", "F");
            }

            mJsonObject.put("ORIENTACION", mStringSexualOrientation);
            // The birthdate is sent as the field's dd/MM/yyyy text, not in the yyyy-MM-dd form
            // used for the picker.
            mJsonObject.put("CUMPLEANOS", mEditTextBirthdate.getText().toString().trim());
            mJsonObject.put("CIUDAD", mEditTextCity.getText().toString().trim());
            mJsonObject.put("PAIS", mStringCountry);
            if (mStringCountry.equalsIgnoreCase("CU")) {
                mJsonObject.put("PROVINCIA", mStringStateProvince);
            } else if (mStringCountry.equalsIgnoreCase("US")) {
                mJsonObject.put("USSTATE", mStringStateProvince);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        // The whole profile travels as one text value: the prefix "perfil bulk " followed by the
        // JSON, alongside the stored access token.
        mHashMap.put("subject", "perfil bulk " + mJsonObject.toString());

        Call<VoSaveProfile> saveProfile = mServiceAPI.saveProfile(mHashMap);

        saveProfile.enqueue(new retrofit2.Callback<VoSaveProfile>() {
            @Override
            public void onResponse(Call<VoSaveProfile> call, Response<VoSaveProfile> response) {
                mUtility.HideProgress();
                VoSaveProfile mSaveProfile = response.body();
                // A missing body or a code other than "ok" only hides the progress and leaves the
                // user on this screen.
                if (mSaveProfile != null) {
                    if (mSaveProfile.getCode().equalsIgnoreCase("ok")) {
                        Intent intent = new Intent(ActivityProfile.this, MainActivity.class);
                        // Only the English labels set isLoginMale; any other label leaves that
                        // extra absent.
                        if (mStringSex.equalsIgnoreCase("Male")) {
                            intent.putExtra("isLoginMale", true);
                        } else if (mStringSex.equalsIgnoreCase("Female")) {
                            intent.putExtra("isLoginMale", false);
                        }
                        intent.putExtra("int_random", randomNum);
                        intent.putExtra("isFirstTime", isFirstTime);
                        intent.putExtra("isFromNotification", false);
                        // CLEAR_TASK with NEW_TASK makes MainActivity the root of a fresh task, so
                        // Back cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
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
     * Sends the Base64 photo on its own request, labelled "perfil FOTO", as soon as image
     * processing finishes, independent of the continue button; the response is only checked, with
     * no action taken.
     */
    public void SaveProfilePhoto() {
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "perfil FOTO");
        mHashMap.put("attachment", encodedImage);

        Call<VoSaveProfile> saveProfilePhoto = mServiceAPI.saveProfilePhoto(mHashMap);

        saveProfilePhoto.enqueue(new retrofit2.Callback<VoSaveProfile>() {
            @Override
            public void onResponse(Call<VoSaveProfile> call, Response<VoSaveProfile> response) {
                VoSaveProfile mSaveProfile = response.body();
                if (mSaveProfile != null) {
                    if (mSaveProfile.getCode().equalsIgnoreCase("ok")) {

                    }
                }
            }

            @Override
            public void onFailure(Call<VoSaveProfile> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause report to static hooks on the application class so it can track whether
        // an activity is in the foreground.
        PiropazoApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PiropazoApplication.activityPaused();
    }


    /**
     * Encodes myBitmap off the main thread; onPostExecute runs on the main thread and uploads the
     * result if a connection is available.
     */
    public class getBase64 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads whatever myBitmap holds when the task runs, which is the compressed image when
            // called from the compression task.
            encodedImage = encodeImage(myBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mUtility.haveInternet()) {
                SaveProfilePhoto();
            } else {
                mUtility.errorDialog(getResources().getString(R.string.no_internet));
            }
        }
    }


    /**
     * Compresses the cropped file in the background, then reloads it and starts getBase64, so the
     * upload always follows compression.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            mStringCapturedImagePath = compressImage(params[0]);
            return mStringCapturedImagePath;
        }

        /**
         * Fits the image inside 612 by 816 while keeping its shape, draws it into a new bitmap,
         * applies the EXIF rotation, and writes it as JPEG quality 80 over the original file,
         * returning that same path.
         */
        public String compressImage(String filePath) {

            Bitmap bmp = null, scaledBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int actualHeight = 0, actualWidth = 0;
            try {
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // returns no bitmap.
                options.inJustDecodeBounds = true;
                bmp = BitmapFactory.decodeFile(filePath, options);
                actualHeight = options.outHeight;
                actualWidth = options.outWidth;
                float maxHeight = 816;
                float maxWidth = 612;
                float imgRatio = (float) actualWidth / actualHeight;
                float maxRatio = maxWidth / maxHeight;
                // Example: 4000 by 3000 gives a ratio of 1.33, above the 0.75 limit, so width
                // becomes 612 and height 3000 times 612/4000, which is 459; a 3000 by 4000 image
                // matches 0.75 exactly and becomes 612 by 816.
                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    if (imgRatio < maxRatio) {
                        imgRatio = maxHeight / actualHeight;
                        actualWidth = (int) (imgRatio * actualWidth);
                        actualHeight = (int) maxHeight;
                    } else if (imgRatio > maxRatio) {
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

            // ImageLoadingUtils picks the subsampling factor from the original bounds and the
            // target size, so the full decode below loads a smaller bitmap.
            options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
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

            // After the full decode, outWidth and outHeight describe the subsampled bitmap; if it
            // came out 1000 by 750 for a 612 by 459 target, both ratios are 0.612.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling about the target's center, with the bitmap drawn centered on that point,
            // makes the scaled image cover the target exactly.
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
                // Only the three rotation tags change the matrix; a 90 or 270 turn swaps the
                // output's width and height.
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
                // createBitmap with the matrix returns a rotated copy, and filtering smooths the
                // result.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String mStringPath = mStringCapturedImagePath;
            FileOutputStream out = null;

            try {
                // Writes over the file at the captured path, which is the cropped image's own
                // file.
                out = new FileOutputStream(mStringPath);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mStringPath;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Decodes the compressed file back into myBitmap before encoding, so the upload
            // carries the smaller image.
            if (s != null) {
                myBitmap = BitmapFactory.decodeFile(s);
                new getBase64().execute();
            }
        }
    }

    /**
     * Shows a string array as spinner rows; row 0 is drawn grey and cannot be chosen, serving as
     * the hint.
     */
    public class CustomAdapter extends BaseAdapter {
        LayoutInflater inflter = LayoutInflater.from(ActivityProfile.this);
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
            // A new row is inflated on each call instead of reusing the passed view, and
            // BaseAdapter also uses this method for dropdown rows, so both look the same.
            view = inflter.inflate(R.layout.custom_spinner_items, null);
            TextView names = (TextView) view.findViewById(R.id.textView);
            names.setText(mData[i]);
            if (i == 0) {
                names.setEnabled(false);
                names.setTextColor(Color.GRAY);
            } else {
                names.setEnabled(true);
                names.setTextColor(Color.BLACK);
            }


            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == 0) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return false;
            }
            return true;
        }
    }
}
