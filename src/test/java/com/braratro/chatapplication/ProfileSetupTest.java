/*
 * Tests the first-time profile setup screen, ActivityProfile opened with isFirstTime, in
 * Robolectric with native graphics and on-device spinner behaviour. Each test opens the screen for
 * a new user on the test server and fills it the way a person would: a photo through camera and
 * crop, a typed name and city, spinner picks by label, and a birthdate from the date pop-up.
 * Continue checks the fields in a fixed order and names the first missing one in a toast. Once all
 * checks pass, the profile is saved and MainActivity opens. The saved profile is read back from
 * the server with the piropazo profile command.
 */
package com.braratro.chatapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSetupTest {

    /**
     * Session token of the test's user; stored() uses it to read the saved profile.
     */
    private String mToken;
    /**
     * Screen under test, built by open; every helper acts on it.
     */
    private ActivityProfile mProfile;

    // A spinner then reports a choice as on a device: after layout, with the chosen row's view.
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // System properties outlive a test, so the flag is cleared to give other tests shadow
        // spinners again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void open(String email) throws Exception {
        ServerSupport.start();
        mToken = ServerSupport.session(email);
        // Built with isFirstTime set to true, the case every test here checks.
        mProfile = Robolectric.buildActivity(ActivityProfile.class, new Intent().putExtra("isFirstTime", true)).setup().get();
    }

    private JsonObject stored() throws Exception {
        // The server's current copy of the profile, read fresh on each call.
        return ServerSupport.run(mToken, "piropazo profile").getAsJsonObject("profile");
    }

    // Tap on the picture; the camera hands back a 700x650 JPEG; the crop screen crops it and returns under 203.
    private void takePhoto() throws Exception {
        mProfile.findViewById(R.id.activity_profile_imageview_profile).performClick();
        Intent camera = shadowOf(mProfile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen must ask the camera to write to the crop library's capture Uri, which the
        // test then fills.
        assertEquals(CropImage.getCaptureImageOutputUri(mProfile), output);
        Bitmap picture = Bitmap.createBitmap(700, 650, Bitmap.Config.ARGB_8888);
        // Solid red, so the served image can be recognised by its colour.
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mProfile).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropping = shadowOf(mProfile).getNextStartedActivityForResult();
        assertEquals(203, cropping.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        crop.findViewById(android.R.id.button1).performClick();
        // The crop screen's own result code and intent go back to the profile screen, as if the
        // crop had run on a device.
        shadowOf(mProfile).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ServerSupport.waitUntil(() -> {
            // Until the upload lands, picture is not 1 or the read fails; both count as not yet.
            try {
                return stored().get("picture").getAsString().equals("1");
            } catch (Exception e) {
                return false;
            }
        });
    }

    private void type(int id, String text) {
        ((EditText) mProfile.findViewById(id)).setText(text);
    }

    private void pick(int spinnerId, int arrayId, String label) {
        // The position is the label's index in the same string array the spinner lists; a label
        // missing from the array gives -1.
        int position = Arrays.asList(mProfile.getResources().getStringArray(arrayId)).indexOf(label);
        ((AppCompatSpinner) mProfile.findViewById(spinnerId)).setSelection(position);
        // Idling the main looper lets the real spinner deliver the selection to the screen's
        // listener before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps the birthdate field; gives the pop-up's day, month and year pickers.
    private NumberPicker[] openDatePopup() {
        mProfile.findViewById(R.id.activity_profile_edittext_birthdate).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // From the positive button, two parents up, child 1 holds the three pickers in day, month,
        // year order.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.button1).getParent().getParent()).getChildAt(1);
        return new NumberPicker[]{(NumberPicker) pickers.getChildAt(0), (NumberPicker) pickers.getChildAt(1), (NumberPicker) pickers.getChildAt(2)};
    }

    private void confirmDate() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private String cont() {
        mProfile.findViewById(R.id.activity_profile_button_continue).performClick();
        // Returns the latest toast, which may be left over from an earlier call if this tap showed
        // none.
        return ShadowToast.getTextOfLatestToast();
    }

    private String birthdate() {
        return ((EditText) mProfile.findViewById(R.id.activity_profile_edittext_birthdate)).getText().toString();
    }

    @Test
    public void photoIsCroppedShownCompressedAndServed() throws Exception {
        open("setup-photo@example.com");
        ImageView round = (ImageView) mProfile.findViewById(R.id.activity_profile_imageview_profile);
        Drawable placeholder = round.getDrawable();
        takePhoto();
        // Robolectric's MediaStore hands the screen a blank bitmap, so only the swap is seen here.
        assertNotSame(placeholder, round.getDrawable());
        String url = stored().get("pictureHTTP").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // The served image is 612 by 612 although the camera gave 700x650, so the upload is
            // cropped and scaled.
            assertEquals(612, served.getWidth());
            assertEquals(612, served.getHeight());
            // Pixel (300,300) near the centre stays red: red above 200 and green below 50 allow
            // for JPEG loss.
            assertTrue(Color.red(served.getPixel(300, 300)) > 200 && Color.green(served.getPixel(300, 300)) < 50);
        }
    }

    @Test
    public void birthdateComesFromThePopupAndMustBePast() throws Exception {
        open("setup-birthdate@example.com");
        NumberPicker[] dayMonthYear = openDatePopup();
        dayMonthYear[0].setValue(14);
        dayMonthYear[1].setValue(2);
        // A year 40 above the picker's lowest, so the pick is valid whatever today's date.
        dayMonthYear[2].setValue(dayMonthYear[2].getMinValue() + 40);
        confirmDate();
        // Day and month show with two digits, as in 14/02 followed by the year.
        String picked = "14/02/" + (dayMonthYear[2].getMinValue() + 40);
        assertEquals(picked, birthdate());

        // The pop-up offers no year after 17 years back; the screen's other date listener reaches the same check.
        Calendar date = Calendar.getInstance();
        // Tomorrow is rejected with the past-date toast, and the field keeps the earlier pick.
        date.add(Calendar.DAY_OF_MONTH, 1);
        ShadowToast.reset();
        mProfile.mDatePickerBirthdate.onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        assertEquals("Birthdate Should be from Past Date.", ShadowToast.getTextOfLatestToast());
        assertEquals(picked, birthdate());
        // Today is also rejected, but this time the field is cleared.
        date.add(Calendar.DAY_OF_MONTH, -1);
        ShadowToast.reset();
        mProfile.mDatePickerBirthdate.onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        assertEquals("Birthdate Should be from Past Date.", ShadowToast.getTextOfLatestToast());
        assertEquals("", birthdate());
    }

    @Test
    public void continueSavesCubaProfileAndOpensMain() throws Exception {
        open("setup-cuba@example.com");
        takePhoto();
        type(R.id.activity_profile_edittext_firstname, "Ana");
        pick(R.id.activity_profile_spinner_sex, R.array.sex_array, "Male");
        pick(R.id.activity_profile_spinner_sexual_orientation, R.array.sexual_orientation, "Heterosexual");
        openDatePopup();
        // Confirming without changes keeps the pop-up's default, which the stored date below shows
        // is 18 years before today.
        confirmDate();
        // A state chosen under U.S.A is no Cuban province.
        pick(R.id.activity_profile_spinner_country, R.array.country_array, "U.S.A");
        pick(R.id.activity_profile_spinner_state_province, R.array.state_array, "California");
        pick(R.id.activity_profile_spinner_country, R.array.country_array, "Cuba");
        // Cuba keeps the state/province spinner visible.
        assertEquals(View.VISIBLE, mProfile.findViewById(R.id.activity_profile_spinner_state_province).getVisibility());
        // California, picked under U.S.A, does not count as a Cuban province, so Continue still
        // asks for one.
        assertEquals("Please select province.", cont());
        pick(R.id.activity_profile_spinner_state_province, R.array.province_array, "La Habana");
        cont();
        ServerSupport.waitUntil(() -> mProfile.isFinishing());
        Intent next = ServerSupport.nextScreen(mProfile);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isLoginMale follows the chosen sex: true here for Male, false for Female in the next
        // test.
        assertTrue(next.getBooleanExtra("isLoginMale", false));

        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -18);
        JsonObject profile = stored();
        assertEquals("Ana", profile.get("full_name").getAsString());
        assertEquals("M", profile.get("gender").getAsString());
        assertEquals("Heterosexual", profile.get("sexual_orientation").getAsString());
        // The default date is saved in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date.getTime()), profile.get("date_of_birth").getAsString());
        assertEquals("CU", profile.get("country").getAsString());
        // Country and province are stored as codes: CU for Cuba, LA_HABANA for La Habana.
        assertEquals("LA_HABANA", profile.get("province").getAsString());
    }

    @Test
    public void continueNamesEachMissingFieldInOrderThenSavesUsState() throws Exception {
        open("setup-order@example.com");
        // Each Continue names only the first missing field, and filling it moves the toast on to
        // the next. That fixes the check order: picture, name, sex, orientation, birthdate,
        // country, then state.
        assertEquals("Please select a profile picture.", cont());
        takePhoto();
        assertEquals("Please enter name.", cont());
        type(R.id.activity_profile_edittext_firstname, "Eva");
        assertEquals("Please select sex.", cont());
        pick(R.id.activity_profile_spinner_sex, R.array.sex_array, "Female");
        assertEquals("Please select sexual orientation.", cont());
        pick(R.id.activity_profile_spinner_sexual_orientation, R.array.sexual_orientation, "Bisexual");
        assertEquals("Please enter birthdate.", cont());
        openDatePopup();
        confirmDate();
        assertEquals("Please select country.", cont());
        pick(R.id.activity_profile_spinner_country, R.array.country_array, "Canada");
        // Canada hides the state/province spinner.
        assertEquals(View.GONE, mProfile.findViewById(R.id.activity_profile_spinner_state_province).getVisibility());
        pick(R.id.activity_profile_spinner_country, R.array.country_array, "U.S.A");
        // U.S.A shows the spinner again and requires a state.
        assertEquals("Please select state.", cont());
        pick(R.id.activity_profile_spinner_state_province, R.array.state_array, "California");
        type(R.id.activity_profile_edittext_city, "Austin");
        cont();
        ServerSupport.waitUntil(() -> mProfile.isFinishing());
        assertFalse(ServerSupport.nextScreen(mProfile).getBooleanExtra("isLoginMale", true));
        JsonObject profile = stored();
        assertEquals("F", profile.get("gender").getAsString());
        assertEquals("US", profile.get("country").getAsString());
        // A U.S. state is stored in usstate as its code, CA for California, while province stays
        // empty.
        assertEquals("CA", profile.get("usstate").getAsString());
        assertEquals("Austin", profile.get("city").getAsString());
        assertEquals("", profile.get("province").getAsString());
    }
}
