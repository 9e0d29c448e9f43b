/*
 * Declares the Retrofit endpoints the app calls. Each method sends its params map as a
 * form-encoded POST body and returns a Call that does nothing until it is executed or enqueued.
 * startApp, authEmail and userLogout use their own paths under api/. Every other method posts to
 * the same run/api path, so on the wire they differ only in the fields placed in params and in the
 * type the response body is converted to.
 */
package com.braratro.chatapplication.interfaces;

import com.braratro.chatapplication.VO.VoAuthEmail;
import com.braratro.chatapplication.VO.VoGetChat;
import com.braratro.chatapplication.VO.VoGetCounter;
import com.braratro.chatapplication.VO.VoLogout;
import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.VO.VoMakePayment;
import com.braratro.chatapplication.VO.VoMatches;
import com.braratro.chatapplication.VO.VoProfile;
import com.braratro.chatapplication.VO.VoProfileUpdate;
import com.braratro.chatapplication.VO.VoSaveProfile;
import com.braratro.chatapplication.VO.VoSimilarPeople;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface API {
    //-----Authentication APIs-----------
    @FormUrlEncoded
    @POST("api/start")
    Call<VoLookupEmail> startApp(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("api/auth")
    Call<VoAuthEmail> authEmail(@FieldMap Map<String, String> params);

    /**
     * saveProfile and saveProfilePhoto build identical requests, so which change the server makes
     * depends only on the fields the caller puts in params.
     */
    @FormUrlEncoded
    @POST("run/api")
    Call<VoSaveProfile> saveProfile(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoSaveProfile> saveProfilePhoto(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoProfileUpdate> getOwnProfile(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoProfile> getUserProfile(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("run/api")
    Call<VoSimilarPeople> getPeople(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoMatches> getMatches(@FieldMap Map<String, String> params);

    /**
     * The reply is converted to VoSimilarPeople, the same type getPeople uses.
     */
    @FormUrlEncoded
    @POST("run/api")
    Call<VoSimilarPeople> changeLanguageSettings(@FieldMap Map<String, String> params);


    /**
     * sayNo, sayYes, useCrown, sendFlower, sendUserChat and unMatchPerson all convert their reply
     * to VoLookupEmail, the same type startApp uses.
     */
    @FormUrlEncoded
    @POST("run/api")
    Call<VoLookupEmail> sayNo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoLookupEmail> sayYes(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoGetCounter> getCounter(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoLookupEmail> useCrown(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("run/api")
    Call<VoLookupEmail> sendFlower(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoLookupEmail> sendUserChat(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoGetChat> getUserChat(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoLookupEmail> unMatchPerson(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("run/api")
    Call<VoMakePayment> makePayment(@FieldMap Map<String, String> params);


    /**
     * Like startApp and authEmail, logout uses its own api/ path rather than run/api.
     */
    @FormUrlEncoded
    @POST("api/logout")
    Call<VoLogout> userLogout(@FieldMap Map<String, String> params);
}
