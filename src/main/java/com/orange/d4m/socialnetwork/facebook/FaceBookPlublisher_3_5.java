package com.orange.d4m.socialnetwork.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.orange.d4m.R;
import com.orange.d4m.socialnetwork.Friend;
import com.orange.d4m.socialnetwork.IGettingFriendsListListener;
import com.orange.d4m.socialnetwork.ISharingInfo;
import com.orange.d4m.socialnetwork.ISharingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the SDK calls to facebook.
 * */
public class FaceBookPlublisher_3_5 implements IFaceBookPublisher {
	private static final String TAG = FaceBookPlublisher_3_5.class.getName();

	private final List<String> mReadPermissions = new ArrayList<String>();
	private final List<String> mPublishPermissions = new ArrayList<String>();
	private final SessionDefaultAudience mDefaultAudience = SessionDefaultAudience.FRIENDS;
	private final SessionLoginBehavior mLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	private String mApplicationId;
	private final SessionStatusCallback mSessionStatusCallback;

	private static Context mContext;

	public FaceBookPlublisher_3_5() {
		mSessionStatusCallback = new SessionStatusCallback();
		mReadPermissions.add(Permissions.PUBLIC_PROFILE.getValue());
		mPublishPermissions.add(Permissions.PUBLISH_ACTION.getValue());
	}

	/**
	 * open a new session to facebook. If an existing session already exists, it is used rather than opening a new one.
	 * 
	 * @param onLoginListener login callback
	 * */
	public void login(OnLoginListener onLoginListener) {

		// check if we are already logged in
		if (isLogin()) {
			Log.d(TAG, "You were already logged in before calling 'login()' method");
			if (onLoginListener != null) {
				onLoginListener.onLogin();
			}
		} else {
			Session session = Session.getActiveSession();

			// if the session if not valid, get a valid one.
			if (session == null || session.getState().isClosed()) {
				session = new Session.Builder(mContext.getApplicationContext()).setApplicationId(mApplicationId).build();
				Session.setActiveSession(session);
			}
			mSessionStatusCallback.mOnLoginListener = onLoginListener;
			session.addCallback(mSessionStatusCallback);
			if (!session.isOpened()) {
				openSession(session, true);
			} else {
				// already opened, call login callback.
				if (onLoginListener != null) {
					onLoginListener.onLogin();
				}
			}
		}
	}

	/**
	 * check if the current Session is alive or not
	 * 
	 * @return true for a valid and alive session state, false otherwise.
	 * */
	public boolean isLogin() {
		boolean isLogin = true;
		Session session = Session.getActiveSession();
		if (session == null) {
			if (session == null) {
				session = new Session.Builder(mContext.getApplicationContext()).setApplicationId(mApplicationId).build();
			}
			Session.setActiveSession(session);
		}
		if (!session.isOpened()) {
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				List<String> perm = session.getPermissions();
				if (perm.containsAll(mReadPermissions)) {
					reopenSession();
				} else {
					isLogin = false;
				}
			} else {
				isLogin = false;
			}
		}
		return isLogin;
	}

	/**
	 * reopen an existing session
	 */
	private void reopenSession() {
		Session session = Session.getActiveSession();
		if (session != null && session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			List<String> permForSessionList = session.getPermissions();
			if (permForSessionList.containsAll(mPublishPermissions)) {
				openSession(session, false);
			} else if (permForSessionList.containsAll(mReadPermissions)) {
				openSession(session, true);
			}
		}
	}

	/**
	 * open a new session.
	 * 
	 * @param session should be a non closed session.
	 * @param anOpenForRead to indicate permission type : read or publish.
	 * */
	private void openSession(Session session, boolean anOpenForRead) {
		Session.OpenRequest request = new Session.OpenRequest((Activity) mContext);
		if (request != null) {
			request.setDefaultAudience(mDefaultAudience);
			request.setPermissions(mReadPermissions);
			request.setLoginBehavior(mLoginBehavior);

			if (mPublishPermissions.size() > 0) {
				mSessionStatusCallback.askPublishPermissions();
			}
			if (anOpenForRead) {
				session.openForRead(request);
			} else {
				session.openForPublish(request);

			}
		}
	}

	/**
	 * get the open session
	 * 
	 * @return return the open session
	 */
	public static Session getOpenSession() {
		return Session.getActiveSession();
	}

	/**
	 * get the permissions of the open session
	 * 
	 * @return return the permissions of the open session
	 */
	private static List<String> getOpenSessionPermissions() {
		Session session = getOpenSession();
		return session.getPermissions();
	}

	/**
	 * logout from facebook session.
	 */
	public void logout() {
		if (isLogin()) {
			Session session = Session.getActiveSession();
			if (session == null || session.isClosed()) {
				return;
			} else {
				mSessionStatusCallback.mOnLogoutListener = null;
				session.closeAndClearTokenInformation();
				session.removeCallback(mSessionStatusCallback);
			}
		}
	}

	/**
	 * login to post and on page exist then like the post on an fbLike button.
	 * 
	 * @param aFacebookAppId application Id from Facebook
	 * @param aPostId post Id to perform a like in.
	 * @param aListener to indicate if we successfully liked the post or not.
	 */
	public void loginAndlike(final String aFacebookAppId, final String aPostId, final ISharingListener aListener) {
		mApplicationId = aFacebookAppId;

		final ISharingInfo sharingInfo = new ISharingInfo() {

			@Override
			public int getType() {
				return 1;
			}

			@Override
			public boolean isSharedThrowIntent() {
				return false;
			}
		};

		if (!isLogin()) {
			login(new OnLoginListener() {

				@Override
				public void onNotAcceptingPermissions() {
					String error = mContext.getString(R.string.facebook_error_publish_permission_not_accepted);
					Log.e(TAG, error);
					if (aListener != null) {
						aListener.onAuthentFail(sharingInfo);
					}
				}

				@Override
				public void onLogin() {
					if (aListener != null) {
						aListener.onAuthentSuccess(sharingInfo);
					}
					loginAndlike(aFacebookAppId, aPostId, aListener);

				}

				@Override
				public void onFail(String reason) {
					Log.e(TAG, reason);
					if (aListener != null) {
						aListener.onAuthentFail(sharingInfo);
					}

				}

				@Override
				public void onException(Throwable throwable) {
					if (aListener != null) {
						aListener.onAuthentFail(sharingInfo);
					}
				}

				@Override
				public void onThinking() {
				}
			});

		} else {

			final Request likeRequest = new Request(FaceBookPlublisher_3_5.getOpenSession(), aPostId + "/likes", null,
					HttpMethod.POST, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							Log.d(TAG, response.toString());
							if (aListener != null) {
								if (response.getError() != null) {
									aListener.onFail(sharingInfo);
								} else {
									aListener.onSuccess(sharingInfo);
								}
							}
						}
					});

			new RequestAsyncTask(likeRequest).execute();
		}
	}

	/**
	 * store the context and the application id, then publish the sharing info.
	 * 
	 * @param facebookAppId application Id from facebook
	 * @param aFacebookSharingInfo set of link that we need to share in facebook timeline
	 * @param aOnCancelListener not used.
	 * @param aListener link sharing listener.
	 */
	public void loginAndPublish(Context context,String facebookAppId, final FacebookSharingInfo aFacebookSharingInfo,
			DialogInterface.OnCancelListener aOnCancelListener, final ISharingListener aListener) {
		mContext=context;
		mApplicationId = facebookAppId;
		publish(aFacebookSharingInfo, aListener);
	}

	/**
	 * publish a series of links to Facebook in the authenticated user's timeline.
	 * 
	 * @param aSharingInfo set of link that we need to share in facebook timeline
	 * @param aListener notified of the sharing result
	 */
	public void publish(final FacebookSharingInfo aSharingInfo, final ISharingListener aListener) {

		if (isLogin()) {
			if ((mPublishPermissions.contains(Permissions.PUBLISH_ACTION.getValue()))) {
				if (!getOpenSessionPermissions().contains(Permissions.PUBLISH_ACTION.getValue()))// if permissions
																									// not accepted
				{
					mSessionStatusCallback.mOnReopenSessionListener = new OnReopenSessionListener() {

						@Override
						public void onSuccess() {
							if (aListener != null) {
								aListener.onAuthentSuccess(aSharingInfo);
							}
							publishImpl(aSharingInfo, aListener);
						}

						@Override
						public void onNotAcceptingPermissions() {
							Log.e(TAG,
									mContext.getString(R.string.facebook_error_publish_permission_not_accepted,
											mPublishPermissions.toString()));
							if (aListener != null) {
								aListener.onAuthentFail(aSharingInfo);
							}
						}
					};
					extendPublishPermissions();
				} else {
					publishImpl(aSharingInfo, aListener);
				}
			} else {
				// publish permission was not set
				String error = mContext.getString(R.string.facebook_error_publish_permission_not_set,
						Permissions.PUBLISH_ACTION.getValue());
				Log.e(TAG, error);
				if (aListener != null) {
					aListener.onFail(aSharingInfo);
				}
			}
		}

		else {
			login(new OnLoginListener() {

				@Override
				public void onNotAcceptingPermissions() {
					String error = mContext.getString(R.string.facebook_error_publish_permission_not_accepted);
					Log.e(TAG, error);
					if (aListener != null) {
						aListener.onAuthentFail(aSharingInfo);
					}
				}

				@Override
				public void onLogin() {
					if (aListener != null) {
						aListener.onAuthentSuccess(aSharingInfo);
					}
					publish(aSharingInfo, aListener);
				}

				@Override
				public void onFail(String reason) {
					Log.e(TAG, reason);
					if (aListener != null) {
						aListener.onAuthentFail(aSharingInfo);
					}

				}

				@Override
				public void onException(Throwable throwable) {
					if (aListener != null) {
						aListener.onAuthentFail(aSharingInfo);
					}
				}

				@Override
				public void onThinking() {
				}
			});
		}
	}

	/**
	 * implementation of the fine tuning of the data to be send to facebook timeline
	 * 
	 * @param aFacebookSharingInfo set of link that we need to share in facebook timeline
	 * @param aListener listen if the sharing has happen successfully or not.
	 */
	private static void publishImpl(final FacebookSharingInfo aFacebookSharingInfo, final ISharingListener aListener) {

		Bundle params = null;

		String descriptionEscaped = "";
		if (!TextUtils.isEmpty(aFacebookSharingInfo.mDescription)) {
			String descriptionStripped = Html.fromHtml(aFacebookSharingInfo.mDescription).toString();
			descriptionEscaped = descriptionStripped;
			// Crop description field
			if (descriptionEscaped.length() >= 252) {
				descriptionEscaped = descriptionEscaped.substring(0, 252) + "... ";
			}
		}
		params = new Bundle(8);
		if (!TextUtils.isEmpty(aFacebookSharingInfo.mImgUrl)) {
			params.putString("picture", aFacebookSharingInfo.mImgUrl);
		}
		if (!TextUtils.isEmpty(aFacebookSharingInfo.mUrl)) {
			params.putString("link", aFacebookSharingInfo.mUrl);
		}
		if (!TextUtils.isEmpty(aFacebookSharingInfo.mTitle)) {
			params.putString("name", aFacebookSharingInfo.mTitle);
		}
		if (!TextUtils.isEmpty(aFacebookSharingInfo.mHomeLink)) {
			params.putString("caption", aFacebookSharingInfo.mHomeLink);
		}
		if (!TextUtils.isEmpty(descriptionEscaped)) {
			params.putString("description", descriptionEscaped);
		}
		if (!TextUtils.isEmpty(aFacebookSharingInfo.to)) {
			params.putString("to", aFacebookSharingInfo.to);
		}
		params.putString("type", "link");
		Log.i(TAG, "share via facebook param ok");
		Session session = FaceBookPlublisher_3_5.getOpenSession();
		Request request = new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {

			@Override
			public void onCompleted(Response response) {

				GraphObject go = response.getGraphObject();
				if (go != null) {
					JSONObject jso = go.getInnerJSONObject();
					try {
						jso.getString("id");
					} catch (JSONException e) {
						Log.e(TAG, "JSON error", e);
					}

					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e(TAG, "Failed to publish", error.getException());
						if (aListener != null) {
							aListener.onFail(aFacebookSharingInfo);
						}
					} else {
						if (aListener != null) {
							aListener.onSuccess(aFacebookSharingInfo);
						}
					}
				} else {
					Log.e(TAG, "The GraphObject in Response of publish action has null value. Response="
							+ response.toString(), null);
					// we managed to share but something went wrong. (don't know exactly what)
					if (aListener != null) {
						if (response.getError() != null) {
							aListener.onFail(aFacebookSharingInfo);
						} else {
							aListener.onSuccess(aFacebookSharingInfo);
						}
					}
				}
			}
		});

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * retrieve user list of friends
	 * 
	 * @param context passed on when the request is retried after login
	 * @param aFacebookAppId facebook application Id
	 * @param aGettingFriendsListListener get notified when friends list is loaded
	 */
	public void loginAndGetFriendsList(Context context,final String aFacebookAppId,
			final IGettingFriendsListListener aGettingFriendsListListener) {
		mContext = context;
		mApplicationId = aFacebookAppId;
		if (isLogin()) {
			final Session session = FaceBookPlublisher_3_5.getOpenSession();
			Bundle params = new Bundle();
			params.putString("fields", "id,name,first_name,last_name,link,birthday,gender,location");

			final Request friendsRequest = new Request(session, "me/friends", params, HttpMethod.GET,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {

							List<GraphUser> friends = typedListFromResponse(response, GraphUser.class);

							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e(TAG, "failed to get friends " + error.getException());
								if (aGettingFriendsListListener != null) {
									aGettingFriendsListListener.onFail(error.getErrorMessage());
								}
							} else {
								if (aGettingFriendsListListener != null) {
									ArrayList<Friend> friendList = new ArrayList<Friend>(friends.size());
									for (GraphUser user : friends) {
										Friend friend = new Friend();
										friend.id = user.getId();
										friend.name = user.getFirstName() + " " + user.getLastName();
										friendList.add(friend);
									}
									aGettingFriendsListListener.onSuccess(friendList);
								}
							}
						}
					});

			RequestAsyncTask task = new RequestAsyncTask(friendsRequest);
			task.execute();
		} else {

			login(new OnLoginListener() {

				@Override
				public void onNotAcceptingPermissions() {
					String error = mContext.getString(R.string.facebook_error_publish_permission_not_accepted);
					Log.e(TAG, error);
					aGettingFriendsListListener.onFail(error);
				}

				@Override
				public void onLogin() {
					loginAndGetFriendsList(context, aFacebookAppId, aGettingFriendsListListener);

				}

				@Override
				public void onFail(String reason) {
					Log.e(TAG, reason);
					aGettingFriendsListListener.onFail(reason);
				}

				@Override
				public void onException(Throwable throwable) {

				}

				@Override
				public void onThinking() {
				}
			});
		}
	}

	/**
	 * custom getter method to get the Response as a typed list.
	 * 
	 * @param response the response of a facebook request
	 * @param clazz the kind of object a facebok is expecting.
	 * @return Generic List of general facebook object depend on what you need to get from the {@link GraphMultiResult}
	 */
	@SuppressWarnings("unchecked")
	private static <T extends GraphObject> List<T> typedListFromResponse(Response response, Class<T> clazz) {
		GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
		if (multiResult != null) {
			GraphObjectList<GraphObject> data = multiResult.getData();
			if (data != null) {
				return data.castToListOf(clazz);
			}
		}
		return null;

	}

	@Override
	public boolean onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent anIntent) {
		boolean wasHandled = false;
		if (Session.getActiveSession() != null) {
			wasHandled = Session.getActiveSession().onActivityResult(aActivity, aRequestCode, aResultCode, anIntent);
		}
		return wasHandled;
	}

	/** extend the current session permission */
	private void extendPublishPermissions() {
		Session session = Session.getActiveSession();
		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest((Activity) mContext,
				mPublishPermissions);
		session.requestNewPublishPermissions(request);
	}

	/**
	 * This interface is used to hook application code on action.<br/>
	 * <ul>
	 * <li>onThinking() : called before the action is performed</li>
	 * </ul>
	 */
	public interface OnActionListener extends OnErrorListener {
		/** Called before the action is performed. */
		void onThinking();
	}

	/**
	 * This is the basic Facebook interaction's errors listener.<br/>
	 * <ul>
	 * <li>onException(Throwable throwable) : called when a connection error occurs</li>
	 * <li>onFail(String reason) : called when a processing error occurs</li>
	 * </ul>
	 */
	public interface OnErrorListener {
		/**
		 * This method is called when a <b>connection error</b> occurs on a Facebook interaction.<br/>
		 * This is typically use to update the UI.
		 */
		void onException(Throwable throwable);

		/**
		 * Called when a <b>processing error</b> occurs on a Facebook interaction.<br/>
		 * A <i> processing error</i> is for example a call on an authenticated method while the user is not logged in or simply set by Facebook.<br/>
		 * This is typically use to update the UI.
		 */
		void onFail(String reason);

	}

	/**
	 * This interface is used to hook application code for login action.
	 */
	public interface OnLoginListener extends OnActionListener {
		/**
		 * This method is called when the login process is successfully completed.<br/>
		 * This is typically use to update the UI.
		 */
		void onLogin();

		/**
		 * This method is called if the user explicitly cancels our authentication request.<br/>
		 * This is typically use to update the UI.
		 */
		void onNotAcceptingPermissions();
	}

	/**
	 * This interface is used to hook application code on publish.
	 */
	public interface OnPublishListener extends OnActionListener {
		/**
		 * This method is called when publishing action is successfully completed.<br/>
		 * This is typically use to update the UI.
		 * 
		 * @param response providing id of published object.
		 */
		void onComplete(String response);
	}

	/**
	 * This interface is used to hook application code on logout.
	 */
	public interface OnLogoutListener extends OnActionListener {
		/**
		 * This method is called when the logout process is successfully completed.<br/>
		 * This is typically use to update the UI.
		 */
		void onLogout();
	}

	/**
	 * This class handle the Facebook session status callback.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		private boolean mAskPublishPermissions = false;
		private boolean mDoOnLogin = false;

		OnReopenSessionListener mOnReopenSessionListener = null;

		OnLoginListener mOnLoginListener = null;
		OnLogoutListener mOnLogoutListener = null;

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			List<String> sessionPermissions = session.getPermissions();

			if (exception != null) {
				Log.e(TAG, "SessionStatusCallback: exception=", exception);
				if (exception instanceof FacebookOperationCanceledException) {
					if (sessionPermissions.size() == 0) {
						mOnLoginListener.onNotAcceptingPermissions();
					}
				} else {
					mOnLoginListener.onException(exception);
				}
			}
			Log.d(TAG, "SessionStatusCallback: state=" + state.name() + ", session=" + session);

			switch (state) {

				case CLOSED:
					if (mOnLogoutListener != null) {
						mOnLogoutListener.onLogout();
					}
				break;

				case OPENED:
				// check if we need to ask for publish permissions
					if (mOnReopenSessionListener != null) {
						mOnReopenSessionListener.onNotAcceptingPermissions();
						mOnReopenSessionListener = null;
						break;
					} else if ((mAskPublishPermissions) && (session.getState().equals(SessionState.OPENED))) {

						if (mDoOnLogin) {
							mDoOnLogin = false;
							mOnLoginListener.onLogin();
						} else {
							mDoOnLogin = true;
							extendPublishPermissions();
							mAskPublishPermissions = false;
						}

					} else {
						mOnLoginListener.onLogin();
					}
				break;

				case OPENED_TOKEN_UPDATED:

					if (mOnReopenSessionListener != null) {
						mOnReopenSessionListener.onSuccess();
						mOnReopenSessionListener = null;
						break;
					} else {
						if (mDoOnLogin) {
							mDoOnLogin = false;
							mOnLoginListener.onLogin();
						}
					}
				default:
			}
		}

		public void askPublishPermissions() {
			mAskPublishPermissions = true;
		}
	}

	/**
	 * internal interface used for when publish permissions are called
	 * */
	private interface OnReopenSessionListener {
		void onNotAcceptingPermissions();

		void onSuccess();
	}
}
