/*
 * Shows and sends the messages of one conversation with the user named in the arguments, through a
 * Retrofit service that takes a text command in a "subject" field. onCreate reads the arguments
 * and may start a fetch, and onCreateView builds the screen and fetches again. GetUserChat merges
 * each response into mGetChatArray through ChatAdapter.putData, and mStringLastID carries the
 * server's last id into the next request. SendChatMessage posts the typed text, then calls
 * GetUserChat again, and updateChatMessage is the public hook for further refreshes. isFromTimer
 * decides whether a fetch shows the progress dialog.
 */
package com.braratro.chatapplication.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.braratro.chatapplication.MainActivity;
import com.braratro.chatapplication.R;
import com.braratro.chatapplication.VO.VoGetChat;
import com.braratro.chatapplication.VO.VoGetChatItem;
import com.braratro.chatapplication.VO.VoLookupEmail;
import com.braratro.chatapplication.interfaces.API;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentChat extends Fragment {

	View createView;
	Utility mUtility;
	TextView mTextViewWriteMessage;
	RelativeLayout mRelativeLayoutMain, mRelativeLayoutNoMessage;
	ImageView mImageViewSendMessage;
	CircularImageView mCircularImageViewProfile, mCircularImageViewProfileRing;
	RecyclerView mRecyclerViewChat;
	Retrofit mRetrofit;
	API mServiceAPI;
	String mUsername, mStringGender, mStringPicture;

	/**
	 * Holds the most recent fetch response; it is replaced on every onResponse and also read by
	 * the error check that runs after the view updates.
	 */
	VoGetChat mGetChat;
	EditText mEditTextMessage;
	MainActivity mActivity;

	ChatAdapter mChatAdapter;
	/**
	 * Backing list of ChatAdapter. It is created in onCreate, so it outlives a destroyed and
	 * recreated view, and putData only ever appends to it.
	 */
	ArrayList<VoGetChatItem> mGetChatArray;

	/**
	 * Sent at the end of every get command. It starts null, and string concatenation then writes
	 * the word null into the first request. It changes only when a response carries a non-empty
	 * chat list and a last_id other than "0".
	 */
	String mStringLastID;
	String mUsernameChat;
	/**
	 * When true, GetUserChat skips ShowProgress. Only onCreate sets it back to false, so once a
	 * refresh, resend or repeat onCreateView sets it, every later fetch runs without the dialog.
	 */
	boolean isFromTimer = false;
	/**
	 * Peer gender and picture, used for the right-hand avatars only when the fragment was opened
	 * with isFromNotification.
	 */
	String mStringToUserGender = "";
	String mStringToUserPicture = "";
	boolean isFromNotification = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be MainActivity. Any other host throws
		// ClassCastException here, before any field that later code depends on is set.
		mActivity = (MainActivity) getActivity();
		mUtility = new Utility(mActivity);
		// ADJUST_RESIZE lets the keyboard shrink the window instead of covering it. That shrink is
		// what fires the layout-change listener registered in onCreateView.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mUtility.hideKeyboard();
		mGetChatArray = new ArrayList<VoGetChatItem>();

		// Every call from this fragment goes through this one service instance, built on Utility's
		// HTTP client with Gson parsing the responses into the VO classes.
		mRetrofit = new Retrofit.Builder().baseUrl(Constant.MAIN_URL)
				.client(mUtility.getClient())
				.addConverterFactory(GsonConverterFactory.create()).build();
		mServiceAPI = mRetrofit.create(API.class);
		if (getArguments() != null) {
			mUsername = getArguments().getString("username");
			mStringGender = getArguments().getString("gender");
			mStringPicture = getArguments().getString("picture");

			isFromNotification = getArguments().getBoolean(
					"isFromNotification", false);
			if (isFromNotification) {
				mStringToUserGender = getArguments()
						.getString("toUserGender");
				mStringToUserPicture = getArguments().getString("toUserImage");
			}
			// A fresh fragment always starts with the progress dialog enabled for its first fetch.
			isFromTimer = false;
			if (mUtility.haveInternet()) {
				GetUserChat();
			} else {
				mUtility.errorDialog(getResources()
						.getString(R.string.no_internet));
			}
		}
		// isFromMainActivity is read in a separate step, so a bundle can trigger this fetch as
		// well as the one above. Any messages that come back more than once are dropped by the id
		// check in putData.
		if (getArguments() != null) {
			isFromMainActivity = getArguments().getBoolean(
					"isFromMainActivity", false);
		}
		if (isFromMainActivity) {
			// Without arguments isFromMainActivity stays false, so getArguments() is non-null
			// whenever this line runs.
			mUsername = getArguments().getString("username");

			if (mUtility.haveInternet()) {
				GetUserChat();
			} else {
				mUtility.errorDialog(getResources()
						.getString(R.string.no_internet));
			}
		}
	}

	/**
	 * Although it is declared after onCreate, this field is initialized when the fragment is
	 * constructed, so onCreate already sees false when no argument overrides it.
	 */
	boolean isFromMainActivity = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		createView = inflater.inflate(R.layout.fragment_chat, container, false);
		// Hides the activity's bottom bar, save and filter controls and shows its back arrow while
		// the chat is on screen. onDestroyView reverses these settings.
		mActivity.setScrollingBehavior(true);
		mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
		mActivity.mImageViewBack.setVisibility(View.VISIBLE);
		mActivity.mTextViewSave.setVisibility(View.GONE);
		mActivity.mImageViewFilter.setVisibility(View.GONE);

		mRelativeLayoutMain = (RelativeLayout) createView
				.findViewById(R.id.fragment_chat_relative_main);
		mRelativeLayoutNoMessage = (RelativeLayout) createView
				.findViewById(R.id.fragment_chat_relative_no_message);
		mCircularImageViewProfile = (CircularImageView) createView
				.findViewById(R.id.fragment_chat_imageview_profile_pic);
		mCircularImageViewProfileRing = (CircularImageView) createView
				.findViewById(R.id.fragment_chat_imageview_profile_pic_ring);
		mTextViewWriteMessage = (TextView) createView
				.findViewById(R.id.fragment_chat_textview_write_message);
		mRecyclerViewChat = (RecyclerView) createView
				.findViewById(R.id.fragment_chat_recyclerview);
		mEditTextMessage = (EditText) createView
				.findViewById(R.id.fragment_chat_edittext_message);

		mImageViewSendMessage = (ImageView) createView
				.findViewById(R.id.fragment_chat_imageview_chatbutton);

		// LengthFilter caps the message at 140 characters. Typed or pasted text beyond that limit
		// is cut off before it reaches the EditText.
		int maxLength = 140;
		mEditTextMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });

		// The activity's randomNum picks one of eight backgrounds. For any value outside 1 to 8
		// the layout keeps its default background.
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

		// The adapter reads mGetChatArray directly. After a view is recreated, it at once shows
		// the messages kept from earlier fetches.
		mChatAdapter = new ChatAdapter();
		mRecyclerViewChat.setLayoutManager(new LinearLayoutManager(mActivity));
		mRecyclerViewChat.setAdapter(mChatAdapter);

		mActivity.mImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});

		mImageViewSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed before the empty test, so input made only of spaces counts
				// as empty and gets the toast instead of a request.
				if (!mEditTextMessage.getText().toString().trim()
						.equalsIgnoreCase("")) {
					if (mUtility.haveInternet()) {
						SendChatMessage();
					} else {
						mUtility.errorDialog(getResources().getString(
								R.string.no_internet));
					}
				} else {
					Toast.makeText(mActivity,
							"Please enter message...!!!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Scroll to the latest message when the keyboard shrinks the list
			mRecyclerViewChat
					.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) {
							// Only a drop in the bottom edge, such as the keyboard opening,
							// triggers the scroll. The 100 ms delay lets the new layout settle
							// first, and the count check avoids scrolling to position -1 in an
							// empty list.
							if (bottom < oldBottom) {
								mRecyclerViewChat.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mRecyclerViewChat.getAdapter()
												.getItemCount() > 0)
											mRecyclerViewChat
													.smoothScrollToPosition(mRecyclerViewChat
															.getAdapter()
															.getItemCount() - 1);
									}
								}, 100);
							}
						}
					});
		}

		// The list is only non-empty here if a previous view of this same fragment instance
		// already loaded messages. The refetch then runs quietly without the progress dialog.
		if (mUtility.haveInternet()) {
			if (mGetChatArray != null && mGetChatArray.size() > 0) {
				isFromTimer = true;
			}
			// On first creation this fetch can run alongside the ones started in onCreate.
			// putData's id check keeps the merged list free of repeats.
			GetUserChat();
		} else {
			mUtility.errorDialog(getResources().getString(R.string.no_internet));
		}
		return createView;
	}

	/**
	 * The isAdded guard keeps a detached fragment from touching views or resources. The refresh it
	 * starts is always the quiet, dialog-free kind.
	 */
	public void updateChatMessage() {
		if (isAdded()) {
			isFromTimer = true;
			GetUserChat();
		}
	}

	@SuppressWarnings("deprecation")
	public void GetUserChat() {
		if (isFromTimer == false) {
			mUtility.ShowProgress();
		}

		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("token",
				mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		// The request is a command string, for example "nota get @alex 57" when mUsername is alex
		// and mStringLastID is 57.
		mHashMap.put("subject", "nota get @" + mUsername + " " + mStringLastID);
		Call<VoGetChat> getUserChat = mServiceAPI.getUserChat(mHashMap);
		getUserChat.enqueue(new Callback<VoGetChat>() {
			@Override
			public void onResponse(Call<VoGetChat> call,
					Response<VoGetChat> response) {
				// HideProgress runs on every response, even for quiet fetches that never showed
				// the dialog.
				mUtility.HideProgress();
				mGetChat = response.body();
				// The view and adapter changes happen only while the fragment is attached. The
				// error handling further down runs even after it has been detached.
				if (isAdded()) {
					if (mGetChat != null) {
						if (mGetChat.getChats() != null
								&& mGetChat.getChats().size() > 0) {
							mUtility.HideProgress();
							mRelativeLayoutNoMessage.setVisibility(View.GONE);
							mRecyclerViewChat.setVisibility(View.VISIBLE);
							// A last_id of "0" is ignored, so the cursor keeps its previous value
							// rather than being reset.
							if (!mGetChat.getLast_id().equalsIgnoreCase("0")) {
								mStringLastID = mGetChat.getLast_id();
							}
							// The server's list is reversed in place before merging. putData then
							// appends the items in the opposite order to the one the response
							// gives.
							Collections.reverse(mGetChat.getChats());
							mChatAdapter.putData(mGetChat.getChats());
							mChatAdapter.notifyDataSetChanged();
							mUtility.HideProgress();
						} else {
							// The "start a chat" placeholder appears only when nothing has been
							// loaded at all. An empty quiet refresh leaves the messages already on
							// screen untouched.
							if (mChatAdapter != null
									&& mChatAdapter.getItemCount() == 0) {
								mRelativeLayoutNoMessage
										.setVisibility(View.VISIBLE);
								mRecyclerViewChat.setVisibility(View.GONE);

								// The @username is wrapped in an HTML font tag and inserted into
								// the string resource with String.format. Html.fromHtml then
								// renders it in the tag's color.
								String coloredText = "<font color='#6A9454'>"
										+ "@" + mUsername + "</font>";
								String text = String
										.format(getResources()
												.getString(
														R.string.text_start_chat),
												coloredText);
								
								mTextViewWriteMessage.setText(Html
										.fromHtml(text));
								// Gender "M", in any case, gets the male ring and male image
								// options. Null or any other value falls through to the female
								// ones.
								if (mStringGender != null
										&& mStringGender.equalsIgnoreCase("M")) {
									mCircularImageViewProfileRing
											.setImageResource(R.drawable.male_circle);
									mActivity.imageLoader
											.displayImage(
													mStringPicture,
													mCircularImageViewProfile,
													mActivity.optionsMale,
													mActivity.animateFirstListener);
								} else {
									mCircularImageViewProfileRing
											.setImageResource(R.drawable.female_circle);
									mActivity.imageLoader
											.displayImage(
													mStringPicture,
													mCircularImageViewProfile,
													mActivity.optionsFemale,
													mActivity.animateFirstListener);
								}
							}
						}
					}

				}
				// A response with code "error" and the message "bad authentication" hands off to
				// the activity's re-login flow. Any other non-empty message is shown in a dialog,
				// and an empty or null message is ignored.
				if (mGetChat != null && mGetChat.getCode() != null
						&& mGetChat.getCode().equalsIgnoreCase("error")) {
					if (mGetChat.getMessage() != null
							&& !mGetChat.getMessage().equalsIgnoreCase("")) {
						if(mGetChat.getMessage().equalsIgnoreCase("bad authentication")){
							mActivity.LoginWithOtherDevice();
						}else{
							mUtility.errorDialog(mGetChat.getMessage());
						}
					}
				}
			}

			@Override
			public void onFailure(Call<VoGetChat> call, Throwable t) {
				mUtility.HideProgress();
				// A network failure on a fetch only hides the dialog and logs. The view is left as
				// it was and no retry is made.
				t.printStackTrace();
			}
		});
	}

	public void SendChatMessage() {
		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("token",
				mUtility.getAppPrefString(Constant.PREFS_ACCESS_TOKEN));
		// The message is captured in a final local so the failure callback can put it back after
		// the field has been cleared.
		final String mStringMessage = mEditTextMessage.getText().toString().trim();
		// This uses the same command format as the fetch, for example "nota post @alex hi there".
		// The message itself is appended as-is.
		mHashMap.put("subject", "nota post @" + mUsername + " "
				+ mStringMessage);
		// The field is cleared as soon as the request is queued. A failed send puts the text
		// back.
		mEditTextMessage.setText("");
		Call<VoLookupEmail> sendChatMessage = mServiceAPI
				.sendUserChat(mHashMap);
		sendChatMessage.enqueue(new Callback<VoLookupEmail>() {
			@Override
			public void onResponse(Call<VoLookupEmail> call,
					Response<VoLookupEmail> response) {
				// On an "OK" code the conversation is refetched quietly, using the saved last id,
				// so the message just sent can appear.
				VoLookupEmail mLookupEmail = response.body();
				if (mLookupEmail != null
						&& mLookupEmail.getCode().equalsIgnoreCase("OK")) {
					isFromTimer = true;
					GetUserChat();
				}
				
				if (mLookupEmail != null
						&& mLookupEmail.getCode().equalsIgnoreCase("error")) {
					if (mLookupEmail.getMessage() != null
							&& !mLookupEmail.getMessage().equalsIgnoreCase("")) {
						if(mLookupEmail.getMessage().equalsIgnoreCase("bad authentication")){
							mActivity.LoginWithOtherDevice();
						}else{
							mUtility.errorDialog(mLookupEmail.getMessage());
						}
					}
				}
			}

			@Override
			public void onFailure(Call<VoLookupEmail> call, Throwable t) {
				t.printStackTrace();
				// The text is only restored while the fragment is attached. Otherwise the EditText
				// and resources would belong to a view that is no longer shown.
				if (isAdded()) {
					mEditTextMessage.setText(mStringMessage);
					mUtility.errorDialog(getResources().getString(R.string.no_internet));
				}
			}
		});
	}

	public class ChatAdapter extends
			RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

		public class MyViewHolder extends RecyclerView.ViewHolder {

			RelativeLayout mRelativeLayoutLeftProfile, mRelativeLayoutLeft;
			RelativeLayout mRelativeLayoutRightProfile, mRelativeLayoutRight;

			CircularImageView mCircleImageViewLeftProfilePic,
					mCircleImageViewLeftProfilePicRing,
					mCircleImageViewRightProfilePic,
					mCircleImageViewRightProfilePicRing;

			TextView mTextViewLeftMessage, mTextViewRightMessage;

			public MyViewHolder(View view) {
				super(view);

				mRelativeLayoutLeft = (RelativeLayout) view
						.findViewById(R.id.raw_chat_layout_relative_left);
				mRelativeLayoutLeftProfile = (RelativeLayout) view
						.findViewById(R.id.raw_chat_layout_left_relative_profile_pic);
				mCircleImageViewLeftProfilePic = (CircularImageView) view
						.findViewById(R.id.raw_chat_layout_left_imageview_profile_pic);
				mCircleImageViewLeftProfilePicRing = (CircularImageView) view
						.findViewById(R.id.raw_chat_layout_left_imageview_profile_pic_ring);
				mTextViewLeftMessage = (TextView) view
						.findViewById(R.id.raw_chat_layout_left_textview_message);

				mRelativeLayoutRight = (RelativeLayout) view
						.findViewById(R.id.raw_chat_layout_relative_right);
				mRelativeLayoutRightProfile = (RelativeLayout) view
						.findViewById(R.id.raw_chat_layout_right_relative_profile_pic);
				mCircleImageViewRightProfilePic = (CircularImageView) view
						.findViewById(R.id.raw_chat_layout_right_imageview_profile_pic);
				mCircleImageViewRightProfilePicRing = (CircularImageView) view
						.findViewById(R.id.raw_chat_layout_right_imageview_profile_pic_ring);
				mTextViewRightMessage = (TextView) view
						.findViewById(R.id.raw_chat_layout_right_textview_message);

			}
		}

		// Appends only messages whose id is not already in the list
		public void putData(ArrayList<VoGetChatItem> mData) {
			// Each new item is compared by id, ignoring case, against every item already held. A
			// repeated id is skipped, and a repeat inside the same batch is skipped too once its
			// first copy has been added.
			for (int i = 0; i < mData.size(); i++) {
				boolean isAdded = false;
				for (int j = 0; j < mGetChatArray.size(); j++) {
					if (mGetChatArray.get(j).getId()
							.equalsIgnoreCase(mData.get(i).getId())) {
						isAdded = true;
					}
				}
				if (!isAdded) {
					mGetChatArray.add(mData.get(i));
				}
			}
			// For example, with 5 messages held and a batch of 3 where 1 is already held, the list
			// grows to 7 and the view scrolls to position 7, the size. The size is also requested
			// when every item in the batch was a duplicate.
			if (mData.size() > 0) {
				mRecyclerViewChat.smoothScrollToPosition(mGetChatArray.size());
			}
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.raw_chat_layout, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			// The right-hand avatar shows the peer's details passed with a notification, or else
			// the logged-in profile stored on the activity. With no picture URL, a male or female
			// placeholder is chosen by gender.
			if (isFromNotification) {
				if (mStringToUserGender.equalsIgnoreCase("M")) {
					holder.mCircleImageViewRightProfilePicRing
							.setImageResource(R.drawable.male_circle);
				} else {
					holder.mCircleImageViewRightProfilePicRing
							.setImageResource(R.drawable.female_circle);
				}
				if (mStringToUserPicture != null
						&& !mStringToUserPicture.equalsIgnoreCase("")) {
					mActivity.imageLoader.displayImage(mStringToUserPicture,
							holder.mCircleImageViewRightProfilePic,
							mActivity.options, mActivity.animateFirstListener);
				} else {
					if (mStringToUserGender != null) {
						if (mStringToUserGender.equalsIgnoreCase("M")) {
							holder.mCircleImageViewRightProfilePic
									.setImageResource(R.drawable.male_avtar);
						} else {
							holder.mCircleImageViewRightProfilePic
									.setImageResource(R.drawable.female_avtar);
						}
					}
				}

			} else {
				if (mActivity.mProfile.getProfile() != null) {
					if (mActivity.mProfile.getProfile().getGender() != null) {
						if (mActivity.mProfile.getProfile().getGender()
								.equalsIgnoreCase("M")) {
							holder.mCircleImageViewRightProfilePicRing
									.setImageResource(R.drawable.male_circle);
						} else {
							holder.mCircleImageViewRightProfilePicRing
									.setImageResource(R.drawable.female_circle);
						}
					}

					// If getPicture() is non-null but getPictureHTTP() is empty, neither a
					// download nor a placeholder is set. The recycled holder then keeps its
					// previous image.
					if (mActivity.mProfile.getProfile().getPicture() != null) {
						if (mActivity.mProfile.getProfile().getPictureHTTP() != null
								&& !mActivity.mProfile.getProfile()
										.getPictureHTTP()
										.equalsIgnoreCase("")) {
							mActivity.imageLoader.displayImage(mActivity.mProfile
									.getProfile().getPictureHTTP(),
									holder.mCircleImageViewRightProfilePic,
									mActivity.options,
									mActivity.animateFirstListener);
						}
					} else {
						if (mActivity.mProfile.getProfile().getGender() != null) {
							if (mActivity.mProfile.getProfile().getGender()
									.equalsIgnoreCase("M")) {
								holder.mCircleImageViewRightProfilePic
										.setImageResource(R.drawable.male_avtar);
							} else {
								holder.mCircleImageViewRightProfilePic
										.setImageResource(R.drawable.female_avtar);
							}
						}
					}
				}
			}

			// Tapping the right-hand avatar opens the profile screen flagged as coming from chat.
			// No username is passed with it.
			holder.mCircleImageViewRightProfilePic
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle mBundle = new Bundle();
							FragmentProfileInfo mFragmentProfileInfo = new FragmentProfileInfo();
							mBundle.putBoolean("isFromChat", true);
							mBundle.putBoolean("isFirstTime", false);
							mActivity.replacesFragment(mFragmentProfileInfo,
									true, mBundle, 1);
						}
					});

			// The position is captured when the row is bound. The tap opens the profile of that
			// row's sender, paired with the conversation partner's picture.
			holder.mCircleImageViewLeftProfilePic
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final FragmentProfile mFragmentProfile = new FragmentProfile();

							final Bundle mBundle = new Bundle();
							mBundle.putString("username",
									mGetChatArray.get(position).getUsername());
							mBundle.putString("pictureURL", mStringPicture);
							mBundle.putBoolean("isFromChat", true);
							mActivity.replacesFragment(mFragmentProfile,
									true, mBundle, 1);

						}
					});

			// The left-hand avatar always uses the gender and picture from the fragment's
			// arguments. An empty gender falls back to the female ring and avatar.
			if (mStringGender != null) {
				if (!mStringGender.equalsIgnoreCase("")) {
					if (mStringGender.equalsIgnoreCase("M")) {
						holder.mCircleImageViewLeftProfilePicRing
								.setImageResource(R.drawable.male_circle);
					} else {
						holder.mCircleImageViewLeftProfilePicRing
								.setImageResource(R.drawable.female_circle);
					}
				} else {
					holder.mCircleImageViewLeftProfilePicRing
							.setImageResource(R.drawable.female_circle);
				}

				// This assumes that a non-null mStringGender comes with a non-null mStringPicture,
				// because both are read from the same arguments.
				if (!mStringPicture.equalsIgnoreCase("")) {
					mActivity.imageLoader.displayImage(mStringPicture,
							holder.mCircleImageViewLeftProfilePic,
							mActivity.options, mActivity.animateFirstListener);
				} else {
					if (!mStringGender.equalsIgnoreCase("")
							&& mStringGender.equalsIgnoreCase("M")) {
						holder.mCircleImageViewLeftProfilePic
								.setImageResource(R.drawable.male_avtar);
					} else {
						holder.mCircleImageViewLeftProfilePic
								.setImageResource(R.drawable.female_avtar);
					}
				}
			}

			// Messages whose username matches mUsername, ignoring case, go into the left bubble
			// and all others into the right.
			if (mGetChatArray.get(position).getUsername()
					.equalsIgnoreCase(mUsername)) {
				// From position 1 on, whether the sender matches the previous row's sender decides
				// which avatar pair is shown. At position 0 the visibilities are not set, so they
				// keep the layout's or the recycled holder's earlier state.
				if (position > 0) {
					if (mGetChatArray.get(position - 1).getUsername()
							.equalsIgnoreCase(
									mGetChatArray.get(position).getUsername())) {
						holder.mCircleImageViewLeftProfilePic
								.setVisibility(View.GONE);
						holder.mCircleImageViewLeftProfilePicRing
								.setVisibility(View.GONE);
						holder.mCircleImageViewRightProfilePic
								.setVisibility(View.VISIBLE);
						holder.mCircleImageViewRightProfilePicRing
								.setVisibility(View.VISIBLE);
					} else {
						holder.mCircleImageViewLeftProfilePic
								.setVisibility(View.VISIBLE);
						holder.mCircleImageViewLeftProfilePicRing
								.setVisibility(View.VISIBLE);
						holder.mCircleImageViewRightProfilePic
								.setVisibility(View.GONE);
						holder.mCircleImageViewRightProfilePicRing
								.setVisibility(View.GONE);
					}
				}

				holder.mRelativeLayoutLeft.setVisibility(View.VISIBLE);
				holder.mRelativeLayoutRight.setVisibility(View.GONE);
				holder.mTextViewLeftMessage.setText(mGetChatArray
						.get(position).getText());
			} else {
				// In right-bubble rows the rule is reversed: if the sender matches the previous
				// row's sender, the left avatar pair is shown, otherwise the right pair.
				if (position > 0) {
					if (mGetChatArray.get(position - 1).getUsername()
							.equalsIgnoreCase(
									mGetChatArray.get(position).getUsername())) {
						holder.mCircleImageViewLeftProfilePic
								.setVisibility(View.VISIBLE);
						holder.mCircleImageViewLeftProfilePicRing
								.setVisibility(View.VISIBLE);
						holder.mCircleImageViewRightProfilePic
								.setVisibility(View.GONE);
						holder.mCircleImageViewRightProfilePicRing
								.setVisibility(View.GONE);
					} else {
						holder.mCircleImageViewLeftProfilePic
								.setVisibility(View.GONE);
						holder.mCircleImageViewLeftProfilePicRing
								.setVisibility(View.GONE);
						holder.mCircleImageViewRightProfilePic
								.setVisibility(View.VISIBLE);
						holder.mCircleImageViewRightProfilePicRing
								.setVisibility(View.VISIBLE);
					}
				}

				holder.mRelativeLayoutLeft.setVisibility(View.GONE);
				holder.mRelativeLayoutRight.setVisibility(View.VISIBLE);
				holder.mTextViewRightMessage.setText(mGetChatArray.get(position)
						.getText());
			}

		}

		@Override
		public int getItemCount() {
			return mGetChatArray.size();
		}
	}

	/**
	 * Restores the activity controls that onCreateView hid or showed, except the save control,
	 * which stays hidden in both. The keyboard is also closed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
		mActivity.mImageViewBack.setVisibility(View.GONE);
		mActivity.mTextViewSave.setVisibility(View.GONE);
		mActivity.mImageViewFilter.setVisibility(View.VISIBLE);
		mUtility.hideKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
