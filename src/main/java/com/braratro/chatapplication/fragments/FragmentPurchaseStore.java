/*
 * Sells five in-app products through the anjlab BillingProcessor and reports each completed
 * purchase to the app's server. onCreate builds a Retrofit client. onCreateView inflates the
 * store, adjusts the host activity's top and bottom bars, picks a background and creates the
 * billing processor. Its onBillingInitialized callback sets readyToPurchase, which every buy
 * button checks before starting a purchase flow. When a purchase completes, the product id is
 * mapped to an item code and sent by PurchaseItem. onActivityResult hands purchase results to the
 * processor created in onCreateView, and onDestroyView releases it.
 */
package com.braratro.chatapplication.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;
import com.braratro.chatapplication.VO.VoMakePayment;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentPurchaseStore extends Fragment {

    View createView;
    MainActivity mActivity;
    Retrofit mRetrofit;
    API mServiceAPI;
    Utility mUtility;
    Button mButtonPay5, mButtonPay6, mButtonPay10, mButtonPay15, mButtonPay20;
    RelativeLayout mRelativeLayoutMain;
    TextView mTextViewSave4, mTextViewSave13, mTextViewSave20;
    /**
     * Passed with MERCHANT_ID to the BillingProcessor constructor; the product ids below are the
     * ids each button requests and that onProductPurchased matches again.
     */
    private static final String LICENSE_KEY ="YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String PRODUCT_ID_THREE_FLOWERS = "com.braratro.chatapplication.flowers";
    private static final String PRODUCT_ID_CROWN = "com.braratro.chatapplication.crown";
    private static final String PRODUCT_ID_PACK_SMALL = "com.braratro.chatapplication.packsmall";
    private static final String PRODUCT_ID_PACK_MEDIUM = "com.braratro.chatapplication.packmedium";
    private static final String PRODUCT_ID_PACK_LARGE = "com.braratro.chatapplication.packlarge";

    private BillingProcessor bp;
    /**
     * Stays false until the billing library calls onBillingInitialized, so a tap before then only
     * shows a toast instead of calling bp.purchase.
     */
    private boolean readyToPurchase = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity or this cast throws ClassCastException; onCreateView and
        // PurchaseItem reach into its public views, randomNum and LoginWithOtherDevice.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        // Built once per fragment instance, with the Gson converter, so makePayment responses are
        // parsed into VoMakePayment objects.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mServiceAPI = mRetrofit.create(API.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_purchase_store, container, false);
        // The top and bottom bar views belong to the activity, not this layout, so their
        // visibility is set each time the view is created.
        mActivity.setScrollingBehavior(true);
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
        mActivity.mImageViewBack.setVisibility(View.VISIBLE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mImageViewFilter.setVisibility(View.GONE);

        Typeface type = Typeface.createFromAsset(getResources().getAssets(), "roboto_regular.ttf");

        mRelativeLayoutMain = (RelativeLayout) createView.findViewById(R.id.fragment_purchase_store_relative_main);

        // randomNum picks one of eight backgrounds, for example 3 selects ic_background_3; any
        // value outside 1 to 8 keeps the layout's own background.
        if (mActivity.randomNum == 1) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_1);
        } else if (mActivity.randomNum == 2) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_2);
        } else if (mActivity.randomNum == 3) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_3);
        } else if (mActivity.randomNum == 4) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_4);
        } else if (mActivity.randomNum == 5) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_5);
        } else if (mActivity.randomNum == 6) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_6);
        } else if (mActivity.randomNum == 7) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_7);
        } else if (mActivity.randomNum == 8) {
            mRelativeLayoutMain.setBackgroundResource(R.drawable.ic_background_8);
        }

        mButtonPay5 = (Button) createView.findViewById(R.id.fragment_purchase_store_button_pay_5);
        mButtonPay6 = (Button) createView.findViewById(R.id.fragment_purchase_store_button_pay_6);
        mButtonPay10 = (Button) createView.findViewById(R.id.fragment_purchase_store_button_pay_10);
        mButtonPay15 = (Button) createView.findViewById(R.id.fragment_purchase_store_button_pay_15);
        mButtonPay20 = (Button) createView.findViewById(R.id.fragment_purchase_store_button_pay_20);

        mTextViewSave4 = (TextView) createView.findViewById(R.id.fragment_purchase_store_textview_save_4);
        mTextViewSave13 = (TextView) createView.findViewById(R.id.fragment_purchase_store_textview_save_13);
        mTextViewSave20 = (TextView) createView.findViewById(R.id.fragment_purchase_store_textview_save_20);

        // Only the three save labels get the asset font; the buttons keep their default typeface.
        mTextViewSave4.setTypeface(type);
        mTextViewSave13.setTypeface(type);
        mTextViewSave20.setTypeface(type);

        // The toast only warns; the processor is still created below, and readyToPurchase gates
        // the buttons.
        if (!BillingProcessor.isIabServiceAvailable(mActivity)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(mActivity, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Report the purchased item to the server under its item code
                if (productId.equalsIgnoreCase(PRODUCT_ID_CROWN)) {
                    PurchaseItem("1CROWN");
                } else if (productId.equalsIgnoreCase(PRODUCT_ID_THREE_FLOWERS)) {
                    PurchaseItem("3FLOWERS");
                } else if (productId.equalsIgnoreCase(PRODUCT_ID_PACK_SMALL)) {
                    PurchaseItem("PACK_SMALL");
                } else if (productId.equalsIgnoreCase(PRODUCT_ID_PACK_MEDIUM)) {
                    PurchaseItem("PACK_MEDIUM");
                } else if (productId.equalsIgnoreCase(PRODUCT_ID_PACK_LARGE)) {
                    PurchaseItem("PACK_LARGE");
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Errors are only logged: the user sees nothing and readyToPurchase is left
                // unchanged.
                error.printStackTrace();
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }
        });

        mButtonPay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a tap before initialization shows the toast, while a tap afterwards
                // opens the purchase flow for the three-flowers product, whose result arrives in
                // onActivityResult.
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                } else {
                    bp.purchase(mActivity, PRODUCT_ID_THREE_FLOWERS);
                }
            }
        });

        mButtonPay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                } else {
                    bp.purchase(mActivity, PRODUCT_ID_CROWN);
                }
            }
        });

        mButtonPay10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                } else {
                    bp.purchase(mActivity, PRODUCT_ID_PACK_SMALL);
                }
            }
        });

        mButtonPay15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                } else {
                    bp.purchase(mActivity, PRODUCT_ID_PACK_MEDIUM);
                }
            }
        });

        mButtonPay20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                } else {
                    bp.purchase(mActivity, PRODUCT_ID_PACK_LARGE);
                }
            }
        });

        // The back image belongs to the activity, so its listener is set again on each view
        // creation and defers to the activity's back handling.
        mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        return createView;
    }

    /**
     * Shows the progress indicator, then posts the stored access token and a subject made of a
     * fixed prefix followed by the code, so "PACK_SMALL" yields a subject ending in "confirm
     * PACK_SMALL". The call is asynchronous and both callbacks hide the progress indicator.
     */
    public void PurchaseItem(String code) {

        mUtility.ShowProgress();
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "piropazo confirm " + code);

        Call<VoMakePayment> purchaseItem = mServiceAPI.makePayment(mHashMap);
        purchaseItem.enqueue(new Callback<VoMakePayment>() {
            @Override
            public void onResponse(Call<VoMakePayment> call, Response<VoMakePayment> response) {
                // The progress indicator is hidden before body() is read, so a response with a
                // null body still clears it, and then neither branch below runs.
                mUtility.HideProgress();
                VoMakePayment mMakePayment = response.body();
                // A code of "ok" in any letter case is the only case that shows the success toast.
                if (mMakePayment != null && mMakePayment.getCode().equalsIgnoreCase("ok")) {
                    Toast.makeText(mActivity, "You have successfully purchased items.", Toast.LENGTH_SHORT).show();
                }

                // An "error" code with a non-empty message either sends the user through
                // LoginWithOtherDevice for "bad authentication" or shows the message in an error
                // dialog; any other code, or an error with an empty message, shows nothing.
                if (mMakePayment != null && mMakePayment.getCode().equalsIgnoreCase("error")
                        && mMakePayment.getMessage() != null && !mMakePayment.getMessage().equalsIgnoreCase("")) {
                    if (mMakePayment.getMessage().equalsIgnoreCase("bad authentication")) {
                        mActivity.LoginWithOtherDevice();
                    } else {
                        mUtility.errorDialog(mMakePayment.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<VoMakePayment> call, Throwable t) {
                // On a network or parse failure the progress indicator is still hidden so it does
                // not stay on screen, and the failure is only logged.
                mUtility.HideProgress();
                t.printStackTrace();
            }
        });

    }

    private void showToast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a purchase flow it started;
        // only other results are passed to the superclass. It relies on bp having been created in
        // onCreateView.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a fragment whose view was destroyed before bp was assigned;
        // release lets the processor end its connection to the billing service.
        if (bp != null)
            bp.release();
        super.onDestroyView();
    }

}
