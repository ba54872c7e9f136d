/*
 * Shows a sign-in page that an intro activity or a navigation drawer activity can host, and runs
 * Google sign-in through a chain of steps. A silent sign-in on start, or the button with its
 * activity result, leads to handleSignInResult. That step calls retrieveToken, which fetches an ID
 * token on a background task. refreshCredentials then passes the token to DataManager's
 * credentials provider and records the identity id before and after. Finally syncAccount stores
 * the account in AccountPrefs and waits for CloudSyncManager to report the sync. The account and
 * token fields carry state from one step to the next. Every failure ends in showError, and success
 * ends in finishSignIn.
 */
package com.quateno.carlife.cloudsync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.SyncListener;
import com.quateno.carlife.ui.NavigationDrawerActivity;
import com.quateno.carlife.ui.welcome.CarlifeIntro;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.DbValues;
import com.quateno.carlife.util.TaskCallback;
import com.quateno.carlife.util.TimeoutExecutor;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class GoogleSignInFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;

	// error code shown when the token request fails with an I/O error or times out
	private static final int ERROR_NOT_CONNECTED = 11;

	ProgressBar progressBar;

	private GoogleApiClient apiClient;

	private View rootView;

	private SignInButton signInButton;

	private Button laterButton;

	/**
	 * Set in onAttach and used as the Context for AccountPrefs, the API client and UI-thread
	 * posts; later code also casts it to CarlifeIntro or NavigationDrawerActivity.
	 */
	AppCompatActivity host;

	/**
	 * Set by a successful sign-in result; retrieveToken and refreshCredentials return early while
	 * it is null.
	 */
	GoogleSignInAccount account = null;

	/**
	 * Written by the background step of retrieveToken and read later by refreshCredentials and
	 * syncAccount.
	 */
	String token = null;

	/**
	 * The texts are kept in the fragment arguments, so a fragment the system recreates has them too.
	 */
	public static GoogleSignInFragment newInstance(String title, String description, int imageResId,
			int backgroundColor) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("description", description);
		args.putInt("imageResId", imageResId);
		args.putInt("backgroundColor", backgroundColor);
		GoogleSignInFragment fragment = new GoogleSignInFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException unless the host activity is an AppCompatActivity.
		this.host = (AppCompatActivity) context;
	}

	private void buildApiClient() {
		GoogleSignInOptions options = AccountPrefs.signInOptions.build();

		// onCreateView can run again for the same host, and an activity allows only one
		// auto-managed client under the default id, so the previous client is released first.
		if (apiClient != null)
			apiClient.stopAutoManage(host);

		apiClient = new GoogleApiClient.Builder(host).enableAutoManage(host, this).addOnConnectionFailedListener(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures that carry a resolution show no message here.
		if (!result.hasResolution()) {
			showError(result.getErrorCode());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		buildApiClient();
		rootView = inflater.inflate(R.layout.intro_sign_in_fragment, container, false);
		bindViews();
		setupSignInButton();
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		laterButton = (Button) rootView.findViewById(R.id.bt_later);
		laterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skipSignIn();
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
		// A cached result is handled at once and goes through handleSignInResult, so a failure
		// there shows an error. In the deferred path a failed result only re-enables the buttons,
		// without any message.
		if (opr.isDone()) {
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else {
			disableButtons();
			showProgress();
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult result) {
					hideProgress();
					if (result.isSuccess()) {
						handleSignInResult(result);
					} else {
						enableButtons();
					}
				}
			});
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			account = result.getSignInAccount();
			retrieveToken();
		} else {
			showError(result.getStatus().getStatusCode());
		}
	}

	private void showError(final int errorCode) {
		AnalyticsTracker.getInstance().trackLogin("Error " + errorCode);
		// Posted to the main looper because token and sync failures are reported from background
		// task callbacks; the buttons are re-enabled so the user can try again.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				hideProgress();
				String message;
				// Only ERROR_NOT_CONNECTED has its own message; any other code is appended to the
				// general one, so code 14 shows the general text followed by " 14".
				if (errorCode == ERROR_NOT_CONNECTED) {
					message = getString(R.string.intro_sign_in_not_connected_error);
				} else {
					message = getString(R.string.intro_sign_in_general_error) + " " + errorCode;
				}
				Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
				enableButtons();
			}
		});

	}

	private void bindViews() {
		TextView title = (TextView) rootView.findViewById(R.id.title);
		TextView description = (TextView) rootView.findViewById(R.id.description);
		ImageView image = (ImageView) rootView.findViewById(R.id.image);
		LinearLayout main = (LinearLayout) rootView.findViewById(R.id.main);
		title.setTypeface(CarLifeApplication.getTypeface());
		title.setText(getArguments().getString("title"));
		title.setTextColor(ColorUtil.getColor(R.color.light_text_color_primary));
		description.setTypeface(CarLifeApplication.getTypeface());
		description.setText(getArguments().getString("description"));
		description.setTextColor(ColorUtil.getColor(R.color.light_text_color_secondary));
		image.setImageDrawable(ColorUtil.getDrawable(getArguments().getInt("imageResId")));
		main.setBackgroundColor(getArguments().getInt("backgroundColor"));
	}

	private void setupSignInButton() {
		signInButton = (SignInButton) rootView.findViewById(R.id.sign_in_button);
		signInButton.setSize(SignInButton.SIZE_WIDE);
		signInButton.setScopes(AccountPrefs.signInOptions.build().getScopeArray());
		signInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSignIn();
			}
		});
	}

	void startSignIn() {
		disableButtons();
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		showProgress();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	private void retrieveToken() {
		// Without an account there is nothing to fetch a token for, so progress is not shown.
		if (account != null)
			showProgress();
		else
			return;
		TaskCallback taskCallback = new TaskCallback() {

			@Override
			public void onInterrupted(InterruptedException ie) {
				showError(13);
			}

			@Override
			public void onExecutionFailed(ExecutionException ee) {
				showError(14);
			}

			@Override
			public void onTimeout(TimeoutException te) {
				showError(ERROR_NOT_CONNECTED);
			}

			@Override
			public void onSuccess(Bundle arguments) {
				refreshCredentials();
			}

			@Override
			public void onBackground(Bundle args) {

				Bundle options = new Bundle();
				// Passed to GoogleAuthUtil so that no progress screen of its own is shown during
				// the request.
				options.putBoolean("KEY_SUPPRESS_PROGRESS_SCREEN", true);
				String accountEmail = account.getEmail();
				try {
					// If getToken throws, token stays unchanged, and refreshCredentials skips its
					// work while it is null.
					token = GoogleAuthUtil.getToken(host, accountEmail,
							"audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", options);
				} catch (IOException e) {
					showError(ERROR_NOT_CONNECTED);

				} catch (GoogleAuthException e) {

					e.printStackTrace();
					showError(12);
				} finally {
					// Runs on success and on failure, so progress is hidden either way.
					hideProgress();
				}
			}
		};
		// 1000 * 100 ms is a 100-second limit; a timeout shows the not-connected error.
		TimeoutExecutor.createAutoShutdown().executeWithTimeout(1000 * 100, taskCallback);
	}

	void refreshCredentials() {
		if (account == null || token == null)
			return;

		// The token is keyed by the provider's domain, as withLogins expects a provider-to-token
		// map.
		final Map<String, String> logins = new HashMap<String, String>();
		logins.put("accounts.google.com", token);
		showProgress();
		TimeoutExecutor.createAutoShutdown().execute(new TaskCallback() {

			@Override
			public void onInterrupted(InterruptedException ie) {

			}

			@Override
			public void onExecutionFailed(ExecutionException ee) {
				ee.printStackTrace();

				showError(15);
			}

			@Override
			public void onTimeout(TimeoutException te) {

			}

			@Override
			public void onSuccess(Bundle arguments) {
				String oldIdentityId = arguments.getString("old");
				String newIdentityId = arguments.getString("new");
				syncAccount(oldIdentityId, newIdentityId);
			}

			@Override
			public void onBackground(Bundle arguments) {
				// The identity id is read before and after the refresh, and both values go to
				// syncAccount so the cached data can be moved from the old identity to the new
				// one.
				String oldIdentityId = DataManager.getInstance().getConnectedIdentityId();
				DataManager.getInstance().getCredentialsProvider().withLogins(logins);

				DataManager.getInstance().getCredentialsProvider().refresh();

				String newIdentityId = DataManager.getInstance().getConnectedIdentityId();
				arguments.putString("old", oldIdentityId);
				arguments.putString("new", newIdentityId);
			}
		});
	}

	final void syncAccount(final String oldIdentityId, final String newIdentityId) {
		String accountEmail = account.getEmail();
		// Must come first: the profile id, name and image URL saves below build their keys from
		// the chosen account they read back, and apply() makes the new name visible to them at
		// once.
		AccountPrefs.saveChosenAccount(host, accountEmail);
		AccountPrefs.saveAuthToken(host, accountEmail, token);
		AccountPrefs.saveProfileId(host, account.getId());
		AccountPrefs.saveName(host, account.getDisplayName());
		if (account.getPhotoUrl() != null) {
			AccountPrefs.saveImageUrl(host, account.getPhotoUrl().toString());
		}
		TimeoutExecutor timeoutExecutor = TimeoutExecutor.createAutoShutdown();
		// The background step only invalidates the cache. Sign-in finishes only when
		// CloudSyncManager later calls the listener registered in onSuccess.
		TaskCallback taskCallback = new TaskCallback() {

			@Override
			public void onInterrupted(final InterruptedException ie) {
				showError(18);
			}

			@Override
			public void onExecutionFailed(ExecutionException ee) {
				showError(17);
			}

			@Override
			public void onTimeout(TimeoutException te) {
				showError(19);
			}

			@Override
			public void onBackground(Bundle arguments) {
				DbValues.invalidateCache(oldIdentityId, newIdentityId);
			}

			@Override
			public void onSuccess(Bundle arguments) {
				CloudSyncManager.getInstance().setListener(new SyncListener() {

					@Override
					public void onSyncComplete() {
						// On success the new identity id becomes the analytics user id before the
						// page closes.
						AnalyticsTracker.getInstance().trackLogin("Success");
						AnalyticsTracker.getInstance().setUserId(newIdentityId);
						finishSignIn();
					}

					@Override
					public void onSyncFailed() {
						// A failed sync undoes the stored account, so isSignedIn turns false again
						// before the error appears.
						clearStoredAccount();
						showError(16);
					}
				});
			}
		};
		timeoutExecutor.execute(taskCallback);
	}

	void clearStoredAccount() {
		// Storing an empty chosen account makes isSignedIn and getAccount treat the user as signed
		// out. The saves after it are keyed by that empty name.
		AccountPrefs.saveChosenAccount(host, "");
		AccountPrefs.saveAuthToken(host, "", token);
		AccountPrefs.saveProfileId(host, "");
		AccountPrefs.saveName(host, "");
		// Dereferences account, so this must run only after a sign-in has set it, as it does from
		// onSyncFailed.
		if (account.getPhotoUrl() != null) {
			AccountPrefs.saveImageUrl(host, "");
		}
	}

	/**
	 * Releases the API client; in the intro it moves to the next page, otherwise it removes this
	 * fragment.
	 */
	void skipSignIn() {
		disconnectApiClient();
		if (isIntroHost()) {
			((CarlifeIntro) host).onNextClicked();
		} else {
			dismissFragment();
		}
	}

	void finishSignIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				hideProgress();
				disconnectApiClient();
				if (isIntroHost()) {
					((CarlifeIntro) host).onSkipClicked();
				} else {
					((NavigationDrawerActivity) host).refreshDrawer();
					dismissFragment();
				}
			}
		});

	}

	/**
	 * True only for a CarlifeIntro host; any other activity gives false.
	 */
	boolean isIntroHost() {
		boolean isSetUp = false;

		if (host instanceof CarlifeIntro) {
			isSetUp = true;
		} else if (host instanceof NavigationDrawerActivity) {
			isSetUp = false;
		}
		return isSetUp;
	}

	void dismissFragment() {
		// Only a drawer host gets this fragment removed; for any other host nothing happens.
		if (host instanceof NavigationDrawerActivity) {
			host.getSupportFragmentManager().beginTransaction().remove(GoogleSignInFragment.this).commit();
		}
	}

	void disconnectApiClient() {
		if (apiClient != null) {
			apiClient.stopAutoManage(host);
		}
	}

	/**
	 * Goes through runOnUiThread so background task callbacks can call it.
	 */
	private void showProgress() {
		host.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});

	}

	void hideProgress() {
		host.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	void enableButtons() {
		// Touches the views directly, so it has to run on the main thread, as it does inside the
		// Runnable posted by showError.
		signInButton.setEnabled(true);
		laterButton.setEnabled(true);
	}

	private void disableButtons() {
		signInButton.setEnabled(false);
		laterButton.setEnabled(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Looper.myLooper() == Looper.getMainLooper()) {
		}

		if (requestCode == RC_SIGN_IN) {
			// The sign-in activity has returned, so the spinner from startSignIn is hidden before
			// the result is handled.
			hideProgress();
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}
}
