/*
 * Stand-in for the Facebook SDK 3.x Session: opens as if the user had signed in and granted the
 * permissions asked, no login screen and no network. Each state change is handed to the callbacks
 * registered when it happens, posted on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session sActiveSession;

	private final String mApplicationId;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session(String applicationId) {
		mApplicationId = applicationId;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest);
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	/**
	 * L'utilisateur est réputé connecté et avoir accepté les permissions demandées.
	 */
	private void open(OpenRequest openRequest) {
		mPermissions.clear();
		mPermissions.addAll(openRequest.mPermissions);
		setState(SessionState.OPENED);
	}

	/**
	 * Les permissions demandées sont réputées accordées.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		for (String permission : newPermissionsRequest.mPermissions) {
			if (!mPermissions.contains(permission)) {
				mPermissions.add(permission);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		mPermissions.clear();
		setState(SessionState.CLOSED);
	}

	/**
	 * Aucun écran de connexion n'est lancé, donc aucun résultat n'est attendu.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(final SessionState state) {
		mState = state;
		final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : callbacks) {
					callback.call(Session.this, state, null);
				}
			}
		});
	}

	@Override
	public String toString() {
		return "{Session state:" + mState + ", permissions:" + mPermissions + ", appId:" + mApplicationId + "}";
	}

	public static final class Builder {

		private String mApplicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(mApplicationId);
		}
	}

	public static class OpenRequest {

		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		/**
		 * Sans effet : rien n'est publié.
		 */
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
			return this;
		}

		/**
		 * Sans effet : aucun écran de connexion.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {

		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
		}
	}
}
