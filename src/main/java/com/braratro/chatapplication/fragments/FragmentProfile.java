/*
 * Shows another user's profile and lets the current user accept or decline them. Boolean arguments
 * say which screen opened the fragment, and each path calls GetUserProfile, which posts the stored
 * token with a "perfil @username" subject through Retrofit. The response fills the card with the
 * username, the about text, colour-cycled interests and a gender-specific avatar. The accept and
 * cancel buttons send "piropazo si" or "piropazo no"; on "ok" they trim the people list that lives
 * on MainActivity and pop back. The fragment relies on MainActivity for the toolbar views,
 * randomNum, imageLoader, the image options and mSimilarPeople.
 */
package com.braratro.chatapplication.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;
import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.VO.VoProfile;
import com.braratro.chatapplication.VO.VoSimilarPeople;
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

/**
 * Must be attached to a MainActivity, because onCreate casts getActivity() to it and the callbacks
 * use its public fields.
 */
public class FragmentProfile extends Fragment {

	View createView;
	/**
	 * Bundle.getBoolean returns false for a missing key, so any flag not passed stays false.
	 */
	boolean isFromDashboard, isFromMatches, isFromNotification, isFromChat;
	MainActivity mActivity;

	TextView mTextViewUsername, mTextViewMessage,
			mTextViewInterest, mTextViewMoreInterest;
	CardView mCardViewMainCard;
	RelativeLayout mRelativeLayoutInterest;
	NestedScrollView mNestedScrollViewMain;
	CircularImageView mCircularImageViewProfile, mCircularImageViewProfileRing;
	ImageView mImageViewAccept, mImageViewCancel, mImageViewFlower;

	/**
	 * Index of the card in the activity's people list. Only the dashboard path reads it, so
	 * otherwise it keeps its default of 0.
	 */
	int mIntPosition;
	String mStringUsername, mStringGender, mStringPictureURL;
	/**
	 * Colour resource values that are applied to interests in turn and wrap around when there are
	 * more interests than colours.
	 */
	int[] color_array;
	/**
	 * Last profile response; it is replaced on each GetUserProfile reply.
	 */
	VoProfile mUserProfile;

	Utility mUtility;
	Retrofit mRetrofit;
	API mServiceAPI;

	/**
	 * Builds the API client before anything else, because the dashboard path below issues its
	 * request here rather than in onCreateView.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = (MainActivity) getActivity();
		mUtility = new Utility(mActivity);

		// Uses the OkHttp client supplied by Utility with Gson conversion; every request method in
		// this class goes through mServiceAPI.
		mRetrofit = new Retrofit.Builder()
				.baseUrl(Constant.MAIN_URL)
				.client(mUtility.getClient())
				.addConverterFactory(GsonConverterFactory.create()).build();
		mServiceAPI = mRetrofit.create(API.class);

		if (getArguments() != null) {
			isFromDashboard = getArguments().getBoolean("isFromDashboard");
		}

		if (getArguments() != null) {
			isFromMatches = getArguments().getBoolean("isFromMatches");
		}

		if (getArguments() != null) {
			isFromNotification = getArguments().getBoolean("isFromNotification", false);
		}

		if (getArguments() != null) {
			isFromChat = getArguments().getBoolean("isFromChat");
		}

		// Only the dashboard path reads a position and requests the profile this early. The other
		// paths wait until onCreateView.
		if (isFromDashboard) {
			if (getArguments() != null) {
				mIntPosition = getArguments().getInt("position");
				mStringUsername = getArguments().getString("username");
				mStringPictureURL = getArguments().getString("pictureURL");

				if (mUtility.haveInternet()) {
					GetUserProfile(mStringUsername);
				} else {
					mUtility.errorDialog(getResources().getString(
							R.string.no_internet));
				}
			}
		}

		// Loaded synchronously here, so it is ready before any enqueued response callback can run
		// on the main thread.
		color_array = getResources().getIntArray(R.array.color_array);
	}

	/**
	 * Hides the activity's filter, bottom bar and save button and shows its back button. The
	 * screen therefore changes the shared toolbar, not just this fragment's layout.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		createView = inflater.inflate(R.layout.fragment_profile, container,
				false);

		mActivity.mImageViewFilter.setVisibility(View.GONE);
		mActivity.setScrollingBehavior(true);

		mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
		mActivity.mImageViewBack.setVisibility(View.VISIBLE);
		mActivity.mTextViewSave.setVisibility(View.GONE);

		mCardViewMainCard = (CardView) createView
				.findViewById(R.id.fragment_profile_cardview_main);
		mRelativeLayoutInterest = (RelativeLayout) createView
				.findViewById(R.id.fragment_profile_relative_interest);
		mNestedScrollViewMain = (NestedScrollView) createView
				.findViewById(R.id.fragment_profile_relative_main);

		mTextViewMoreInterest = (TextView) createView
				.findViewById(R.id.fragment_profile_info_btn_things_motivation);

		// randomNum values 1 to 8 each select one background drawable. Any other value leaves the
		// background set by the layout.
		if (mActivity.randomNum == 1) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_1);
		} else if (mActivity.randomNum == 2) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_2);
		} else if (mActivity.randomNum == 3) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_3);
		} else if (mActivity.randomNum == 4) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_4);
		} else if (mActivity.randomNum == 5) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_5);
		} else if (mActivity.randomNum == 6) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_6);
		} else if (mActivity.randomNum == 7) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_7);
		} else if (mActivity.randomNum == 8) {
			mNestedScrollViewMain
					.setBackgroundResource(R.drawable.ic_background_8);
		}

		mTextViewUsername = (TextView) createView
				.findViewById(R.id.fragment_profile_info_textview_username);
		mTextViewMessage = (TextView) createView
				.findViewById(R.id.fragment_profile_info_textview_description);
		mTextViewInterest = (TextView) createView
				.findViewById(R.id.fragment_profile_info_textview_things_motivation);

		mImageViewFlower = (ImageView) createView
				.findViewById(R.id.fragment_profile_imageview_flower);
		mImageViewAccept = (ImageView) createView
				.findViewById(R.id.fragment_profile_imageview_accept);
		mImageViewCancel = (ImageView) createView
				.findViewById(R.id.fragment_profile_imageview_cancel);
		mCircularImageViewProfile = (CircularImageView) createView
				.findViewById(R.id.fragment_profile_imageview_profile);
		mCircularImageViewProfileRing = (CircularImageView) createView
				.findViewById(R.id.fragment_profile_imageview_ring);

		// The matches, notification and chat paths do the same thing: read the username and
		// picture, hide accept and cancel so only viewing is possible, and fetch the profile if
		// online.
		if (isFromMatches) {
			if (getArguments() != null) {
				mStringUsername = getArguments().getString("username");
				mStringPictureURL = getArguments().getString("pictureURL");

				mImageViewAccept.setVisibility(View.GONE);
				mImageViewCancel.setVisibility(View.GONE);

				if (mUtility.haveInternet()) {
					GetUserProfile(mStringUsername);
				} else {
					mUtility.errorDialog(getResources().getString(
							R.string.no_internet));
				}
			}
		}

		if (isFromNotification) {
			if (getArguments() != null) {
				mStringUsername = getArguments().getString("username");
				mStringPictureURL = getArguments().getString("pictureURL");

				mImageViewAccept.setVisibility(View.GONE);
				mImageViewCancel.setVisibility(View.GONE);

				if (mUtility.haveInternet()) {
					GetUserProfile(mStringUsername);
				} else {
					mUtility.errorDialog(getResources().getString(
							R.string.no_internet));
				}
			}
		}

		if (isFromChat) {
			if (getArguments() != null) {
				mStringUsername = getArguments().getString("username");
				mStringPictureURL = getArguments().getString("pictureURL");

				mImageViewAccept.setVisibility(View.GONE);
				mImageViewCancel.setVisibility(View.GONE);

				if (mUtility.haveInternet()) {
					GetUserProfile(mStringUsername);
				} else {
					mUtility.errorDialog(getResources().getString(
							R.string.no_internet));
				}
			}
		}

		// Replaces the activity's shared back-button listener so that it pops this screen.
		mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});

		mImageViewAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SayYes(mStringUsername);
			}
		});

		mImageViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SayNo(mStringUsername);
			}
		});

		return createView;
	}

	/**
	 * Shows a progress indicator, then enqueues the request. Both the response callback and the
	 * failure callback hide the progress. A failure is only printed and gives the user no message.
	 */
	public void GetUserProfile(String username) {
		mUtility.ShowProgress();
		
		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("token",
				mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		// The server chooses its action from this text command. For username "ana" the subject is
		// "perfil @ana".
		mHashMap.put("subject", "perfil @" + username);

		Call<VoProfile> getUserProfile = mServiceAPI.getUserProfile(mHashMap);

		getUserProfile.enqueue(new Callback<VoProfile>() {

			@Override
			public void onResponse(Call<VoProfile> call,
					Response<VoProfile> response) {
				mUtility.HideProgress();

				// A null body, for example an unparsable reply, leaves the card hidden and shows
				// no error.
				mUserProfile = response.body();

				if (mUserProfile != null) {
					// The card is made visible as soon as any body arrives, before the code is
					// checked. For an "error" reply the card is shown without content.
					mCardViewMainCard.setVisibility(View.VISIBLE);

					if (mUserProfile.getCode().equalsIgnoreCase("ok")) {
						mTextViewUsername.setText("@"
								+ mUserProfile.getProfile().getUsername());
						mTextViewMessage.setText(Html.fromHtml(mUserProfile
								.getProfile().getAbout_me()));
						final SpannableStringBuilder builder;

						// With an empty interest list the whole interest section is hidden and the
						// truncation logic below is skipped.
						if (mUserProfile.getProfile().getInterests().size() > 0) {
							builder = new SpannableStringBuilder();

							mRelativeLayoutInterest.setVisibility(View.VISIBLE);
							// j indexes color_array independently of i so that it can wrap. With 3
							// colours and 5 interests the colours used are 0, 1, 2, 0, 1.
							int j = 0;
							for (int i = 0; i < mUserProfile.getProfile()
									.getInterests().size(); i++) {

								if (j == color_array.length) {
									j = 0;
								}
								String mStringTempInterest;
								// Every entry but the last is trimmed and followed by ", ". The
								// last is used as is. For ["music ", "art"] the text becomes
								// "music, art", and each piece gets its own colour span.
								if (i == mUserProfile.getProfile()
										.getInterests().size() - 1) {
									mStringTempInterest = mUserProfile
											.getProfile().getInterests()
											.get(i);
								} else {
									mStringTempInterest = mUserProfile
											.getProfile().getInterests()
											.get(i).trim() + ", ";
								}
								SpannableString interestSpannable = new SpannableString(
										mStringTempInterest);
								interestSpannable.setSpan(new ForegroundColorSpan(
										color_array[j]), 0,
										mStringTempInterest.length(), 0);
								j++;
								builder.append(interestSpannable);
							}

							// Text longer than 200 characters is cut to 200 and "..." is appended.
							// Because the cut is taken from the span-carrying builder, the colours
							// survive the cut. For 250 characters the view first shows 203, and
							// the more-button swaps in the full builder.
							if (builder.length() > 200) {
								CharSequence newchar_seq = builder
										.subSequence(0, 200);
								SpannableStringBuilder newString = new SpannableStringBuilder(
										newchar_seq);
								newString.append("...");

								mTextViewMoreInterest.setVisibility(View.VISIBLE);
								mTextViewInterest.setText(newString,
										TextView.BufferType.SPANNABLE);
								// The listener captures the final builder, so the full coloured
								// text is available without rebuilding it. The button hides itself
								// after one use.
								mTextViewMoreInterest.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mRelativeLayoutInterest.setVisibility(View.VISIBLE);
										mTextViewInterest.setText(builder,
												TextView.BufferType.SPANNABLE);
										mTextViewMoreInterest.setVisibility(View.GONE);
									}
								});
							} else {
								mTextViewMoreInterest.setVisibility(View.GONE);
								mTextViewInterest.setText(builder,
										TextView.BufferType.SPANNABLE);
							}
						} else {
							mRelativeLayoutInterest.setVisibility(View.GONE);
						}

						// Only "M", in either case, selects the male placeholder options and ring.
						// Any other gender value falls to the female branch.
						if (mUserProfile.getProfile().getGender()
								.equalsIgnoreCase("M")) {
							mActivity.imageLoader
									.displayImage(
											mStringPictureURL,
											mCircularImageViewProfile,
											mActivity.optionsMale,
											mActivity.animateFirstListener);
							mCircularImageViewProfileRing
									.setImageResource(R.drawable.male_circle);
						} else {
							mActivity.imageLoader
									.displayImage(
											mStringPictureURL,
											mCircularImageViewProfile,
											mActivity.optionsFemale,
											mActivity.animateFirstListener);
							mCircularImageViewProfileRing
									.setImageResource(R.drawable.female_circle);
						}
					}
				}

				// An "error" reply with a null or empty message shows nothing. "bad
				// authentication" hands control to the activity's relogin flow, and any other
				// message appears in an error dialog. The same pattern repeats in SayYes and
				// SayNo.
				if (mUserProfile != null) {
					if (mUserProfile.getCode().equalsIgnoreCase("error")) {
						if (mUserProfile.getMessage() != null
								&& !mUserProfile.getMessage()
										.equalsIgnoreCase("")) {
							if (mUserProfile.getMessage().equalsIgnoreCase(
									"bad authentication")) {
								mActivity.LoginWithOtherDevice();
							} else {
								mUtility.errorDialog(mUserProfile
										.getMessage());
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<VoProfile> call, Throwable t) {
				mUtility.HideProgress();
				t.printStackTrace();
			}
		});
	}
	
	/**
	 * Clears the notification flag when the view is torn down. If this instance later recreates
	 * its view, onCreateView skips the notification branch, and SayYes and SayNo no longer skip
	 * the removal by position.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isFromNotification = false;
	}

	/**
	 * Requests a fresh people list and stores it directly on the activity, replacing the shared
	 * list that SayYes and SayNo edit. It pops back only on "ok".
	 */
	public void GetSimilarPeople() {
		mUtility.ShowProgress();
		
		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("token",
				mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		// The subject is a fixed command string. It carries no username.
		mHashMap.put("subject", "piropazo 10");

		Call<VoSimilarPeople> getSimilarPeople = mServiceAPI
				.getPeople(mHashMap);
		getSimilarPeople.enqueue(new Callback<VoSimilarPeople>() {

			@Override
			public void onResponse(Call<VoSimilarPeople> call,
					Response<VoSimilarPeople> response) {
				mUtility.HideProgress();
				
				// The body is assigned before the null check, so a null body also clears the
				// activity's list.
				mActivity.mSimilarPeople = response.body();

				if (mActivity.mSimilarPeople != null) {
					if (mActivity.mSimilarPeople.getCode().equalsIgnoreCase(
							"ok")) {
						mActivity.onBackPressed();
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
	 * Sends "piropazo si @" plus the username. On "ok" the person is dropped from the activity's
	 * people list, the user goes back one screen and a toast names the person. Error handling
	 * matches GetUserProfile.
	 */
	public void SayYes(final String username) {
		mUtility.ShowProgress();
		
		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo si @" + username);

		Call<VoLookupEmail> sayYes = mServiceAPI.sayYes(mHashMap);

		sayYes.enqueue(new Callback<VoLookupEmail>() {

			@Override
			public void onResponse(Call<VoLookupEmail> call,
					Response<VoLookupEmail> response) {
				mUtility.HideProgress();
				
				VoLookupEmail mLookupEmail = response.body();

				if (mLookupEmail != null) {
					if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {

						// First removal: the entry at the stored card index, unless the fragment
						// was opened from a notification or the index is out of range. For a list
						// of 3 and mIntPosition 1, index 1 is removed.
						if (!isFromNotification
								&& mActivity.mSimilarPeople.getPeople().size() > mIntPosition)
							mActivity.mSimilarPeople.getPeople().remove(
									mIntPosition);

						// Second removal: the first remaining entry whose username matches,
						// ignoring case. If that person was already removed by position and no
						// duplicate exists, nothing more is removed.
						for (int i = 0; i < mActivity.mSimilarPeople
								.getPeople().size(); i++) {
							if (username.equalsIgnoreCase(mActivity.mSimilarPeople
									.getPeople().get(i).getUsername())) {
								if (mActivity.mSimilarPeople.getPeople().get(i) != null) {
									mActivity.mSimilarPeople.getPeople().remove(
											i);
								}
								// Stops after one removal, so the loop never continues over
								// indices that shifted when an entry was removed.
								break;
							}
						}

						// Pops back before the toast is built. The toast uses the activity as its
						// context, and the string is read through getResources() afterwards.
						mActivity.onBackPressed();

						String mStringToast = getResources().getString(
								R.string.say_yes_to_person)
								+ " @" + username;
						Toast.makeText(mActivity, mStringToast,
								Toast.LENGTH_SHORT).show();
					}
				}

				if (mLookupEmail != null) {
					if (mLookupEmail.getCode().equalsIgnoreCase("error")) {
						if (mLookupEmail.getMessage() != null
								&& !mLookupEmail.getMessage().equalsIgnoreCase("")) {
							if (mLookupEmail.getMessage().equalsIgnoreCase(
									"bad authentication")) {
								mActivity.LoginWithOtherDevice();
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
	 * Mirrors SayYes, with the subject "piropazo no @" and the decline toast text. The two-step
	 * removal from the activity's list and the error handling are the same.
	 */
	public void SayNo(final String username) {
		mUtility.ShowProgress();
		
		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("token", mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		mHashMap.put("subject", "piropazo no @" + username);

		Call<VoLookupEmail> sayNo = mServiceAPI.sayNo(mHashMap);

		sayNo.enqueue(new Callback<VoLookupEmail>() {

			@Override
			public void onResponse(Call<VoLookupEmail> call,
					Response<VoLookupEmail> response) {
				mUtility.HideProgress();
				
				VoLookupEmail mLookupEmail = response.body();

				if (mLookupEmail != null) {
					if (mLookupEmail.getCode().equalsIgnoreCase("ok")) {
						// Same positional removal as in SayYes. It is skipped for the notification
						// path and for indices at or beyond the list size.
						if (!isFromNotification
								&& mActivity.mSimilarPeople.getPeople().size() > mIntPosition)
							mActivity.mSimilarPeople.getPeople().remove(
									mIntPosition);

						for (int i = 0; i < mActivity.mSimilarPeople
								.getPeople().size(); i++) {
							// Unlike SayYes, there is no null check on the matched entry before it
							// is removed. The loop still stops after the first match.
							if (username.equalsIgnoreCase(mActivity.mSimilarPeople
									.getPeople().get(i).getUsername())) {
								mActivity.mSimilarPeople.getPeople().remove(i);
								break;
							}
						}

						mActivity.onBackPressed();
						
						String mStringToast = getResources().getString(
								R.string.say_no_to_person)
								+ " @" + username;
						Toast.makeText(mActivity, mStringToast,
								Toast.LENGTH_SHORT).show();
					}
				}

				// A reply whose code is neither "ok" nor "error" produces no navigation, no toast
				// and no dialog. Only the progress indicator is hidden.
				if (mLookupEmail != null) {
					if (mLookupEmail.getCode().equalsIgnoreCase("error")) {
						if (mLookupEmail.getMessage() != null
								&& !mLookupEmail.getMessage().equalsIgnoreCase("")) {
							if (mLookupEmail.getMessage().equalsIgnoreCase(
									"bad authentication")) {
								mActivity.LoginWithOtherDevice();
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
}
