package com.braratro.chatapplication.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;
import com.braratro.chatapplication.VO.VoGetCounter;
import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.VO.VoMatches;
import com.braratro.chatapplication.VO.VoMatchesItem;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This Screen Matches
 * 1) Shows list of matches or likes receives
 * 2) Users can filter the matches
 * 3) Users can chat with another user
 * 4) Users can send flower to another user
 * 5) Users can unmatch or remove like from other person
 */
public class FragmentMatches extends Fragment {
	View createView;
	MainActivity mActivity;
	CircularImageView mCircularImageViewFlowerPopup, mCircularImageViewFlowerPopupRing,
			mCircularImageViewUnmatchProfile1, mCircularImageViewUnmatchProfile2;
	CircularImageView mCircularImageViewUnmatchProfile1Ring, mCircularImageViewUnmatchProfile2Ring;
	CircularImageView mCircularImageViewUnmatchedProfile2, mCircularImageViewUnmatchedProfile1;
	CircularImageView mCircularImageViewUnmatchedProfile2Ring,
	mCircularImageViewUnmatchedProfile1Ring;
	RelativeLayout mRelativeLayoutMain, mRelativeLayoutAnimationProfile1, mRelativeLayoutAnimationProfile2;
	RecyclerView mRecyclerViewMatches;
	API mServiceAPI;
	Retrofit mRetrofit;
	Utility mUtility;
	ImageView mImageViewFilter;
	Button mButtonUnmatch, mButtonCancel;
	TextView mTextViewFlowerText, mTextViewUnmatchText;
	BottomSheetDialog bottomSheetDialog;
	BottomSheetBehavior bottomSheetBehavior;
	ArrayList<VoMatchesItem> mNewSearchList;
	public Animation animAccelerateLeftCorner, animAccelerateRightCorner;
	/**
	 * A single filter instance shared by every adapter.
	 */
	private ItemFilter mFilter = new ItemFilter();
	TextView mTextViewEmpty;
	ArrayList<VoMatchesItem> mArrayListMatchesNewSearch;
	private MatchesAdpter mMatchesAdapter;
	VoGetCounter mGetCounter;
	/**
	 * Totals shown in the filter dialog, recomputed by CountFilterOptions.
	 */
	int mTotalAll = 0, mTotalWaitingForThem = 0, mTotalWaitingForYou = 0, mTotalMatches = 0;
	/**
	 * Loop index shared by the passes in CountFilterOptions.
	 */
	int i = 0;

	/**
	 * One Retrofit client per fragment instance, using the HTTP client from Utility and Gson for
	 * the response objects.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		mUtility = new Utility(mActivity);
		mRetrofit = new Retrofit.Builder()
				.baseUrl(Constant.MAIN_URL)
				.client(mUtility.getClient())
				.addConverterFactory(GsonConverterFactory.create()).build();
		mServiceAPI = mRetrofit.create(API.class);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		createView = inflater.inflate(R.layout.fragment_matches, container, false);
		// Sets the activity's chrome for this screen: scrolling on, bottom bar and filter icon
		// shown, back and save hidden.
		mActivity.setScrollingBehavior(true);
		mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
		mActivity.mImageViewBack.setVisibility(View.GONE);
		mActivity.mTextViewSave.setVisibility(View.GONE);
		mActivity.mImageViewFilter.setVisibility(View.VISIBLE);
		// Drawer item selection
		mActivity.DrawerItemSelector(2);
		mTextViewEmpty = (TextView) createView.findViewById(R.id.fragment_matches_txt_empty);
		mRelativeLayoutMain = (RelativeLayout) createView.findViewById(R.id.fragment_matches_relative_main);
			// set the background image chosen randomly by the activity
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
		mRecyclerViewMatches = (RecyclerView) createView.findViewById(R.id.fragment_matches_recyclerview);
		// Set adapter of recyclerview
		if (mActivity.mMatches == null || mActivity.mMatches.getPeople() == null || mActivity.mMatches.getPeople().size() == 0) {
			mActivity.mMatches = new VoMatches();
			GetMatches(true);
		} else {
			// Going for Collection Grid View
			mMatchesAdapter = new MatchesAdpter();
			GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
			mRecyclerViewMatches.setLayoutManager(mGridLayoutManager);
			mRecyclerViewMatches.setAdapter(mMatchesAdapter);
			CountFilterOptions();
		}
		//If going back in stack and filter option already selected at that time perform filtering.
		//Filter option can be unselected also
		if (mMatchesAdapter != null) {
			mMatchesAdapter.notifyDataSetChanged();
			mTextViewEmpty.setVisibility(View.GONE);
			if (mMatchesAdapter != null && mMatchesAdapter.getFilter() != null) {
				mMatchesAdapter.getFilter().filter(Constant.String_Filter);
			}
		}

		// On Top bar filter items selection image
		// If filter option already selected display that filter option image
		if (Constant.String_Filter.equalsIgnoreCase("LIKE")) {
			mActivity.mImageViewFilter.setImageResource(R.drawable.waiting_them_icon_green);
		} else if (Constant.String_Filter.equalsIgnoreCase("WAITING")) {
			mActivity.mImageViewFilter.setImageResource(R.drawable.waiting_you_icon_green);
		} else if (Constant.String_Filter.equalsIgnoreCase("MATCH")) {
			mActivity.mImageViewFilter.setImageResource(R.drawable.matches_icon_green);
		} else {
			mActivity.mImageViewFilter.setImageResource(R.drawable.all_icon_green);
		}
		// Perform filtering on button click
		mActivity.mImageViewFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A full-screen dialog anchored to the bottom lists the four filter options with
				// their current totals.
				final Dialog dialog = new Dialog(mActivity, R.style.DialogSlideAnim);
				dialog.setContentView(R.layout.bottomsheet_dialog_filter);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);

				RelativeLayout mRelativeLayoutAll = (RelativeLayout) dialog.findViewById(R.id.bottomsheet_relative_all_matches);
				RelativeLayout mRelativeLayoutWaithingThem = (RelativeLayout) dialog.findViewById(R.id.bottomsheet_relative_waiting_them);
				RelativeLayout mRelativeLayoutWaitingYou = (RelativeLayout) dialog.findViewById(R.id.bottomsheet_relative_waiting_you);
				RelativeLayout mRelativeLayoutMatches = (RelativeLayout) dialog.findViewById(R.id.bottomsheet_relative_matches);
				ImageView mImageViewButtonCancel = (ImageView) dialog.findViewById(R.id.bottomsheet_img_cancel);

				TextView mTextViewAll = (TextView) dialog.findViewById(R.id.bottomsheet_txt_all_matches);
				TextView mTextViewWaithingThem = (TextView) dialog.findViewById(R.id.bottomsheet_txt_waiting_them);
				TextView mTextViewWaitingYou = (TextView) dialog.findViewById(R.id.bottomsheet_txt_waiting_you);
				TextView mTextViewMatches = (TextView) dialog.findViewById(R.id.bottomsheet_txt_matches);

				// Totals come from the last CountFilterOptions pass.
				mTextViewAll.setText(mActivity.getResources().getString(R.string.string_all) + " (" + mTotalAll + ")");
				mTextViewWaithingThem.setText(mActivity.getResources().getString(R.string.string_waiting_them) + " (" + mTotalWaitingForThem + ")");
				mTextViewWaitingYou.setText(mActivity.getResources().getString(R.string.string_waiting_you) + " (" + mTotalWaitingForYou + ")");
				mTextViewMatches.setText(mActivity.getResources().getString(R.string.string_matches) + " (" + mTotalMatches + ")");

				//Display list for filter options and select it to apply filter
				mRelativeLayoutAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mImageViewFilter.setImageResource(R.drawable.all_icon_green);
						dialog.dismiss();
						// mMatchesList is emptied, so the grid shows nothing until the filter
						// publishes. The filter constant is set before filter is called because
						// the saved value is passed as the constraint.
						mActivity.mMatchesList = new ArrayList<>();
						mTextViewEmpty.setVisibility(View.GONE);
						if (mMatchesAdapter != null && mMatchesAdapter.getFilter() != null) {
							Constant.String_Filter = "";
							mMatchesAdapter.getFilter().filter(Constant.String_Filter);
						}
					}
				});

				mRelativeLayoutWaithingThem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mImageViewFilter.setImageResource(R.drawable.waiting_them_icon_green);
						mTextViewEmpty.setVisibility(View.GONE);
						mActivity.mMatchesList = new ArrayList<>();
						if (mMatchesAdapter != null && mMatchesAdapter.getFilter() != null) {
							// LIKE is the "waiting for them" option.
							Constant.String_Filter = "LIKE";
							mMatchesAdapter.getFilter().filter(Constant.String_Filter);
						}
						dialog.dismiss();
					}
				});

				mRelativeLayoutWaitingYou.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mImageViewFilter.setImageResource(R.drawable.waiting_you_icon_green);
						mTextViewEmpty.setVisibility(View.GONE);
						mActivity.mMatchesList = new ArrayList<>();
						if (mMatchesAdapter != null && mMatchesAdapter.getFilter() != null) {
							// WAITING is the "waiting for you" option.
							Constant.String_Filter = "WAITING";
							mMatchesAdapter.getFilter().filter(Constant.String_Filter);
						}
						dialog.dismiss();
					}
				});

				mRelativeLayoutMatches.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mImageViewFilter.setImageResource(R.drawable.matches_icon_green);
						mTextViewEmpty.setVisibility(View.GONE);
						mActivity.mMatchesList = new ArrayList<>();
						if (mMatchesAdapter != null && mMatchesAdapter.getFilter() != null) {
							// MATCH keeps mutual matches only.
							Constant.String_Filter = "MATCH";
							mMatchesAdapter.getFilter().filter(Constant.String_Filter);
						}
						dialog.dismiss();
					}
				});
				//cancel this matches dialog and get list of matches
				mImageViewButtonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mImageViewFilter.setImageResource(R.drawable.all_icon_green);
						bottomSheetDialog.dismiss();
						mActivity.mMatchesList = new ArrayList<>();
						GetMatches(false);
					}
				});

				mImageViewButtonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
		//get latest list of matches with counter fragmet to respective matches
		GetMatches(false);
		return createView;
	}

	/**
	 * Method to refresh the list of matches and its counters
	 */
	public void SendRequestLike() {
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo parejas");
		Call<VoMatches> getMatches = mServiceAPI.getMatches(mHashMap);
		getMatches.enqueue(new Callback<VoMatches>() {
			@Override
			public void onResponse(Call<VoMatches> call, Response<VoMatches> response) {
				VoMatches mMatches = response.body();
				if (mMatches != null && mMatches.getCode().equalsIgnoreCase("ok") && isAdded()) {
					mActivity.mMatches.setLikeCounter(mMatches.getLikeCounter());
					mActivity.mMatches.setMatchCounter(mMatches.getMatchCounter());
					mActivity.mMatches.setWaitingCounter(mMatches.getWaitingCounter());
					mActivity.mMatches.setNum_notifications(mMatches.getNum_notifications());
					mActivity.mMatches.setRequests_today(mMatches.getRequests_today());
					mActivity.mMatches.setRaffle_stars(mMatches.getRaffle_stars());
					if (mMatches.getPeople() != null) {
						mActivity.mMatches.setPeople(mMatches.getPeople());
					}
					if (mMatchesAdapter != null) {
						mMatchesAdapter.notifyDataSetChanged();
					} else {
						if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null) {
							// Going for Collection Grid View
							mMatchesAdapter = new MatchesAdpter();
							GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
							mRecyclerViewMatches.setLayoutManager(mGridLayoutManager);
							mRecyclerViewMatches.setAdapter(mMatchesAdapter);
						}
					}
					CountFilterOptions();
				}
			}

			@Override
			public void onFailure(Call<VoMatches> call, Throwable t) {
				t.printStackTrace();
			}
		});
	}

	/**
	 * Method for filter option counnt
	 */
	public void CountFilterOptions() {
		if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null) {
			//Getting Waiting for Them counts
			mTotalWaitingForThem = 0;
			// i is a field shared by all four passes and must be reset before each one.
			i = 0;
			while (i < mActivity.mMatches.getPeople().size()) {
				if (mActivity.mMatches.getPeople().get(i).getType().equalsIgnoreCase("LIKE")) {
					mTotalWaitingForThem = mTotalWaitingForThem + 1;
				}
				i += 1;
			}
			//Getting Waiting for Us counts
			mTotalWaitingForYou = 0;
			i = 0;
			while (i < mActivity.mMatches.getPeople().size()) {
				if (mActivity.mMatches.getPeople().get(i).getType().equalsIgnoreCase("WAITING")) {
					mTotalWaitingForYou = mTotalWaitingForYou + 1;
				}
				i += 1;
			}
			//Getting Waiting Total Matches counts
			mTotalMatches = 0;
			i = 0;
			while (i < mActivity.mMatches.getPeople().size()) {
				if (mActivity.mMatches.getPeople().get(i).getType().equalsIgnoreCase("MATCH")) {
					mTotalMatches = mTotalMatches + 1;
				}
				i += 1;
			}
			//Getting Total Match counts
			mTotalAll = 0;
			// The "All" total is simply the list size.
			i = 0;
			while (i < mActivity.mMatches.getPeople().size()) {
				mTotalAll = mTotalAll + 1;
				i += 1;
			}
		}
	}

	/**
	 * Method to get the list of matches
	 *
	 * @param isShow - boolean - varaible for whether to show progress dialog
	 */
	public void GetMatches(final boolean isShow) {
		if (isShow) {
			mUtility.ShowProgress();
		}
		// Each request sends the saved access token and a subject naming the command. Commands
		// aimed at one person add the target as @username.
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo parejas");
		Call<VoMatches> getMatches = mServiceAPI.getMatches(mHashMap);
		getMatches.enqueue(new Callback<VoMatches>() {
			@Override
			public void onResponse(Call<VoMatches> call, Response<VoMatches> response) {
				VoMatches mMatches = response.body();
				// Hidden on every response, whether or not progress was shown for this call.
				mUtility.HideProgress();
				// The callback can arrive after the fragment is detached, so nothing is touched
				// unless the fragment is still added. mActivity.mMatches must already exist;
				// onCreateView creates it before the first fetch.
				if (mMatches != null && mMatches.getCode().equalsIgnoreCase("ok") && isAdded() && mActivity.mMatches != null) {
					// A fresh list is started so rows from the previous fetch are not mixed in.
					// The filter pass below replaces it again.
					mActivity.mMatchesList = new ArrayList<>();
					mActivity.mMatches.setLikeCounter(mMatches.getLikeCounter());
					mActivity.mMatches.setMatchCounter(mMatches.getMatchCounter());
					mActivity.mMatches.setWaitingCounter(mMatches.getWaitingCounter());
					mActivity.mMatches.setNum_notifications(mMatches.getNum_notifications());
					mActivity.mMatches.setRequests_today(mMatches.getRequests_today());
					mActivity.mMatches.setRaffle_stars(mMatches.getRaffle_stars());
					if (mMatches.getPeople() != null) {
						mActivity.mMatches.setPeople(mMatches.getPeople());
						mActivity.mMatchesList.addAll(mMatches.getPeople());
					}
					if (mMatchesAdapter == null) {
						// Going for Collection Grid View
						mMatchesAdapter = new MatchesAdpter();
						GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
						mRecyclerViewMatches.setLayoutManager(mGridLayoutManager);
						mRecyclerViewMatches.setAdapter(mMatchesAdapter);
					}
					// Re-applies the saved filter to the fresh data. Filtering is asynchronous, so
					// mMatchesList gets its final filtered and sorted content only when
					// publishResults runs.
					mMatchesAdapter.getFilter().filter(Constant.String_Filter);
					//Called method for getting list of matches which has counters or messages
					GetCounterValues();
				}
				// An "error" code sends the user through LoginWithOtherDevice even when the
				// fragment is no longer added.
				if (mMatches != null && mMatches.getCode().equalsIgnoreCase("error")) {
					mActivity.LoginWithOtherDevice();
				}
			}

			@Override
			public void onFailure(Call<VoMatches> call, Throwable t) {
				t.printStackTrace();
				// A network failure only hides the progress; the list already on screen stays.
				mUtility.HideProgress();
			}
		});
	}

	/**
	 * Method to unmatch person
	 *
	 * @param username - String - username of another user whom we are performing unmatch
	 */
	public void UnmatchPerson(String username) {
		mUtility.ShowProgress();
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo borrar @" + username);
		Call<VoLookupEmail> unmatchPerson = mServiceAPI.unMatchPerson(mHashMap);
		unmatchPerson.enqueue(new Callback<VoLookupEmail>() {
			@Override
			public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
				mUtility.HideProgress();
				VoLookupEmail mLookupEmail = response.body();
				// Action to be performed for code is "ok"- get the list of matches
				if (mLookupEmail != null && mLookupEmail.getCode().equalsIgnoreCase("ok")) {
					GetMatches(false);
				}

				// Action to be performed for code is "error"- Login With Another Device
				if (mLookupEmail != null && mLookupEmail.getCode().equalsIgnoreCase("error")) {
					mActivity.LoginWithOtherDevice();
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
	 * Method for send flower to another person
	 *
	 * @param username - String - username of another user whom we send flower
	 */
	public void SendFlower(String username) {
		mUtility.ShowProgress();
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo flor @" + username);
		Call<VoLookupEmail> sendFlower = mServiceAPI.sendFlower(mHashMap);
		sendFlower.enqueue(new Callback<VoLookupEmail>() {
			@Override
			public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
				mUtility.HideProgress();
				VoLookupEmail mLookupEmail = response.body();
				if (mLookupEmail != null) {
					//Action to be performed for code is "ok"- flower is sent
					if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.
								text_flower_sent_popup), Toast.LENGTH_SHORT).show();
						// Action for code is "ok"-get list of matches
						GetMatches(false);
						// Action for code is "error"-if message is not empty then
						// if message is "bad authentication"-Code User Login Another Device
						// if message contains "Not enought flowers"-show the not enough flowers popup
					} else if (mLookupEmail.getCode().equalsIgnoreCase("error")) {
						// Errors are told apart by message. "bad authentication" leads to
						// LoginWithOtherDevice. A message containing "Not enought flowers",
						// matched exactly as spelled and case-sensitive, opens the store popup.
						// Any other non-empty message shows nothing. A null or empty message shows
						// the generic not-enough-flowers error.
						if (mLookupEmail.getMessage() != null && !mLookupEmail.getMessage().equalsIgnoreCase("")) {
							if (mLookupEmail.getMessage().equalsIgnoreCase("bad authentication")) {
								mActivity.LoginWithOtherDevice();
							} else if (mLookupEmail.getMessage().contains("Not enought flowers")) {
								// while clicking on send flower when no flower is available
								// a popup for not enough flowers will be shown
								final Dialog dialog = new Dialog(mActivity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.not_enough_flower_popup);
								dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
										WindowManager.LayoutParams.WRAP_CONTENT);
								dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

								Button okButton = (Button) dialog.findViewById(R.id.not_enough_flower_button_ok);
								//ok in the message popup will work as it redirects to Store purchase page
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										FragmentPurchaseStore mFragmentPurchaseStore = new FragmentPurchaseStore();
										mActivity.replacesFragment(mFragmentPurchaseStore, true, null, 1);
										dialog.dismiss();
									}
								});

								dialog.show();
							}
						} else {
							mUtility.errorDialog(mActivity.getResources().getString(R.string.not_enough_flower));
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
	 * Method to reply user as accept the request
	 *
	 * @param username - String - username of another user whom we are performing accept
	 */
	public void SayYes(String username) {
		mUtility.ShowProgress();
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo si @" + username);
		Call<VoLookupEmail> sayYes = mServiceAPI.sayYes(mHashMap);
		sayYes.enqueue(new Callback<VoLookupEmail>() {
			@Override
			public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
				mUtility.HideProgress();
				VoLookupEmail mLookupEmail = response.body();
				// Action performed for code is "ok"-get list of matches
				if (mLookupEmail != null) {
					// Only "ok" refreshes the list. An "error" with a null or empty message, or
					// any other code, shows nothing.
					if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
						GetMatches(false);
						// Action performed for code is "error"-display error message
					} else if (mLookupEmail.getCode().equalsIgnoreCase("error") && mLookupEmail.getMessage() != null
							&& !mLookupEmail.getMessage().equalsIgnoreCase("")) {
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
				mUtility.HideProgress();
				t.printStackTrace();
			}
		});
	}

	/**
	 * Method to reply user on like request
	 *
	 * @param username - String - username of another user whom we are performing like no
	 */
	public void SayNo(String username) {
		mUtility.ShowProgress();
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo no @" + username);
		Call<VoLookupEmail> sayNo = mServiceAPI.sayNo(mHashMap);
		sayNo.enqueue(new Callback<VoLookupEmail>() {
			@Override
			public void onResponse(Call<VoLookupEmail> call, Response<VoLookupEmail> response) {
				mUtility.HideProgress();
				VoLookupEmail mLookupEmail = response.body();
				// Same rules as SayYes: "ok" refreshes, "bad authentication" leads to
				// LoginWithOtherDevice, and other non-empty error messages are shown in a dialog.
				if (mLookupEmail != null) {
					//Action performed for code is 'ok'-get the list of matches
					if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
						GetMatches(false);
					}
					//Action performed for code is 'error'-- display error message
					else if (mLookupEmail.getCode().equalsIgnoreCase("error") && mLookupEmail.getMessage() != null
							&& !mLookupEmail.getMessage().equalsIgnoreCase("")) {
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
				mUtility.HideProgress();
				t.printStackTrace();
			}
		});
	}

	/**
	 * Method to refresh the list when the fragment is attached
	 */
	public void NotifyDataSetChanges() {
		// onBindViewHolder calls getResources, which needs an attached fragment, so the refresh is
		// skipped when detached.
		if (isAdded() && mMatchesAdapter != null) {
			mMatchesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Method for list of matches which has counters or messages
	 */
	private void GetCounterValues() {
		// Asks for users with unread items using the "piropazo unread" subject. It runs after each
		// successful match fetch, so the counters land on the fresh people list.
		Map<String, String> mHashMap = new HashMap<>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo unread");
		Call<VoGetCounter> getCounterValues = mServiceAPI.getCounter(mHashMap);
		getCounterValues.enqueue(new Callback<VoGetCounter>() {
			@Override
			public void onResponse(Call<VoGetCounter> call, Response<VoGetCounter> response) {
				mGetCounter = response.body();
				if (mGetCounter != null) {
					//Action to be performed when code is 'ok'
					if (mGetCounter.getCode().equalsIgnoreCase("ok")) {
						if (mGetCounter.getItems() != null && mGetCounter.getItems().size() > 0) {
							// The badge shows how many entries came back, not the sum of their
							// counters. Example: entries for three users with 2, 5 and 1 unread
							// show "3".
							mActivity.mTextViewHeartCount.setText("" + mGetCounter.getItems().size());
							mActivity.mTextViewHeartCount.setVisibility(View.VISIBLE);
							//Loop to match the counter values
							if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null
									&& mActivity.mMatches.getPeople().size() != 0) {
								// Copies unread counts onto the cached people by username,
								// compared ignoring case. This makes people × items comparisons. A
								// person missing from the items keeps whatever counter it had
								// before. The counter arrives as a string, and a non-numeric value
								// makes parseInt throw.
								for (int i = 0; i < mActivity.mMatches.getPeople().size(); i++) {
									for (int j = 0; j < mGetCounter.getItems().size(); j++) {
										if (mActivity.mMatches.getPeople().get(i).getUsername().equalsIgnoreCase
												(mGetCounter.getItems().get(j).getUsername())) {
											mActivity.mMatches.getPeople().get(i).setCounter
													(Integer.parseInt(mGetCounter.getItems().get(j).getCounter()));
										}
									}
								}
							}
							if (mMatchesAdapter != null) {
								mMatchesAdapter.notifyDataSetChanged();
							} else {
								if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null) {
									// Going for Collection Grid View
									mMatchesAdapter = new MatchesAdpter();
									GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
									mRecyclerViewMatches.setLayoutManager(mGridLayoutManager);
									mRecyclerViewMatches.setAdapter(mMatchesAdapter);
								}
							}
							CountFilterOptions();
						} else {
							// With no unread entries, the badge is hidden and the grid and filter
							// totals are left as they are.
							mActivity.mTextViewHeartCount.setVisibility(View.GONE);
						}
					} else {
						// Any code other than "ok" still refreshes the grid and totals before the
						// message is handled.
						mActivity.mTextViewHeartCount.setVisibility(View.GONE);
						if (mMatchesAdapter != null) {
							mMatchesAdapter.notifyDataSetChanged();
						} else {
							if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null) {
								// Going for Collection Grid View
								mMatchesAdapter = new MatchesAdpter();
								GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
								mRecyclerViewMatches.setLayoutManager(mGridLayoutManager);
								mRecyclerViewMatches.setAdapter(mMatchesAdapter);
							}
						}
						CountFilterOptions();
						// "bad authentication" means the user logged in with another device, otherwise show the message
						if (mGetCounter.getMessage() != null && !mGetCounter.getMessage().equalsIgnoreCase("")) {
							if (mGetCounter.getMessage().equalsIgnoreCase("bad authentication")) {
								mActivity.LoginWithOtherDevice();
							} else {
								mUtility.errorDialog(mGetCounter.getMessage());
							}
						}
					}
				} else {
					// A missing body hides the badge like an empty unread list, but the grid and
					// totals are still refreshed.
					mActivity.mTextViewHeartCount.setVisibility(View.GONE);
					if (mMatchesAdapter != null) {
						mMatchesAdapter.notifyDataSetChanged();
					} else {
						if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null) {
							// Going for Collection Grid View
							mMatchesAdapter = new MatchesAdpter();
							GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
							mRecyclerViewMatches.setLayoutManager(mGridLayoutManager);
							mRecyclerViewMatches.setAdapter(mMatchesAdapter);
						}
					}
					CountFilterOptions();
				}
			}

			@Override
			public void onFailure(Call<VoGetCounter> call, Throwable t) {
				t.printStackTrace();
			}

		});
	}

	/**
	 * Grid adapter over the activity's mMatchesList. Each row shows the current user next to the
	 * other person, and its layout and buttons depend on the row type.
	 */
	public class MatchesAdpter extends RecyclerView.Adapter<MatchesAdpter.MatchesViewHolder> implements Filterable {

		@Override
		public MatchesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View rowView = mActivity.getLayoutInflater().inflate(R.layout.raw_matches_list, viewGroup, false);
			return new MatchesViewHolder(rowView);
		}

		@Override
		public int getItemCount() {
			// A null list is shown as an empty grid.
			return mActivity.mMatchesList != null ? mActivity.mMatchesList.size() : 0;
		}

		@Override
		public void onBindViewHolder(final MatchesViewHolder viewHolder, final int i) {
			// on click of profile of user the user will redirected  to profile page and profile info page
			// while going to that page some details are also pass
			viewHolder.mCircleImageViewProfile1FirstUpper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle mBundle = new Bundle();
					FragmentProfileInfo mFragmentProfileInfo = new FragmentProfileInfo();
					mBundle.putBoolean("isFromMatches", true);
					mBundle.putBoolean("isFirstTime", false);
					// Replace with the self profile screen
					mActivity.replacesFragment(mFragmentProfileInfo, true, mBundle, 1);
				}
			});

			// on click of profile of user the user will redirected  to profile page and profile info page
			// while going to that page some details are also pass
			viewHolder.mCircleImageViewProfile1SecondUpper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle mBundle = new Bundle();
					FragmentProfileInfo mFragmentProfileInfo = new FragmentProfileInfo();
					mBundle.putBoolean("isFromMatches", true);
					mBundle.putBoolean("isFirstTime", false);
					// Replace with the self profile screen
					mActivity.replacesFragment(mFragmentProfileInfo, true, mBundle, 1);

				}
			});

			// on click of profile of user the user will redirected  to another user profile page and profile info page
			// while going to that page some details are also pass
			// ex: Username, PictureURL, isFromMatches boolean value
			viewHolder.mCircleImageViewProfile2FirstUpper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentProfile mFragmentProfile = new FragmentProfile();
					Bundle mBundle = new Bundle();
					mBundle.putString("username", mActivity.mMatchesList.
							get(i).getUsername());
					mBundle.putString("pictureURL", mActivity.mMatchesList.
							get(i).getPictureURL());
					mBundle.putBoolean("isFromMatches", true);
					// Replace the fragment in MainActivity
					mActivity.replacesFragment(mFragmentProfile, true, mBundle, 1);
				}
			});

			viewHolder.mCircleImageViewProfile2SecondUpper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentProfile mFragmentProfile = new FragmentProfile();
					Bundle mBundle = new Bundle();
					if (mActivity.mMatchesList != null) {
						mBundle.putString("username", mActivity.mMatchesList.
								get(i).getUsername());
						mBundle.putString("pictureURL", mActivity.mMatchesList.
								get(i).getPictureURL());
						mBundle.putBoolean("isFromMatches", true);
					}
					// Replace the fragment in MainActivity
					mActivity.replacesFragment(mFragmentProfile, true, mBundle, 1);
				}
			});
			// if counter is not zero a chat bubble will be displayed
			if (mActivity.mMatchesList.get(i).getCounter() != 0) {
				viewHolder.mRelativeLayoutChatcount.setVisibility(View.VISIBLE);
				viewHolder.mTextViewNotification.setText("" + mActivity.mMatchesList.get(i).getCounter());
			} else {
				viewHolder.mRelativeLayoutChatcount.setVisibility(View.GONE);
			}
			//for type MATCH the first upper layout will be displayed
			if (mActivity.mMatchesList.get(i).getType().equalsIgnoreCase("MATCH")) {
				// MATCH rows get the add, message, flower and cancel icons, but no accept.
				viewHolder.mImageViewAdd.setVisibility(View.VISIBLE);
				viewHolder.mImageViewAccept.setVisibility(View.GONE);
				viewHolder.mImageViewMessage.setVisibility(View.VISIBLE);
				viewHolder.mImageViewFlower.setVisibility(View.VISIBLE);
				viewHolder.mImageViewCancel.setVisibility(View.VISIBLE);
				// Getting the time date from the service
				try {
					// matched_on is parsed as yyyy-MM-dd HH:mm:ss and shown as M/dd/yyyy after the
					// "since" text. Locale.ENGLISH keeps parsing independent of the device
					// language. A null or malformed value is caught and leaves the date text
					// unchanged.
					SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					Date mDate = mSimpleDateFormat.parse(mActivity.mMatchesList.get(i).getMatched_on());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/dd/yyyy", Locale.ENGLISH);
					viewHolder.mTextViewDate.setText(getResources().getString(R.string.text_since) + " " + simpleDateFormat.format(mDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// by using the image loader the image is downloaded from service and it is displayed in image view
				// if image is not available it will be set to default image
				viewHolder.mRelativeLayoutFirstUpper.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayoutSecondUpper.setVisibility(View.GONE);
				// Gender "M" selects the male ring and image options, and any other non-null
				// gender selects the female ones. A null gender sets no ring or picture. An empty
				// picture URL falls back to the avatar drawable.
				if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null) {
					if (mActivity.mProfile.getProfile().getGender() != null) {
						if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
							viewHolder.mCircleImageViewProfile1RingFirstUpper.setImageResource(R.drawable.male_circle);
						} else {
							viewHolder.mCircleImageViewProfile1RingFirstUpper.setImageResource(R.drawable.female_circle);
						}
					}
					if (mActivity.mProfile.getProfile().getPictureHTTP() != null && !mActivity.mProfile.getProfile().getPictureHTTP().equalsIgnoreCase("")) {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile()
												.getPictureHTTP(), viewHolder.mCircleImageViewProfile1FirstUpper,
										mActivity.optionsMale, mActivity.animateFirstListener);
							} else {
								mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile()
												.getPictureHTTP(), viewHolder.mCircleImageViewProfile1FirstUpper,
										mActivity.optionsFemale, mActivity.animateFirstListener);
							}
						}
					} else {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								viewHolder.mCircleImageViewProfile1FirstUpper
										.setImageResource(R.drawable.male_avtar);
							} else {
								viewHolder.mCircleImageViewProfile1FirstUpper
										.setImageResource(R.drawable.female_avtar);
							}
						}
					}
				}

				// The other person's picture is loaded only when the picture flag is "1";
				// otherwise the gender avatar is shown.
				if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
									viewHolder.mCircleImageViewProfile2FirstUpper,
									mActivity.optionsMale,
									mActivity.animateFirstListener);
						} else {
							mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
									viewHolder.mCircleImageViewProfile2FirstUpper,
									mActivity.optionsFemale,
									mActivity.animateFirstListener);
						}
					}
				} else {
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							viewHolder.mCircleImageViewProfile2FirstUpper
									.setImageResource(R.drawable.male_avtar);
						} else {
							viewHolder.mCircleImageViewProfile2FirstUpper
									.setImageResource(R.drawable.female_avtar);
						}
					}
				}
				if (mActivity.mMatchesList.get(i).getGender() != null) {
					if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
						viewHolder.mCircleImageViewProfile2RingFirstUpper.setImageResource(R.drawable.male_circle);
					} else {
						viewHolder.mCircleImageViewProfile2RingFirstUpper.setImageResource(R.drawable.female_circle);
					}
				}
				//for type WAITING the first upper layout will be displayed
			} else if (mActivity.mMatchesList.get(i).getType().equalsIgnoreCase("WAITING")) {
				// WAITING rows can accept or cancel, with no chat, flower or unread bubble.
				viewHolder.mImageViewAdd.setVisibility(View.GONE);
				viewHolder.mImageViewAccept.setVisibility(View.VISIBLE);
				viewHolder.mImageViewMessage.setVisibility(View.GONE);
				viewHolder.mImageViewFlower.setVisibility(View.GONE);
				viewHolder.mImageViewCancel.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayoutChatcount.setVisibility(View.GONE);
				// Getting the time left value from the service
				viewHolder.mTextViewDate.setText(mActivity.mMatchesList
						.get(i).getTime_left() + " " + getResources().getString(R.string.text_days_to_go));
				// by using the image loader the image is downloaded from service and it is displayed in image view
				// if image is not available it will be set to default image
				viewHolder.mRelativeLayoutFirstUpper.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayoutSecondUpper.setVisibility(View.GONE);
				if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null) {
					if (mActivity.mProfile.getProfile().getGender() != null) {
						if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
							viewHolder.mCircleImageViewProfile1RingFirstUpper.setImageResource(R.drawable.male_circle);
						} else {
							viewHolder.mCircleImageViewProfile1RingFirstUpper.setImageResource(R.drawable.female_circle);
						}
					}
					if (mActivity.mProfile.getProfile().getPictureHTTP() != null && !mActivity.mProfile.getProfile().getPictureHTTP().equalsIgnoreCase("")) {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile()
												.getPictureHTTP(), viewHolder.mCircleImageViewProfile1FirstUpper,
										mActivity.optionsMale, mActivity.animateFirstListener);
							} else {
								mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile()
												.getPictureHTTP(), viewHolder.mCircleImageViewProfile1FirstUpper,
										mActivity.optionsFemale, mActivity.animateFirstListener);
							}
						}
					} else {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								viewHolder.mCircleImageViewProfile1FirstUpper
										.setImageResource(R.drawable.male_avtar);
							} else {
								viewHolder.mCircleImageViewProfile1FirstUpper
										.setImageResource(R.drawable.female_avtar);
							}
						}
					}
				}
				if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
									viewHolder.mCircleImageViewProfile2FirstUpper,
									mActivity.optionsMale,
									mActivity.animateFirstListener);
						} else {
							mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
									viewHolder.mCircleImageViewProfile2FirstUpper,
									mActivity.optionsFemale,
									mActivity.animateFirstListener);
						}
					}
				} else {
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							viewHolder.mCircleImageViewProfile2FirstUpper
									.setImageResource(R.drawable.male_avtar);
						} else {
							viewHolder.mCircleImageViewProfile2FirstUpper
									.setImageResource(R.drawable.female_avtar);
						}
					}
				}
				if (mActivity.mMatchesList.get(i).getGender() != null) {
					if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
						viewHolder.mCircleImageViewProfile2RingFirstUpper.setImageResource(R.drawable.male_circle);
					} else {
						viewHolder.mCircleImageViewProfile2RingFirstUpper.setImageResource(R.drawable.female_circle);
					}
				}
				//for type LIKE the second upper layout will be displayed
			} else if (mActivity.mMatchesList.get(i).getType().equalsIgnoreCase("LIKE")) {
				// LIKE rows can only send a flower or cancel.
				viewHolder.mImageViewAdd.setVisibility(View.GONE);
				viewHolder.mImageViewAccept.setVisibility(View.GONE);
				viewHolder.mImageViewMessage.setVisibility(View.GONE);
				viewHolder.mImageViewFlower.setVisibility(View.VISIBLE);
				viewHolder.mImageViewCancel.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayoutChatcount.setVisibility(View.GONE);
				// Getting the time left value from the service
				viewHolder.mTextViewDate.setText(mActivity.mMatchesList.get(i)
						.getTime_left() + " " + getResources().getString(R.string.text_days_to_go));
				// by using the image loader the image is downloaded from service and it is displayed in image view
				// if image is not available it will be set to default image
				viewHolder.mRelativeLayoutFirstUpper.setVisibility(View.GONE);
				viewHolder.mRelativeLayoutSecondUpper.setVisibility(View.VISIBLE);
				if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null) {
					if (mActivity.mProfile.getProfile().getGender() != null) {
						if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
							viewHolder.mCircleImageViewProfile1RingSecondUpper.setImageResource(R.drawable.male_circle);
						} else {
							viewHolder.mCircleImageViewProfile1RingSecondUpper.setImageResource(R.drawable.female_circle);
						}
					}
					if (mActivity.mProfile.getProfile().getPictureHTTP() != null && !mActivity.mProfile.getProfile().getPictureHTTP().equalsIgnoreCase("")) {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(),
										viewHolder.mCircleImageViewProfile1SecondUpper,
										mActivity.optionsMale,
										mActivity.animateFirstListener);
							} else {
								mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(),
										viewHolder.mCircleImageViewProfile1SecondUpper,
										mActivity.optionsFemale,
										mActivity.animateFirstListener);
							}
						}
					} else {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								viewHolder.mCircleImageViewProfile1SecondUpper.setImageResource(R.drawable.male_avtar);
							} else {
								viewHolder.mCircleImageViewProfile1SecondUpper.setImageResource(R.drawable.female_avtar);
							}
						}
					}
				}
				if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
									viewHolder.mCircleImageViewProfile2SecondUpper,
									mActivity.optionsMale,
									mActivity.animateFirstListener);
						} else {
							mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
									viewHolder.mCircleImageViewProfile2SecondUpper,
									mActivity.optionsFemale,
									mActivity.animateFirstListener);
						}
					}
				} else {
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							viewHolder.mCircleImageViewProfile2SecondUpper
									.setImageResource(R.drawable.male_avtar);
						} else {
							viewHolder.mCircleImageViewProfile2SecondUpper
									.setImageResource(R.drawable.female_avtar);
						}
					}
				}
				if (mActivity.mMatchesList.get(i).getGender() != null) {
					if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
						viewHolder.mCircleImageViewProfile2RingSecondUpper.setImageResource(R.drawable.male_circle);
					} else {
						viewHolder.mCircleImageViewProfile2RingSecondUpper.setImageResource(R.drawable.female_circle);
					}
				}
			}

			// Accept button for accepting another user profile as a match
			viewHolder.mImageViewAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a connection, only the error dialog is shown and no request is sent.
					if (mUtility.haveInternet()) {
						SayYes(mActivity.mMatchesList.get(i).getUsername());
					} else {
						mUtility.errorDialog(getResources().getString(R.string.no_internet));
					}
				}
			});
			// Message button for redirecting to chat with another user profile
			viewHolder.mImageViewMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The unread count is cleared locally before the chat opens; no request is
					// sent for it here.
					int mIntUnread = mActivity.mMatchesList.get(i).getCounter();
					mActivity.mMatchesList.get(i).setCounter(0);
					if (mMatchesAdapter != null) {
						mMatchesAdapter.notifyDataSetChanged(); //refreshing data
					}
					// The heart badge counts users with unread items, so it drops by one for each
					// opened chat that had some. Example: "3" becomes "2", while "1" or an empty
					// badge clears the text and hides it. Badge text that is not a number makes
					// parseInt throw.
					String mStringCount = mActivity.mTextViewHeartCount.getText().toString();
					if (mIntUnread > 0 && !mStringCount.equalsIgnoreCase("") && !mStringCount.equalsIgnoreCase("1")) {
						int counter = Integer.parseInt(mStringCount);
						counter = counter - 1;
						mActivity.mTextViewHeartCount.setText("" + counter);
					} else if (mIntUnread > 0) {
						mActivity.mTextViewHeartCount.setText("");
						mActivity.mTextViewHeartCount.setVisibility(View.GONE);
					}

					FragmentChat mFragmentChat = new FragmentChat();
					Bundle mBundle = new Bundle();
					mBundle.putString("username", mActivity.mMatchesList.get(i).getUsername());
					mBundle.putBoolean("isFromNotification", false);
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						mBundle.putString("gender", mActivity.mMatchesList.get(i).getGender());
					}
					// A picture flag other than "1" passes an empty picture string to the chat.
					if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
						mBundle.putString("picture", mActivity.mMatchesList.get(i).getPictureURL());
					} else {
						mBundle.putString("picture", "");
					}
					// Add the chat fragment in MainActivity
					mActivity.addFragment(mFragmentChat, true, mBundle, 1);
				}
			});

			// Flower button for sending flower to user another user profile
			viewHolder.mImageViewFlower.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays empty when gender is null, so the sentence is built without a pronoun.
					String gender_text = "";

					final Dialog dialog = new Dialog(mActivity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.matches_send_flower_popup);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

					Button sendButton = (Button) dialog.findViewById(R.id.matches_send_flower_button_send);
					Button cancelButton = (Button) dialog.findViewById(R.id.matches_send_flower_button_cancel);
					mCircularImageViewFlowerPopup = (CircularImageView) dialog.findViewById(R.id.matches_send_flower_img_profile);
					mCircularImageViewFlowerPopupRing = (CircularImageView) dialog.findViewById(R.id.matches_send_flower_img_profile_ring);
					mTextViewFlowerText = (TextView) dialog.findViewById(R.id.matches_send_flower_popup_textview_sendflower);

					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							mCircularImageViewFlowerPopupRing.setImageResource(R.drawable.male_circle);
						} else {
							mCircularImageViewFlowerPopupRing.setImageResource(R.drawable.female_circle);
						}
					}

					if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
						if (mActivity.mMatchesList.get(i).getGender() != null) {
							if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
								mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
										mCircularImageViewFlowerPopup,
										mActivity.optionsMale,
										mActivity.animateFirstListener);
							} else {
								mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
										mCircularImageViewFlowerPopup,
										mActivity.optionsFemale,
										mActivity.animateFirstListener);
							}
						}
					} else {
						if (mActivity.mMatchesList.get(i).getGender() != null) {
							if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
								mCircularImageViewFlowerPopup.setImageResource(R.drawable.male_avtar);
							} else {
								mCircularImageViewFlowerPopup.setImageResource(R.drawable.female_avtar);
							}
						}
					}
					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							gender_text = "him";
						} else {
							gender_text = "her";
						}
					}
					// The username is wrapped in a font tag so Html.fromHtml colours it.
					// text_send_flower takes the coloured name first and the pronoun second.
					String coloredText = "<font color='#6A9454'>@" + mActivity.mMatchesList.get(i).getUsername() + "</font>";
					//Send Flower popup text update according to username and gender
					String text = String.format(getResources().getString(R.string.text_send_flower),
							coloredText, gender_text);
					mTextViewFlowerText.setText(Html.fromHtml(text));

					// Send button for sending flower to another user
					sendButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mUtility.haveInternet()) {
								SendFlower(mActivity.mMatchesList.get(i).getUsername());
							} else {
								mUtility.errorDialog(getResources().getString(R.string.no_internet));
							}
							// The dialog closes whether or not a request was sent.
							dialog.dismiss();
						}
					});

					// Cancel button for cancelling the dialog box
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});

			// Cancel button for unmatching or cancel the wait
			viewHolder.mImageViewCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// One confirmation dialog serves MATCH, WAITING and LIKE rows; the unmatch
					// button picks the request by type.
					final Dialog unmatchDialog = new Dialog(mActivity);
					unmatchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					unmatchDialog.setContentView(R.layout.matches_unmatch_popup);
					unmatchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					unmatchDialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

					mTextViewUnmatchText = (TextView) unmatchDialog.findViewById(R.id.matches_unmatch_popup_textview_unmatch_text);
					mButtonUnmatch = (Button) unmatchDialog.findViewById(R.id.matches_unmatch_button_unmatch);
					mButtonCancel = (Button) unmatchDialog.findViewById(R.id.matches_unmatch_button_cancel);
					mCircularImageViewUnmatchProfile1 = (CircularImageView) unmatchDialog.findViewById(R.id.matches_unmatch_img_profile1);
					mCircularImageViewUnmatchProfile1Ring = (CircularImageView) unmatchDialog.findViewById(R.id.matches_unmatch_img_profile1_ring);
					mCircularImageViewUnmatchProfile2 = (CircularImageView) unmatchDialog.findViewById(R.id.matches_unmatch_img_profile2);
					mCircularImageViewUnmatchProfile2Ring = (CircularImageView) unmatchDialog.findViewById(R.id.matches_unmatch_img_profile2_ring);

					if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null) {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
								mCircularImageViewUnmatchProfile1Ring.setImageResource(R.drawable.male_circle);
							} else {
								mCircularImageViewUnmatchProfile1Ring.setImageResource(R.drawable.female_circle);
							}
						}
						if (mActivity.mProfile.getProfile().getPictureHTTP() != null && !mActivity.mProfile.getProfile().getPictureHTTP().equalsIgnoreCase("")) {
							if (mActivity.mProfile.getProfile().getGender() != null) {
								if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
									mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(),
											mCircularImageViewUnmatchProfile1,
											mActivity.optionsMale,
											mActivity.animateFirstListener);
								} else {
									mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(),
											mCircularImageViewUnmatchProfile1,
											mActivity.optionsFemale,
											mActivity.animateFirstListener);
								}
							}
						} else {
							if (mActivity.mProfile.getProfile().getGender() != null) {
								if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
									mCircularImageViewUnmatchProfile1.setImageResource(R.drawable.male_avtar);
								} else {
									mCircularImageViewUnmatchProfile1.setImageResource(R.drawable.female_avtar);
								}
							}
						}
					}

					if (mActivity.mMatchesList.get(i).getGender() != null) {
						if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
							mCircularImageViewUnmatchProfile2Ring.setImageResource(R.drawable.male_circle);
						} else {
							mCircularImageViewUnmatchProfile2Ring.setImageResource(R.drawable.female_circle);
						}
					}

					if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
						if (mActivity.mMatchesList.get(i).getPictureURL() != null && !mActivity.mMatchesList.get(i).getPictureURL().equalsIgnoreCase("")) {
							if (mActivity.mMatchesList.get(i).getGender() != null && mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
								mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
										mCircularImageViewUnmatchProfile2,
										mActivity.optionsMale,
										mActivity.animateFirstListener);
							} else {
								mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
										mCircularImageViewUnmatchProfile2,
										mActivity.optionsFemale,
										mActivity.animateFirstListener);
							}
						}
					} else {
						if (mActivity.mMatchesList.get(i).getGender() != null) {
							if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
								mCircularImageViewUnmatchProfile2.setImageResource(R.drawable.male_avtar);
							} else {
								mCircularImageViewUnmatchProfile2.setImageResource(R.drawable.female_avtar);
							}
						}
					}

					String coloredText = "<font color='#6A9454'>@" + mActivity.mMatchesList.get(i).getUsername() + "</font>";
					String text = String.format(getResources().getString(R.string.text_unmatch_text), coloredText);
					mTextViewUnmatchText.setText(Html.fromHtml(text));
					mButtonUnmatch.setText(getResources().getString(R.string.text_unmatch));
					mButtonCancel.setText(getResources().getString(R.string.text_cancel));

					// On Click of unmatch button
					mButtonUnmatch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mUtility.haveInternet()) {
								// MATCH rows are removed with the "borrar" command. WAITING and
								// LIKE rows are answered with "no".
								if (mActivity.mMatchesList.get(i).getType().equalsIgnoreCase("MATCH")) {
									UnmatchPerson(mActivity.mMatchesList.get(i).getUsername());
								} else {
									SayNo(mActivity.mMatchesList.get(i).getUsername());
								}
							} else {
								mUtility.errorDialog(getResources().getString(R.string.no_internet));
							}

							// The animation dialog opens whether or not a request was sent, and
							// closes itself when the left-corner animation ends.
							final Dialog dialog = new Dialog(mActivity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.matches_unmatch_popup_animation);

							animAccelerateLeftCorner = AnimationUtils.loadAnimation(mActivity,
									R.anim.slide_in_from_left_corner);
							animAccelerateRightCorner = AnimationUtils.loadAnimation(mActivity,
									R.anim.slide_in_from_right_corner);

							mCircularImageViewUnmatchedProfile1 = (CircularImageView) dialog.findViewById(R.id.matches_unmatch_animation_img_profile1);
							mCircularImageViewUnmatchedProfile1Ring = (CircularImageView) dialog.findViewById(R.id.matches_unmatch_animation_img_profile1_ring);
							mCircularImageViewUnmatchedProfile2 = (CircularImageView) dialog.findViewById(R.id.matches_unmatch_animation_img_profile2);
							mCircularImageViewUnmatchedProfile2Ring = (CircularImageView) dialog.findViewById(R.id.matches_unmatch_animation_img_profile2_ring);
							mRelativeLayoutAnimationProfile1 = (RelativeLayout) dialog.findViewById(R.id.matches_unmatch_animation_relative_profile1);
							mRelativeLayoutAnimationProfile2 = (RelativeLayout) dialog.findViewById(R.id.matches_unmatch_animation_relative_profile2);

							if (mActivity.mProfile != null && mActivity.mProfile.getProfile() != null) {
								if (mActivity.mProfile.getProfile().getGender() != null) {
									if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
										mCircularImageViewUnmatchedProfile1Ring.setImageResource(R.drawable.male_circle);
									} else {
										mCircularImageViewUnmatchedProfile1Ring.setImageResource(R.drawable.female_circle);
									}
								}
								if (mActivity.mProfile.getProfile().getPictureHTTP() != null && !mActivity.mProfile.getProfile().getPictureHTTP().equalsIgnoreCase("")) {
									if (mActivity.mProfile.getProfile().getGender() != null) {
										if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
											mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(),
													mCircularImageViewUnmatchedProfile1,
													mActivity.optionsMale,
													mActivity.animateFirstListener);
										} else {
											mActivity.imageLoader.displayImage(mActivity.mProfile.getProfile().getPictureHTTP(),
													mCircularImageViewUnmatchedProfile1,
													mActivity.optionsFemale,
													mActivity.animateFirstListener);
										}
									}
								} else {
									if (mActivity.mProfile.getProfile().getGender() != null) {
										if (mActivity.mProfile.getProfile().getGender().equalsIgnoreCase("M")) {
											mCircularImageViewUnmatchedProfile1.setImageResource(R.drawable.male_avtar);
										} else {
											mCircularImageViewUnmatchedProfile1.setImageResource(R.drawable.female_avtar);
										}
									}
								}
							}

							if (mActivity.mMatchesList.get(i).getGender() != null) {
								if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
									mCircularImageViewUnmatchedProfile2Ring.setImageResource(R.drawable.male_circle);
								} else {
									mCircularImageViewUnmatchedProfile2Ring.setImageResource(R.drawable.female_circle);
								}
							}

							if (mActivity.mMatchesList.get(i).getPicture().equalsIgnoreCase("1")) {
								if (mActivity.mMatchesList.get(i).getPictureURL() != null && !mActivity.mMatchesList.get(i).getPictureURL().equalsIgnoreCase("")) {
									if (mActivity.mMatchesList.get(i).getGender() != null && mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
										mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
												mCircularImageViewUnmatchedProfile2,
												mActivity.optionsMale,
												mActivity.animateFirstListener);
									} else {
										mActivity.imageLoader.displayImage(mActivity.mMatchesList.get(i).getPictureURL(),
												mCircularImageViewUnmatchedProfile2,
												mActivity.optionsFemale,
												mActivity.animateFirstListener);
									}
								}
							} else {
								if (mActivity.mMatchesList.get(i).getGender() != null) {
									if (mActivity.mMatchesList.get(i).getGender().equalsIgnoreCase("M")) {
										mCircularImageViewUnmatchedProfile2.setImageResource(R.drawable.male_avtar);
									} else {
										mCircularImageViewUnmatchedProfile2.setImageResource(R.drawable.female_avtar);
									}
								}
							}

							mRelativeLayoutAnimationProfile1.startAnimation(animAccelerateLeftCorner);
							mRelativeLayoutAnimationProfile2.startAnimation(animAccelerateRightCorner);
							// The listener is attached after startAnimation and still catches the
							// end, because the animation runs on later frames.
							animAccelerateLeftCorner.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									dialog.dismiss();
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});

							dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
									WindowManager.LayoutParams.WRAP_CONTENT);
							dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
							dialog.show();
							// The confirmation closes only after the animation dialog is shown.
							unmatchDialog.dismiss();
						}
					});

					// Cancelling this dialog for unmatching
					mButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							unmatchDialog.dismiss();
						}
					});

					unmatchDialog.show();

				}
			});
		}

		@Override
		public Filter getFilter() {
			// Every adapter returns the fragment's single ItemFilter, created again only if the
			// field is null.
			if (mFilter == null)
				mFilter = new ItemFilter();
			return mFilter;
		}

		// View Holder to hold the items rows of RecyclerView
		public class MatchesViewHolder extends RecyclerView.ViewHolder {
			TextView mTextViewDate;
			RelativeLayout mRelativeLayoutFirstUpper, mRelativeLayoutSecondUpper, mRelativeLayoutChatcount;
			CircularImageView mCircleImageViewProfile1FirstUpper, mCircleImageViewProfile2FirstUpper;
			CircularImageView mCircleImageViewProfile1RingFirstUpper, mCircleImageViewProfile2RingFirstUpper;
			CircularImageView mCircleImageViewProfile1SecondUpper, mCircleImageViewProfile2SecondUpper;
			CircularImageView mCircleImageViewProfile1RingSecondUpper, mCircleImageViewProfile2RingSecondUpper;
			ImageView mImageViewAdd, mImageViewAccept, mImageViewMessage, mImageViewFlower, mImageViewCancel;
			TextView mTextViewNotification;

			public MatchesViewHolder(View rowView) {
				super(rowView);
				mTextViewDate = (TextView) rowView.
						findViewById(R.id.raw_matches_textview_date);

				mRelativeLayoutFirstUpper = (RelativeLayout) rowView.
						findViewById(R.id.raw_matches_list_relative_first_profile_upper);
				mCircleImageViewProfile1FirstUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile1_first_upper);
				mCircleImageViewProfile2FirstUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile2_first_upper);
				mCircleImageViewProfile1RingFirstUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile1_ring_first_upper);
				mCircleImageViewProfile2RingFirstUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile2_ring_first_upper);

				mRelativeLayoutSecondUpper = (RelativeLayout) rowView.
						findViewById(R.id.raw_matches_list_relative_second_profile_upper);
				mCircleImageViewProfile1SecondUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile1_second_upper);
				mCircleImageViewProfile2SecondUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile2_second_upper);
				mCircleImageViewProfile1RingSecondUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile1_ring_second_upper);
				mCircleImageViewProfile2RingSecondUpper = (CircularImageView) rowView.
						findViewById(R.id.raw_matches_img_profile2_ring_second_upper);

				mRelativeLayoutChatcount = (RelativeLayout) rowView.
						findViewById(R.id.raw_matches_relative_notification);
				mImageViewAdd = (ImageView) rowView.
						findViewById(R.id.raw_matches_img_add);

				mTextViewNotification = (TextView) rowView.
						findViewById(R.id.raw_matches_txt_notification);
				mImageViewAccept = (ImageView) rowView.
						findViewById(R.id.raw_matches_imageview_accept);
				mImageViewMessage = (ImageView) rowView.
						findViewById(R.id.raw_matches_imageview_message);
				mImageViewFlower = (ImageView) rowView.
						findViewById(R.id.raw_matches_imageview_flower);
				mImageViewCancel = (ImageView) rowView.
						findViewById(R.id.raw_matches_imageview_cancel);
			}
		}
	}

	/**
	 * Filters the cached people by match type. Android runs performFiltering on a worker thread
	 * and publishResults on the main thread, so only publishResults touches views and the list the
	 * adapter reads. An empty constraint keeps every entry. Otherwise an entry is kept when its
	 * type equals the constraint, ignoring case, so "like" and "LIKE" select the same rows.
	 */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			//Setting new Search List
			mNewSearchList = new ArrayList<>();
			// With no cached people, the results hold the empty list and a count of 0.
			if (mActivity.mMatches != null && mActivity.mMatches.getPeople() != null) {
				// The source is always the full cached list from the activity, never the last
				// filtered one. Switching from one filter to another therefore never narrows a
				// list that is already narrowed.
				mArrayListMatchesNewSearch = mActivity.mMatches.getPeople();
				final int count = mArrayListMatchesNewSearch.size();
				for (int i = 0; i < count; i++) {
					String filterableString = mArrayListMatchesNewSearch.get(i).getType();
					if (filterString.equalsIgnoreCase("")) {
						mNewSearchList.add(mArrayListMatchesNewSearch.get(i));
					} else if (filterableString.equalsIgnoreCase(filterString)) {
						mNewSearchList.add(mArrayListMatchesNewSearch.get(i));
					}
				}
			}
			results.values = mNewSearchList;
			results.count = mNewSearchList.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filtered list becomes the list the adapter reads through getItemCount and
			// onBindViewHolder. It holds the same item objects as mMatches.getPeople(), so counter
			// changes made on the full list show up in the grid after a notify.
			mActivity.mMatchesList = (ArrayList<VoMatchesItem>) results.values;
			if (results.count == 0) {
				mTextViewEmpty.setVisibility(View.VISIBLE);
			} else {
				mTextViewEmpty.setVisibility(View.GONE);
			}
			//Filter option for Waiting for Them/Like
			ArrayList<VoMatchesItem> mArrayListWatting = new ArrayList<VoMatchesItem>();
			ArrayList<VoMatchesItem> mArrayListOther = new ArrayList<VoMatchesItem>();
			for (int i = 0; i < mActivity.mMatchesList.size(); i++) {
				if (mActivity.mMatchesList.get(i).getType().equalsIgnoreCase("LIKE")) {
					mArrayListWatting.add(mActivity.mMatchesList.get(i));
				} else {
					mArrayListOther.add(mActivity.mMatchesList.get(i));
				}
			}
			Collections.sort(mArrayListWatting, new Comparator<VoMatchesItem>() {
				public int compare(VoMatchesItem p1, VoMatchesItem p2) {
					// An empty time left is never parsed, and sorts before any number. A non-empty
					// value that is not a whole number makes parseInt throw on the main thread.
					if (p1.getTime_left().equalsIgnoreCase("") || p2.getTime_left().equalsIgnoreCase("")) {
						return Boolean.compare(!p1.getTime_left().equalsIgnoreCase(""), !p2.getTime_left().equalsIgnoreCase(""));
					}
					return Integer.compare(Integer.parseInt(p1.getTime_left()), Integer.parseInt(p2.getTime_left()));
				}
			});
			// The LIKE rows and the other rows were already copied out, so clearing this list
			// loses nothing before they are added back in the new order. This list is the filter's
			// own result list.
			mActivity.mMatchesList.clear();
			mActivity.mMatchesList.addAll(mArrayListWatting);
			mActivity.mMatchesList.addAll(mArrayListOther);

			// Counts are taken over the full people list, not the filtered one, so the filter
			// dialog always shows totals for every type.
			CountFilterOptions();
			// The filter is only started through the adapter's getFilter, so the adapter exists by
			// the time results are published.
			mMatchesAdapter.notifyDataSetChanged();
		}
	}


}
