/*
 * Keeps the Google sign-in state in the app's default shared preferences: which account is chosen,
 * whether a sync has run, and per-account values such as the token, profile id, name, image URL
 * and Drive app-folder id. Per-account keys are a fixed prefix plus the chosen account name, so
 * most setters and getters first read "chosen_account" and then address that account's key. The
 * account name must therefore be saved before the per-account values, and saving an empty name
 * signs the user out.
 */
package com.quateno.carlife.cloudsync;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public class AccountPrefs {

	/**
	 * One shared builder; each build() gives options asking for the Drive app-data scope plus id,
	 * email and profile, and both the scope string below and the sign-in fragment build from it.
	 */
	public static final GoogleSignInOptions.Builder signInOptions = new GoogleSignInOptions.Builder(
			GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).requestId().requestEmail()
			.requestProfile();

	public static final String oauthScopes;

	static {
		StringBuilder oauth2Scopes = new StringBuilder();
		oauth2Scopes.append("oauth2:");
		// Each scope's string form is followed by a space, so a single scope "s" would give
		// "oauth2:s " with a trailing space.
		for (Scope scope : signInOptions.build().getScopeArray()) {
			oauth2Scopes.append(scope.toString());
			oauth2Scopes.append(" "); // space delineates each permission
		}
		oauthScopes = oauth2Scopes.toString();
	}

	/**
	 * Java string concatenation turns a null account into the text "null", so with no chosen
	 * account a key such as "name_null" is read or written.
	 */
	private static String withPrefix(String account, String prefix) {
		return prefix + account;
	}

	/**
	 * Keyed by the name passed in rather than the chosen account, so it does not depend on
	 * saveChosenAccount having run.
	 */
	public static void saveAuthToken(Context context, String accountName, String authtoken) {
		prefs(context).edit().putString(withPrefix(accountName, "auth_token_"), authtoken).apply();
	}

	public static boolean hasSynced(Context context) {
		return prefs(context).getBoolean("has_synced", false);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk later, so a read right after
	 * already sees the new name; the result is true in every case.
	 */
	public static boolean saveChosenAccount(Context context, String accountName) {
		prefs(context).edit().putString("chosen_account", accountName).apply();
		return true;
	}

	public static void markSynced(Context context) {
		prefs(context).edit().putBoolean("has_synced", true).apply();
	}

	public static void saveProfileId(Context context, String profileId) {
		prefs(context).edit().putString(withPrefix(getChosenAccount(context), "profile_id_"), profileId).apply();
	}

	public static void saveName(Context context, String name) {
		prefs(context).edit().putString(withPrefix(getChosenAccount(context), "name_"), name).apply();
	}

	/**
	 * Null and the empty string both count as signed out.
	 */
	public static boolean isSignedIn(Context context) {
		return !TextUtils.isEmpty(getChosenAccount(context));
	}

	public static String getChosenAccount(Context context) {
		return prefs(context).getString("chosen_account", null);
	}

	public static void saveImageUrl(Context context, String url) {
		prefs(context).edit().putString(withPrefix(getChosenAccount(context), "image_url_"), url).apply();
	}

	public static Account getAccount(Context context) {
		String chosenAccount = getChosenAccount(context);
		// A null or empty (signed-out) name yields null here.
		return !TextUtils.isEmpty(chosenAccount) ? new Account(chosenAccount, "com.google") : null;
	}

	/**
	 * The folder id is stored per account, as each account has its own app folder.
	 */
	public static boolean saveDriveFolderId(Context context, String folderId) {
		prefs(context).edit().putString(withPrefix(getChosenAccount(context), "drive_app_folder_id_"), folderId).apply();
		return true;
	}

	public static String getName(Context context) {
		SharedPreferences prefs = prefs(context);
		return isSignedIn(context) ? prefs.getString(accountKey(context, "name_"), null) : null;
	}

	private static String accountKey(Context context, String prefix) {
		return isSignedIn(context) ? withPrefix(getChosenAccount(context), prefix) : null;
	}

	public static String getImageUrl(Context context) {
		SharedPreferences prefs = prefs(context);
		return isSignedIn(context) ? prefs.getString(withPrefix(getChosenAccount(context), "image_url_"), null)
				: null;
	}

	/**
	 * Unlike getName and getImageUrl, this does not check sign-in first.
	 */
	public static String getDriveFolderId(Context context) {
		return prefs(context).getString(withPrefix(getChosenAccount(context), "drive_app_folder_id_"), null);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
