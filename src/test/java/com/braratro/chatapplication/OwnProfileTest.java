/*
 * Drives the main screen's profile tab in Robolectric against the test server that ServerSupport
 * starts, with a fresh user per test so no two tests share a profile. openProfile seeds that user
 * with server commands, builds MainActivity and waits for the tab's own reload. The tests then
 * read and change the tab's views through helpers that resolve ids from the
 * fragment_profile_detail_ prefix plus a short name. They check the fields shown after a load,
 * what a save or a dialog sends, the photo upload, crowns and flowers, the language sent back
 * after settings, and a save after the session has ended.
 */
package com.braratro.chatapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braratro.chatapplication.VO.VoProfileUpdate;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import chatservice.ChatService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    /**
     * Seed command that sets every profile field at once. loadsAndFillsEveryField shows how each
     * stored value reads on screen, for example OJOS Verdes as Green, PAIS CU as Cuba and
     * PROVINCIA LA_HABANA as La Habana.
     */
    static final String FULL = "perfil bulk {\"NOMBRE\":\"Ana Lopez\",\"SEXO\":\"F\",\"ORIENTACION\":\"Bisexual\",\"CUMPLEANOS\":\"05/03/1990\","
            + "\"CUERPO\":\"Atlético\",\"OJOS\":\"Verdes\",\"PELO\":\"Rubio\",\"PIEL\":\"Mestiza\",\"ESTADO\":\"Casado\",\"NIVEL\":\"Técnico\",\"PROFESION\":\"Nurse\","
            + "\"CIUDAD\":\"Havana\",\"PAIS\":\"CU\",\"PROVINCIA\":\"LA_HABANA\",\"INTERESES\":\"music, chess\",\"RELIGION\":\"YORUBA\"}";
    static final String P = "fragment_profile_detail_";
    /**
     * Order matters: fields() joins the texts in this order, and entries 8 to 18 are the eleven
     * spinners that saveSendsChangesAndReloadShowsThem sets by position, so the positions array
     * has to follow any change here.
     */
    static final String[] FIELDS = {"edittext_name", "edittext_profession", "edittext_city", "textview_crown_count", "textview_flower_count",
            "edittext_birthdate", "edittext_interest", "textview_language", "spinner_sex", "spinner_sexual_orientation", "spinner_contry",
            "spinner_state_province", "spinner_body", "spinner_eyes", "spinner_hair", "spinner_skin", "spinner_civil_status",
            "spinner_school_level", "spinner_religion"};

    /**
     * Screen under test. Each test sets it before calling view, text, fields, click or tabIcon,
     * which all read it.
     */
    MainActivity mMain;

    /** The device's media store: scans the camera's output file, which stays a file Uri. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Answers any call by wrapping the path given as arg in a file Uri under EXTRA_STREAM, so
         * the screen gets back a file Uri for the same path it passed.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        // Nothing else is asked of it.
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A new user (after these subjects) opens the bottom bar's profile tab; waits for the tab's own load. */
    static MainActivity openProfile(String email, String... subjects) throws Exception {
        ServerSupport.start();
        String token = ServerSupport.session(email);
        // Subjects run as the new user in the given order, before the activity exists, so its
        // first load already sees their effect.
        for (String subject : subjects) {
            ServerSupport.run(token, subject);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first wait is for the activity's own load. Only after it is the current object kept,
        // so the second wait cannot be met by that first load.
        ServerSupport.waitUntil(() -> main.mProfile != null);
        VoProfileUpdate before = main.mProfile;
        main.findViewById(R.id.activity_main_imageview_profile).performClick();
        // Compares by reference: the tab's reload must put a new VoProfileUpdate into mProfile,
        // even if its content is the same.
        ServerSupport.waitUntil(() -> main.mProfile != before);
        return main;
    }

    View view(String name) {
        // Returns null until a view with the resolved id is in the activity's hierarchy, which
        // interestsWaitForALoadedProfile waits on.
        return mMain.findViewById(mMain.getResources().getIdentifier(P + name, "id", mMain.getPackageName()));
    }

    String text(String name) {
        View view = view(name);
        // A spinner's text is taken from its selected row view, so spinners and text fields read
        // the same way; any other view must be a TextView or the cast fails.
        view = view instanceof AppCompatSpinner ? ((AppCompatSpinner) view).getSelectedView() : view;
        return ((TextView) view).getText().toString();
    }

    String fields() {
        StringBuilder shown = new StringBuilder();
        for (String name : FIELDS) {
            // The separator goes before every text but the first, so Ana Lopez followed by Nurse
            // gives Ana Lopez|Nurse.
            shown.append(shown.length() == 0 ? "" : "|").append(text(name));
        }
        return shown.toString();
    }

    void click(String name) {
        view(name).performClick();
        // With a condition that is already true, this wait serves only as a settle step between
        // interactions, as after each spinner change below.
        ServerSupport.waitUntil(() -> true);
    }

    int tabIcon() {
        // Reads the resource id Robolectric recorded when the tab's drawable was made, so a test
        // can tell which avatar is showing: female_avtar for a female profile, male_avtar after
        // saving a male one.
        return shadowOf(((ImageView) mMain.findViewById(R.id.activity_main_imageview_profile)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsAndFillsEveryField() throws Exception {
        // Besides FULL, the two piropazo commands are what the expected counts 1 and 10 and the
        // visible crown rest on.
        mMain = openProfile("own.fill@example.com", FULL, "piropazo confirm PACK_MEDIUM", "piropazo corona");
        assertEquals("@own.fill", text("textview_username"));
        assertEquals("Ana Lopez|Nurse|Havana|1|10|05/03/1990|music, chess|English|Female|Bisexual|Cuba|La Habana|Athletic|Green|Blond|Mixed"
                + "|Married|Technical|Yoruba", fields());
        assertEquals(View.VISIBLE, view("imageview_crown").getVisibility());
        assertEquals(R.drawable.female_avtar, tabIcon());
    }

    @Test
    public void saveSendsChangesAndReloadShowsThem() throws Exception {
        mMain = openProfile("own.save@example.com", FULL);
        // A second user that must show up among the similar people after the save; it only logs in
        // and runs commands and never opens a screen.
        String other = ServerSupport.login("own.save.other@example.com");
        ServerSupport.run(other, "perfil PAIS MX");
        // Crowned people come first, so the other stays among the 20 however many users earlier tests made.
        ServerSupport.run(other, "piropazo confirm 1CROWN");
        ServerSupport.run(other, "piropazo corona");
        ((TextView) view("edittext_name")).setText("Bea Ruiz");
        ((TextView) view("edittext_profession")).setText("Pilot");
        ((TextView) view("edittext_city")).setText("Miami");
        click("edittext_birthdate");
        Dialog picker = ShadowDialog.getLatestDialog();
        // The year picker is reached from the dialog's positive button: that button's parent's
        // parent holds the pickers' container at child 1, whose child 2 is the year. Setting 1985
        // turns FULL's 05/03/1990 into 05/03/1985.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.button1).getParent().getParent()).getChildAt(1);
        ((NumberPicker) pickers.getChildAt(2)).setValue(1985);
        picker.findViewById(android.R.id.button1).performClick();
        // Positions for FIELDS[8] to FIELDS[18] in order. With the lists used here they read Male,
        // Heterosexual, U.S.A, Florida, Slim, Blue, Bald, White, Single, University and Atheist,
        // as the final fields() check expects.
        int[] positions = {1, 1, 21, 10, 1, 4, 6, 1, 1, 4, 1};
        for (int i = 0; i < positions.length; i++) {
            ((AppCompatSpinner) view(FIELDS[8 + i])).setSelection(positions[i]);
            ServerSupport.waitUntil(() -> true);
        }
        click("button_save");
        // The save leads to a reload. Waiting on both the new occupation and a non-empty
        // similar-people list covers both results before the screen is read.
        ServerSupport.waitUntil(() -> "Pilot".equals(mMain.mProfile.getProfile().getOccupation()) && mMain.mSimilarPeople.getPeople().size() > 0);
        ServerSupport.waitUntil(() -> true);
        // The counts read 0|0 because this user ran no piropazo command, unlike the user in
        // loadsAndFillsEveryField.
        assertEquals("Bea Ruiz|Pilot|Miami|0|0|05/03/1985|music, chess|English|Male|Heterosexual|U.S.A|Florida|Slim|Blue|Bald|White|Single"
                + "|University|Atheist", fields());
        assertEquals(R.drawable.male_avtar, tabIcon());
        assertTrue(mMain.mSimilarPeople.getPeople().stream().anyMatch(p -> p.getUsername().equals("own.save.other")));
    }

    @Test
    public void interestsDialogAddsDeletesAndSends() throws Exception {
        mMain = openProfile("own.interest@example.com", FULL);
        click("edittext_interest");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding with an empty input opens an error dialog instead of a row, and its message must
        // be text_empty_interest.
        dialog.findViewById(R.id.interest_input_popup_addemail).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.text_empty_interest), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();
        ((TextView) dialog.findViewById(R.id.interest_input_popup_email_input)).setText("surf");
        dialog.findViewById(R.id.interest_input_popup_addemail).performClick();
        ServerSupport.waitUntil(() -> true);
        RecyclerView list = dialog.findViewById(R.id.interest_input_popup_recyclerview);
        // Three rows: FULL's music, chess split at the comma, plus surf.
        assertEquals(3, list.getChildCount());
        // Deleting row 0 removes music, so sending writes chess, surf back into the field.
        list.getChildAt(0).findViewById(R.id.row_interest_list_delete).performClick();
        dialog.findViewById(R.id.interest_input_popup_send).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("chess, surf", text("edittext_interest"));
    }

    @Test
    public void interestsWaitForALoadedProfile() throws Exception {
        ServerSupport.start();
        ServerSupport.session("own.unloaded@example.com");
        // The server is unreachable once the session exists, so the profile never loads.
        ServerSupport.unreachable();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.activity_main_imageview_profile).performClick();
        // Waits only for the fragment's views, not for a profile, which never arrives here.
        ServerSupport.waitUntil(() -> view("edittext_interest") != null);
        click("edittext_interest");
        // No shown dialog has the interest send button, so the interests dialog never opened.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.interest_input_popup_send) != null));
    }

    @Test
    public void backToTheSavedCountryListsItsProvincesAgainAndSendsNoOtherState() throws Exception {
        mMain = openProfile("own.country@example.com", FULL);
        ((AppCompatSpinner) view("spinner_contry")).setSelection(21);
        ServerSupport.waitUntil(() -> true);
        ((AppCompatSpinner) view("spinner_state_province")).setSelection(10);
        ServerSupport.waitUntil(() -> true);
        ((AppCompatSpinner) view("spinner_contry")).setSelection(8);
        ServerSupport.waitUntil(() -> true);
        // Back on Cuba, the province spinner is listed anew and rests on its Province placeholder.
        assertEquals("Cuba|Province", text("spinner_contry") + "|" + text("spinner_state_province"));
        VoProfileUpdate before = mMain.mProfile;
        click("button_save");
        ServerSupport.waitUntil(() -> mMain.mProfile != before);
        // The saved province is empty: neither the U.S. state picked in between nor FULL's
        // LA_HABANA is sent.
        assertEquals("", mMain.mProfile.getProfile().getProvince());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPhotoIsUploadedAndShown() throws Exception {
        // Registers DeviceMediaStore under the media store authority so the capture step gets a
        // file Uri back.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        mMain = openProfile("own.photo@example.com", FULL);
        String[] shown = new String[1];
        // Records the URI only if the image view now draws exactly the bitmap the loader handed
        // over, so shown stays null until the photo is really on screen.
        mMain.animateFirstListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                shown[0] = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == loadedImage ? imageUri : null;
            }
        };
        click("imageview_profile_pic");
        Intent camera = shadowOf(mMain).getNextStartedActivity();
        // Other activities may start first, so starts are skipped until the camera capture intent
        // comes up.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(mMain).getNextStartedActivity();
        }
        // Writes an 80x60 JPEG where the crop library expects the capture, as a camera would.
        try (FileOutputStream out = new FileOutputStream(CropImage.getCaptureImageOutputUri(mMain).getPath())) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // After the camera result, the screen starts the crop screen. That screen's result after
        // button1 is passed back the same way.
        shadowOf(mMain).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = ServerSupport.nextScreen(mMain);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(android.R.id.button1).performClick();
        shadowOf(mMain).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Picture 1 means the server has the upload; shown must also be set, because the image
        // loads after that.
        ServerSupport.waitUntil(() -> "1".equals(mMain.mProfile.getProfile().getPicture()) && shown[0] != null);
        // The image on screen must come from the profile's picture URL.
        assertEquals(mMain.mProfile.getProfile().getPictureHTTP(), shown[0]);
    }

    @Test
    public void flowerPopupAndCrownsWithAndWithoutOne() throws Exception {
        // One crown is bought but not yet used, so the crown icon starts hidden.
        mMain = openProfile("own.crown@example.com", FULL, "piropazo confirm 1CROWN");
        click("relative_flower");
        Dialog flower = ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.text_flower_popup), ((TextView) flower.findViewById(R.id.profile_flower_textview_popup)).getText().toString());
        flower.findViewById(R.id.profile_flower_button_ok).performClick();
        assertFalse(flower.isShowing());
        assertEquals(View.GONE, view("imageview_crown").getVisibility());
        click("relative_crown");
        // The first use succeeds: the icon appears, a Success toast shows and the count drops from
        // 1 to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_crown_popup_button_usecrown).performClick();
        ServerSupport.waitUntil(() -> view("imageview_crown").getVisibility() == View.VISIBLE);
        assertEquals("Success!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text("textview_crown_count"));
        click("relative_crown");
        // With no crown left, the same tap ends in the not_enough_crown toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_crown_popup_button_usecrown).performClick();
        ServerSupport.waitUntil(() -> mMain.getString(R.string.not_enough_crown).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "es")
    public void backFromLanguageSettingsSendsMyLanguage() throws Exception {
        mMain = openProfile("own.lang@example.com", FULL);
        // The server holds en for the new user even though the device runs in Spanish.
        assertEquals("en", ChatService.lang("own.lang@example.com"));
        click("button_change");
        Intent settings = ServerSupport.nextScreen(mMain);
        assertEquals("com.android.settings.LanguageSettings", settings.getComponent().getClassName());
        // Returning from language settings, even when cancelled, sends the device's language, so
        // the server ends up with es.
        shadowOf(mMain).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ServerSupport.waitUntil(() -> "es".equals(ChatService.lang("own.lang@example.com")));
    }

    @Test
    public void saveWithEndedSessionOpensLogin() throws Exception {
        mMain = openProfile("own.ended@example.com", FULL);
        // Ends the session on the server with the token the app saved, so the next save is
        // refused.
        ServerSupport.post("api/logout", "token", new Utility(mMain).getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        click("button_save");
        // The refused save finishes the screen, opens the email login and clears the saved token.
        ServerSupport.waitUntil(() -> mMain.isFinishing());
        assertEquals(ActivityLoginEmail.class.getName(), ServerSupport.nextScreen(mMain).getComponent().getClassName());
        assertEquals("", new Utility(mMain).getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
    }
}
