/*
 * Shows suggested people as a swipeable stack of cards and sends a yes or no to a REST service for
 * each card swiped away. The people list lives on the hosting MainActivity as mSimilarPeople and
 * is shared with this fragment. onCreateView shows whatever the activity already holds and starts
 * a fetch. GetSimilarPeople appends to or replaces that list and rebuilds the adapter only when
 * the stack has no card views. Each swipe removes the swiped person from the shared list, and
 * onStackEmpty refills the stack from it or fetches again when it is empty.
 */
package com.braratro.chatapplication.fragments;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;
import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.VO.VoSimilarPeople;
import com.braratro.chatapplication.VO.VoSimilarPeopleItem;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import link.fls.swipestack.SwipeStack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the SwipeStack listener, so the swipe-left, swipe-right and stack-empty events below
 * arrive here.
 */
public class FragmentDashboard extends Fragment implements SwipeStack.SwipeStackListener {
    View createView;
    SwipeStack mSwipeStack;
    /**
     * Colours from R.array.color_array, cycled through by getView to tint each interest tag.
     */
    int[] color_array;
    public TypedArray mTypedArrayCountryFlag;
    SwipeStackAdapter mSwipeStackAdapter;

    RelativeLayout mRelativeLayoutMainBg;

    /**
     * Backing list for the adapter. The adapter keeps this same object, so people added to it
     * after setAdapter reach the adapter.
     */
    ArrayList<VoSimilarPeopleItem> mArrayListSimilarPeople;


    Utility mUtility;
    Retrofit mRetrofit;
    API mServiceAPI;
    VoLookupEmail mLookupEmail;
    VoSimilarPeople mSimilarPeople;
    MainActivity mActivity;
    LinearLayout mLinearLayoutProgress;
    ImageView mImageViewProgress;
    boolean isLoadedFromMain = false;
    /**
     * When true, GetSimilarPeople skips showing the full-screen spinner because cards are already
     * on screen.
     */
    boolean isFromPagination = false;
    /**
     * Card count, set from list sizes after fetches and reduced by one on each swipe.
     */
    int mIntCardSize = 0;
    String mStringName;
    /**
     * Device language code set in onCreate, such as "en" or "es"; onResume uses it to choose the
     * coach-mark fragment.
     */
    public static String mSystemLanguage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.MAIN_URL)
                .client(mUtility.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mServiceAPI = mRetrofit.create(API.class);
        mSystemLanguage = Locale.getDefault().getLanguage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Shows the bottom bar, hides back, save and filter, marks drawer item 1 as selected and
        // turns on scrolling behaviour.
        mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
        mActivity.mImageViewBack.setVisibility(View.GONE);
        mActivity.mTextViewSave.setVisibility(View.GONE);
        mActivity.mImageViewFilter.setVisibility(View.GONE);
        mActivity.DrawerItemSelector(1);
        mActivity.setScrollingBehavior(true);
        mSwipeStack = (SwipeStack) createView.findViewById(R.id.swipeStack);
        mLinearLayoutProgress = (LinearLayout) createView.findViewById(R.id.fragment_dashboard_linear_pogress);
        mImageViewProgress = (ImageView) createView.findViewById(R.id.spinnerImageView);
        // The spinner view's background must be an AnimationDrawable, or this cast throws. The
        // animation runs from here on, and GetSimilarPeople only toggles the layout's visibility.
        AnimationDrawable spinner = (AnimationDrawable) mImageViewProgress.getBackground();
        spinner.start();
        mRelativeLayoutMainBg = (RelativeLayout) createView.findViewById(R.id.fragment_dashboard_relative_main);
        // randomNum from the activity chooses one of eight backgrounds. For example, 3 gives
        // ic_background_3, while any value outside 1 to 8 keeps the layout's own background.
        if (mActivity.randomNum == 1) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_1);
        } else if (mActivity.randomNum == 2) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_2);
        } else if (mActivity.randomNum == 3) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_3);
        } else if (mActivity.randomNum == 4) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_4);
        } else if (mActivity.randomNum == 5) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_5);
        } else if (mActivity.randomNum == 6) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_6);
        } else if (mActivity.randomNum == 7) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_7);
        } else if (mActivity.randomNum == 8) {
            mRelativeLayoutMainBg.setBackgroundResource(R.drawable.ic_background_8);
        }
        color_array = getResources().getIntArray(R.array.color_array);
        mSwipeStack.setSwipeProgressListener(new SwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeProgress(int position, float progress) {
                RelativeLayout cardLayout = (RelativeLayout) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_relative_main);
                if (progress < 0) {
                    cardLayout.setBackgroundColor(getResources().getColor(R.color.bel_red_text));
                    cardLayout.setAlpha((float) (Math.abs(progress) * 1.3));
                } else {
                    cardLayout.setBackgroundColor(getResources().getColor(R.color.continue_button_color));
                    cardLayout.setAlpha((float) (progress * 1.3));
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                RelativeLayout cardLayout = (RelativeLayout) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_relative_main);
                cardLayout.setBackgroundColor(Color.TRANSPARENT);
                cardLayout.setAlpha(1);
            }

            @Override
            public void onClick(int position) {
                if (mSwipeStack.getTopView() != null) {
                    FragmentProfile mFragmentProfile = new FragmentProfile();
                    TextView image = (TextView) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_textview_image);
                    TextView gender = (TextView) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_textview_gender);
                    TextView userName = (TextView) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_textview_username);
                    String mStringName = userName.getText().toString();
                    mStringName = mStringName.substring(1);
                    Bundle mBundle = new Bundle();

                    // The bundle is filled only when position lies inside the activity's list.
                    // Otherwise the profile fragment is still opened, but with an empty bundle.
                    if (mActivity.mSimilarPeople.getPeople().size() > 0 && mActivity.mSimilarPeople.getPeople().size() > position) {
                        mBundle.putString("username", mStringName);
                        mBundle.putString("pictureURL", image.getText().toString());
                        mBundle.putString("pictureURL", image.getText().toString());
                        mBundle.putString("gender", gender.getText().toString());
                        mBundle.putBoolean("isFromDashboard", true);
                        mBundle.putInt("position", position);
                    }
                    mActivity.replacesFragment(mFragmentProfile, true, mBundle, 1);
                }
            }
        });

        // A fresh backing list is created for each new view.
        mArrayListSimilarPeople = new ArrayList<>();
        // The activity already holds people from an earlier load. They are shown at once and more
        // are fetched as pagination, with no spinner and the results appended. The fetch is
        // asynchronous, so the addAll below runs before the response arrives.
        if (mActivity.mSimilarPeople != null && mActivity.mSimilarPeople.getPeople() != null) {

            isLoadedFromMain = true;
            isFromPagination = false;
            mIntCardSize = mActivity.mSimilarPeople.getPeople().size();
            if (mUtility.haveInternet()) {
                isFromPagination = true;
                GetSimilarPeople();
            } else {
                mUtility.errorDialog(getResources().getString(R.string.no_internet));
            }
            mArrayListSimilarPeople.addAll(mActivity.mSimilarPeople.getPeople());
        } else {

            // No earlier load exists, so an empty container is placed on the activity and a fetch
            // runs with the spinner shown. The response is either appended to this container or
            // replaces it, depending on whether its people list is null.
            mActivity.mSimilarPeople = new VoSimilarPeople();
            isLoadedFromMain = false;
            if (mUtility.haveInternet()) {
                isFromPagination = false;
                GetSimilarPeople();
            } else {
                mUtility.errorDialog(getResources().getString(R.string.no_internet));
            }
        }

        // Binds the stack to an adapter over mArrayListSimilarPeople, which stays empty on a first
        // load until GetSimilarPeople fills it.
        mSwipeStack.initialize();
        mSwipeStack.resetStack();
        mSwipeStackAdapter = new SwipeStackAdapter(mArrayListSimilarPeople);

        mSwipeStack.setAdapter(mSwipeStackAdapter);

        mSwipeStack.setListener(this);


        return createView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity.isFirstTime) {
            mActivity.isFirstTime = false;

            if (mSystemLanguage.equalsIgnoreCase("en")) {

                ShowCoachMarksEnglish();
            } else if (mSystemLanguage.equalsIgnoreCase("es")) {

                ShowCoachMarksSpanish();
            } else {

                ShowCoachMarksEnglish();
            }
        }
    }

    public void ShowCoachMarksEnglish() {
        FragmentCoachMarks mFragmentCoachMarks = new FragmentCoachMarks();
        mActivity.replacesFragment(mFragmentCoachMarks, true, null, 1);
    }

    public void ShowCoachMarksSpanish() {
        FragmentCoachMarksSpanish mFragmentCoachMarksSpanish = new FragmentCoachMarksSpanish();
        mActivity.replacesFragment(mFragmentCoachMarksSpanish, true, null, 1);
    }


    /**
     * Requests suggested people with the stored token and a fixed subject string. On code "ok" the
     * result is appended to the activity's list when it already has one, and otherwise becomes
     * that list. The adapter is rebuilt over a copy only when none exists or the stack shows no
     * card. People appended while cards are on screen appear once the stack empties, because
     * onStackEmpty copies the activity's list.
     */
    public void GetSimilarPeople() {
        if (!isFromPagination) {
            mLinearLayoutProgress.setVisibility(View.VISIBLE);
        }
        Map<String, String> mHashMap = new HashMap<String, String>();
        // Access token read from app preferences under Constant.PREFS_ACCESS_TOKEN. The same token
        // is used by SayYes and SayNo.
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
        mHashMap.put("subject", "piropazo 20");
        Call<VoSimilarPeople> mSimilarPeopleCall = mServiceAPI.getPeople(mHashMap);

        mSimilarPeopleCall.enqueue(new Callback<VoSimilarPeople>() {
            @Override
            public void onResponse(Call<VoSimilarPeople> call, Response<VoSimilarPeople> response) {
                // Hides the spinner whatever the response holds.
                mLinearLayoutProgress.setVisibility(View.GONE);
                mSimilarPeople = response.body();
                if (mSimilarPeople != null) {
                    if (mSimilarPeople.getCode().equalsIgnoreCase("ok")) {
                        if (isFromPagination) {
                            mIntCardSize = mSimilarPeople.getPeople().size() + 10;
                        } else {
                            mIntCardSize = mSimilarPeople.getPeople().size();
                        }
                        if (mActivity.mSimilarPeople != null && mActivity.mSimilarPeople.getPeople() != null) {
                            mActivity.mSimilarPeople.addPeople(mSimilarPeople.getPeople());
                            if (mSwipeStackAdapter == null) {
                                mArrayListSimilarPeople = new ArrayList<>();
                                mSwipeStack.initialize();
                                mSwipeStack.resetStack();
                                mSwipeStackAdapter = new SwipeStackAdapter(mArrayListSimilarPeople);
                                mSwipeStack.setAdapter(mSwipeStackAdapter);
                                mArrayListSimilarPeople.addAll(mActivity.mSimilarPeople.getPeople());
                            } else {
                                // Rebuilds only when no card views remain, so cards currently on
                                // screen are not replaced in the middle of swiping.
                                if (mSwipeStack.getChildCount() == 0) {
                                    mArrayListSimilarPeople = new ArrayList<>();
                                    mSwipeStack.initialize();
                                    mSwipeStack.resetStack();
                                    mSwipeStackAdapter = new SwipeStackAdapter(mArrayListSimilarPeople);
                                    mSwipeStack.setAdapter(mSwipeStackAdapter);
                                    mArrayListSimilarPeople.addAll(mActivity.mSimilarPeople.getPeople());
                                }
                            }
                            // Recomputed as the full size of the activity's list after appending.
                            // For example, 15 people left plus 20 fetched gives 35.
                            mIntCardSize = mActivity.mSimilarPeople.getPeople().size();
                        } else {
                            mActivity.mSimilarPeople = mSimilarPeople;
                            if (mSwipeStackAdapter == null) {

                                mArrayListSimilarPeople = new ArrayList<>();
                                mSwipeStack.initialize();
                                mSwipeStack.resetStack();
                                mSwipeStackAdapter = new SwipeStackAdapter(mArrayListSimilarPeople);
                                mSwipeStack.setAdapter(mSwipeStackAdapter);
                                mArrayListSimilarPeople.addAll(mActivity.mSimilarPeople.getPeople());
                            } else {
                                if (mSwipeStack.getChildCount() == 0) {
                                    mArrayListSimilarPeople = new ArrayList<>();
                                    mSwipeStack.initialize();
                                    mSwipeStack.resetStack();
                                    mSwipeStackAdapter = new SwipeStackAdapter(mArrayListSimilarPeople);
                                    mSwipeStack.setAdapter(mSwipeStackAdapter);
                                    mArrayListSimilarPeople.addAll(mActivity.mSimilarPeople.getPeople());
                                }
                            }
                        }
                    }
                }

                // On code "error", the message "bad authentication" (in any case) sends the user
                // to the activity's LoginWithOtherDevice. Any other non-empty message is shown in
                // a dialog, and a null or empty message is ignored.
                if (mSimilarPeople != null && mSimilarPeople.getCode().equalsIgnoreCase("error")) {
                    if (mSimilarPeople.getMessage() != null && !mSimilarPeople.getMessage().equalsIgnoreCase("")) {
                        if (mSimilarPeople.getMessage().equalsIgnoreCase("bad authentication")) {
                            mActivity.LoginWithOtherDevice();
                        } else {
                            mUtility.errorDialog(mSimilarPeople.getMessage());
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<VoSimilarPeople> call, Throwable t) {
                // On a network failure the spinner is hidden and only a stack trace is printed.
                // The user sees no message and the stack is left as it is.
                mLinearLayoutProgress.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends a "yes" for the given username. A toast confirms a response with code "ok", and error
     * codes are handled the same way as in GetSimilarPeople.
     */
    public void SayYes(final String username) {
        Map<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));

        // The username is appended after " @" to the fixed subject prefix, so "ana" ends the
        // subject with "@ana".
        mHashMap.put("subject", "piropazo si @" + username);

        Call<VoLookupEmail> mLookupEmailCall = mServiceAPI.sayYes(mHashMap);

        mLookupEmailCall.enqueue(new Callback<VoLookupEmail>() {
            @Override
            public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
                mLookupEmail = response.body();
                if (mLookupEmail != null) {
                    if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
                        // getResources throws when the fragment is no longer attached, and the
                        // response may arrive after the user has left. The toast is therefore
                        // skipped in that case.
                        if (isAdded()) {
                            String s = getResources().getString(R.string.say_yes_to_person) + " @" + username;
                            Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (mLookupEmail != null && mLookupEmail.getCode().equalsIgnoreCase("error")) {
                    if (mLookupEmail.getMessage() != null && !mLookupEmail.getMessage().equalsIgnoreCase("")) {
                        if (mLookupEmail.getMessage().equalsIgnoreCase("bad authentication")) {
                            mActivity.LoginWithOtherDevice();
                        } else {
                            mUtility.errorDialog(mLookupEmail.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VoLookupEmail> call, Throwable t) {
                // Failure is only logged, and the user gets no feedback.
                t.printStackTrace();
            }
        });
    }

    /**
     * Mirror of SayYes for a "no", posting through sayNo with the "no" subject and showing the
     * say_no_to_person toast.
     */
    public void SayNo(final String username) {
        Map<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));

        mHashMap.put("subject", "piropazo no @" + username);

        Call<VoLookupEmail> mLookupEmailCall = mServiceAPI.sayNo(mHashMap);

        mLookupEmailCall.enqueue(new Callback<VoLookupEmail>() {
            @Override
            public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
                mLookupEmail = response.body();
                if (mLookupEmail != null) {
                    if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
                        // Same attachment check as in SayYes before resources are used for the
                        // toast.
                        if (isAdded()) {
                            String s = getResources().getString(R.string.say_no_to_person) + " @" + username;
                            Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (mLookupEmail != null && mLookupEmail.getCode().equalsIgnoreCase("error")) {
                    if (mLookupEmail.getMessage() != null && !mLookupEmail.getMessage().equalsIgnoreCase("")) {
                        if (mLookupEmail.getMessage().equalsIgnoreCase("bad authentication")) {
                            mActivity.LoginWithOtherDevice();
                        } else {
                            mUtility.errorDialog(mLookupEmail.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VoLookupEmail> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onViewSwipedToLeft(int position) {

        if (mSwipeStack.getTopView() != null) {
            TextView userName = (TextView) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_textview_username);
            mStringName = userName.getText().toString();
            mStringName = mStringName.substring(1);

            if (mUtility.haveInternet()) {
                SayNo(mStringName);
            } else {
                mUtility.errorDialog(getResources().getString(R.string.no_internet));
            }

            // break stops after the first match, so only one entry is removed even if several
            // share the username.
            for (int i = 0; i < mActivity.mSimilarPeople.getPeople().size(); i++) {
                if (mStringName.equalsIgnoreCase(mActivity.mSimilarPeople.getPeople().get(i).getUsername())) {
                    mActivity.mSimilarPeople.getPeople().remove(i);
                    break;
                }
            }
            mIntCardSize = mIntCardSize - 1;

        }
    }

    @Override
    public void onViewSwipedToRight(int position) {
        if (mSwipeStack.getTopView() != null) {
            TextView userName = (TextView) mSwipeStack.getTopView().findViewById(R.id.raw_card_item_layout_textview_username);
            String mStringName = userName.getText().toString();
            mStringName = mStringName.substring(1);
            mIntCardSize = mIntCardSize - 1;

            if (mUtility.haveInternet()) {
                SayYes(mStringName);
            } else {
                mUtility.errorDialog(getResources().getString(R.string.no_internet));
            }

            for (int i = 0; i < mActivity.mSimilarPeople.getPeople().size(); i++) {
                if (mStringName.equalsIgnoreCase(mActivity.mSimilarPeople.getPeople().get(i).getUsername())) {
                    mActivity.mSimilarPeople.getPeople().remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onStackEmpty() {
        mArrayListSimilarPeople = new ArrayList<>();
        mSwipeStack.resetStack();
        mSwipeStackAdapter = new SwipeStackAdapter(mArrayListSimilarPeople);
        mSwipeStack.setAdapter(mSwipeStackAdapter);
        // Registers this fragment as listener again after the stack has been reset.
        mSwipeStack.setListener(this);
        mArrayListSimilarPeople.addAll(mActivity.mSimilarPeople.getPeople());
        if (mSwipeStack.getChildCount() == 0 && mArrayListSimilarPeople.size() == 0) {

            GetSimilarPeople();
        }
    }

    /**
     * Adapter that binds each person to raw_card_item_layout. It relies on the enclosing fragment
     * for the activity, resources, the image loader and color_array.
     */
    public class SwipeStackAdapter extends BaseAdapter {
        /**
         * Set once in the constructor. Later reassignments of the fragment's field of the same
         * name do not change which list this adapter reads.
         */
        ArrayList<VoSimilarPeopleItem> mArrayListSimilarPeople;

        public SwipeStackAdapter(ArrayList<VoSimilarPeopleItem> mArrayListSimilarPeople) {
            super();
            this.mArrayListSimilarPeople = mArrayListSimilarPeople;
        }

        @Override
        public int getCount() {
            // A null list counts as zero cards.
            return (mArrayListSimilarPeople != null ? mArrayListSimilarPeople.size() : 0);
        }

        @Override
        public VoSimilarPeopleItem getItem(int position) {
            // A position at or beyond the list size is answered with getItem(0).
            return (position < mArrayListSimilarPeople.size() ? mArrayListSimilarPeople.get(position) : getItem(0));
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so an id identifies a slot in the list rather than a
            // particular person.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.raw_card_item_layout, null);
                holder = new ViewHolder();

                holder.mCircleImageViewProfile = (CircularImageView) convertView
                        .findViewById(R.id.raw_card_item_layout_imageview_profile);
                holder.mCircleImageViewRing = (CircularImageView) convertView
                        .findViewById(R.id.raw_card_item_layout_imageview_ring);
                holder.mImageViewCrown = (ImageView) convertView
                        .findViewById(R.id.raw_card_item_layout_imageview_crown);
                holder.mImageViewFlag = (ImageView) convertView
                        .findViewById(R.id.raw_card_item_layout_imageview_flag);
                holder.mTextViewUsername = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview_username);
                holder.mTextViewYears = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview_age);
                holder.mTextViewCountry = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview_country);
                holder.mTextView1 = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview1);
                holder.mTextView2 = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview2);
                holder.mTextView3 = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview3);
                holder.mTextView4 = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview4);
                holder.mTextViewImageURL = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview_image);
                holder.mTextViewImageGender = (TextView) convertView.findViewById(R.id.raw_card_item_layout_textview_gender);
                holder.mRelativeLayoutYears = (RelativeLayout) convertView.findViewById(R.id.raw_card_item_layout_relative_age);
                holder.mLinearLayoutText = (LinearLayout) convertView.findViewById(R.id.raw_card_item_layout_linear_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Picture URL and gender are written into text views so the click handler in
            // onCreateView can read them back from the top card.
            holder.mTextViewImageURL.setText(mArrayListSimilarPeople.get(position).getPictureURL());
            holder.mTextViewImageGender.setText(mArrayListSimilarPeople.get(position).getGender());
            // Gender "M" (any case) selects the male ring, male image options and male crown; any
            // other value selects the female ones. The crown is shown only when getCrown is "1".
            if (mArrayListSimilarPeople.get(position).getGender().equalsIgnoreCase("M")) {
                mActivity.imageLoader.displayImage(
                        mArrayListSimilarPeople.get(position).getPictureURL(),
                        holder.mCircleImageViewProfile,
                        mActivity.optionsMale, mActivity.animateFirstListener);
                holder.mCircleImageViewRing.setImageResource(R.drawable.male_circle_bg);
                if (mArrayListSimilarPeople.get(position).getCrown().equalsIgnoreCase("1")) {
                    holder.mImageViewCrown.setVisibility(View.VISIBLE);
                    holder.mImageViewCrown.setImageDrawable(null);
                    holder.mImageViewCrown.setImageDrawable(getResources().getDrawable(R.drawable.male_crown));
                } else {
                    holder.mImageViewCrown.setVisibility(View.GONE);
                    holder.mImageViewCrown.setImageDrawable(null);
                }
            } else {
                holder.mCircleImageViewRing.setImageResource(R.drawable.female_circle_bg);
                mActivity.imageLoader.displayImage(
                        mArrayListSimilarPeople.get(position).getPictureURL(),
                        holder.mCircleImageViewProfile,
                        mActivity.optionsFemale, mActivity.animateFirstListener);
                if (mArrayListSimilarPeople.get(position).getCrown().equalsIgnoreCase("1")) {
                    holder.mImageViewCrown.setVisibility(View.VISIBLE);
                    holder.mImageViewCrown.setImageDrawable(null);
                    holder.mImageViewCrown.setImageDrawable(getResources().getDrawable(R.drawable.female_crown));
                } else {
                    holder.mImageViewCrown.setVisibility(View.GONE);
                    holder.mImageViewCrown.setImageDrawable(null);
                }
            }
            // The "@" prefix added here is what the swipe and click handlers remove with
            // substring(1).
            holder.mTextViewUsername.setText("@" + mArrayListSimilarPeople.get(position).getUsername());
            // An age of "" or "0" hides the age block. Any other age is shown followed by a space.
            if (mArrayListSimilarPeople.get(position).getAge().equalsIgnoreCase("") || mArrayListSimilarPeople.get(position).getAge().equalsIgnoreCase("0")) {
                holder.mRelativeLayoutYears.setVisibility(View.GONE);
            } else {
                holder.mRelativeLayoutYears.setVisibility(View.VISIBLE);
                holder.mTextViewYears.setText(mArrayListSimilarPeople.get(position).getAge() + " ");
            }
            // Finds the entry in mCountryDetails whose code matches the person's country, ignoring
            // case. The flag comes from mTypedArrayCountryFlag at the same index i, so the two
            // must be in the same order. A null or literal "null" country hides the flag.
            for (int i = 0; i < mActivity.mCountryDetails.size(); i++) {
                if (mArrayListSimilarPeople.get(position).getCountry() != null && !mArrayListSimilarPeople.get(position).getCountry().equals("null")) {
                    if (mActivity.mCountryDetails.get(i).getCountry_code().equalsIgnoreCase(mArrayListSimilarPeople.get(position).getCountry())) {
                        holder.mTextViewCountry.setText(mActivity.mCountryDetails.get(i).getCountry_name_english());
                        if (mActivity.mTypedArrayCountryFlag.getResourceId(i, -1) != 0) {
                            holder.mImageViewFlag.setVisibility(View.VISIBLE);
                            holder.mImageViewFlag.setImageResource(mActivity.mTypedArrayCountryFlag.getResourceId(i, -1));
                        } else {
                            holder.mImageViewFlag.setVisibility(View.GONE);
                        }
                        break;
                    }
                } else {
                    holder.mImageViewFlag.setVisibility(View.GONE);
                }
            }


            // Sets the country text to the location, replacing any name set by the loop above.
            holder.mTextViewCountry.setText(mArrayListSimilarPeople.get(position).getLocation());
            // Joins the tags into one coloured line, cycling colours with j. With 3 colours and 5
            // tags, the colours used are 0, 1, 2, 0, 1. Every tag but the last is trimmed and
            // followed by three spaces.
            if (mArrayListSimilarPeople.get(position).getTags() != null &&
                    mArrayListSimilarPeople.get(position).getTags().size() >= 1) {

                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString tagSpannable;
                String tag;
                int j = 0;
                for (int i = 0; i < mArrayListSimilarPeople.get(position).getTags().size(); i++) {

                    if (j == color_array.length) {
                        j = 0;
                    }

                    if (i == (mArrayListSimilarPeople.get(position).getTags().size()) - 1) {
                        tag = mArrayListSimilarPeople.get(position).getTags().get(i);
                    } else {
                        tag = mArrayListSimilarPeople.get(position).getTags().get(i) + "";
                        tag = tag.trim() + "   ";
                    }

                    tagSpannable = new SpannableString(tag);
                    tagSpannable.setSpan(new ForegroundColorSpan(color_array[j]), 0, tag.length(),
                            0);

                    j++;
                    builder.append(tagSpannable);
                }
                holder.mTextView1.setText(builder, TextView.BufferType.SPANNABLE);
            }

            return convertView;
        }

        /**
         * Caches the card's child views so recycled cards skip findViewById.
         */
        class ViewHolder {
            CircularImageView mCircleImageViewProfile, mCircleImageViewRing;
            ImageView mImageViewFlag, mImageViewCrown;
            TextView mTextViewUsername, mTextViewYears, mTextViewCountry, mTextView1, mTextView2, mTextView3, mTextView4, mTextViewImageURL, mTextViewImageGender;
            RelativeLayout mRelativeLayoutYears;
            LinearLayout mLinearLayoutText;
        }
    }
}
