/*
 * Reads and writes files in the chosen Google account's Drive app-data folder through the Drive v2
 * client. Each public call builds a new Drive service from the account stored in AccountPrefs and
 * does nothing when no account is chosen. The app folder's id is fetched once per account and
 * cached in AccountPrefs. Uploads add new files under that folder, and openFileByTitle reads back
 * the most recently modified file with a given title.
 */
package com.quateno.carlife.cloudsync;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveHelper {

	/**
	 * Returns null when the stored account name is null or empty; otherwise the credential asks
	 * only for the app-data scope and retries with exponential back-off.
	 */
	private static Drive createDriveService(Context context) {
		Drive service = null;
		String chosenAccount = AccountPrefs.getChosenAccount(context);

		if (chosenAccount == null || chosenAccount.isEmpty())
			return null;
		GoogleAccountCredential credential = GoogleAccountCredential
				.usingOAuth2(context, Arrays.asList(DriveScopes.DRIVE_APPDATA)).setBackOff(new ExponentialBackOff())
				.setSelectedAccountName(chosenAccount);
		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		service = new Drive.Builder(transport, jsonFactory, credential).setApplicationName("Drive API Android Quickstart")
				.build();
		return service;
	}

	public static InputStream openFileByTitle(Context context, String name) {
		InputStream in = null;
		Drive drive = createDriveService(context);
		if (drive != null) {
			List<File> result = new ArrayList<File>();
			try {
			com.google.api.services.drive.Drive.Files.List request = drive.files().list();
			// quotes and backslashes in the title must be escaped in a Drive query
			String escapedName = name.replace("\\", "\\\\").replace("'", "\\'");
			String query = "'" + getAppFolderId(context, drive) + "' in parents and title = '" + escapedName + "'";
			request.setQ(query);
				// An IOException leaves result as the empty list, so the method then returns null.
				FileList files = request.execute();

				result = files.getItems();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File file = null;
			if (result.size() == 1) {
				file = result.get(0);
			} else if (result.size() > 1) {
				// With several matches the latest modified date wins: dates 5, 9 and 7 pick the
				// second file. On equal dates the earlier file in the list is kept, because only a
				// strictly later date replaces it.
				long lastModified = 0;
				for (File f : result) {
					if (f.getModifiedDate().getValue() > lastModified)
						lastModified = f.getModifiedDate().getValue();
					else
						continue;
					file = f;
				}
			} else {
				file = null;
			}
			// A file without a download URL, or a failed download, gives null; the returned stream
			// is left open for the caller to read and close.
			if (file != null && file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
				try {
					HttpResponse resp = drive.getRequestFactory()
							.buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
					in = resp.getContent();
				} catch (IOException e) {
				}
			}
		}

		return in;
	}

	private static String getAppFolderId(Context context, Drive service) {
		String folderId = AccountPrefs.getDriveFolderId(context);
		// Only a missing id starts the lookup of the "appfolder" alias; a failed lookup is not
		// cached, so the next call tries again.
		if (folderId == null) {
			File folderObj = null;
			try {
				folderObj = service.files().get("appfolder").execute();
			} catch (IOException e) {
			}
			if (folderObj != null) {
				folderId = folderObj.getId();
				AccountPrefs.saveDriveFolderId(context, folderId);
			}
		}

		return folderId;
	}

	/**
	 * Each call inserts a new Drive file, so repeated uploads under one title leave several files,
	 * which openFileByTitle resolves by modified date. Returns false when no account is chosen or
	 * the folder id is missing or empty; an IOException from the insert reaches the caller.
	 */
	public static boolean uploadFile(Context context, java.io.File file, String name, String desc, String type)
			throws IOException {
		boolean result = false;
		Drive drive = createDriveService(context);
		if (drive != null) {
			File body = new File();
			body.setTitle(name);
			body.setDescription(desc);
			body.setMimeType(type);
			String folderId = getAppFolderId(context, drive);
			if (folderId != null && folderId.length() != 0) {
				body.setParents(Arrays.asList(new ParentReference().setId(folderId)));
				FileContent mediaContent = new FileContent(type, file);
				drive.files().insert(body, mediaContent).execute();
				return true;
			} else
				return false;
		}
		return result;
	}
}
