/*
 * Background update check. doInBackground fetches a JSON description of the latest release and
 * reads the installed version code. onPostExecute, on the UI thread, compares the two and, if the
 * server version is higher, shows a dialog wired to UpdateConfirmListener and
 * CancelUpdateListener. The fields carry results from the background step to the dialog and its
 * listeners, so they are filled before onPostExecute reads them.
 */
package com.hj.bwfy1;

import android.app.AlertDialog.Builder;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.hzj.beiwaifayu.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCheckTask extends AsyncTask {
	final Library activity;
	/**
	 * Parsed from the JSON "ver" string as a float and compared against the installed versionCode.
	 */
	float latestVersion;
	float currentVersionCode;
	String downloadUrl = "";
	String updateDesc = "";

	public UpdateCheckTask(Library parentActivity) {
		super();
		this.activity = parentActivity;
	}

	/**
	 * Returns 0 when the response is empty or lacks "ver" or "url". isUpdate becomes 1 as soon as
	 * those two parse, so a missing "desc" still counts as an update, with an empty description.
	 */
	private Integer fetchUpdateInfo() {
		int isUpdate = 0;
		URI url = null;
		String updateUrl = "https://api.example/app/api/mobile_Update.ashx?action=update&appname=android_bwfy1";
		try {
			URL updateURL = new URL(updateUrl);
			// The multi-argument URI constructor quotes illegal characters in the path and query.
			url = new URI(updateURL.getProtocol(), updateURL.getHost(),
					updateURL.getPath(), updateURL.getQuery(), null);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		HttpGet get = new HttpGet(url);
		String responseString = "";
		try {
			HttpParams httpParams = new BasicHttpParams();
			// A 3-second connect timeout bounds how long the check waits to reach the server.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// Non-200 responses leave responseString empty, which makes the JSON step fail and
			// return 0.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				responseString = EntityUtils.toString(entity);
			}
			client.getConnectionManager().shutdown();
			PackageManager pm = activity.getLibrary().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(activity.getLibrary()
					.getPackageName(), 0);
			// versionCode is an int widened to float for the comparison in onPostExecute.
			currentVersionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject json = null;
		try {
			json = new JSONObject(responseString);
			this.latestVersion = Float.parseFloat(json.getString("ver"));
			this.downloadUrl = json.getString("url");
			isUpdate = 1;
			this.updateDesc = json.getString("desc");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return isUpdate;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.fetchUpdateInfo();
	}

	@Override
	protected final void onPostExecute(Object object) {
		// Example: "ver" of "12" against versionCode 11 shows the dialog, while 11 or lower shows
		// nothing.
		if (((Integer) object).intValue() != 0
				&& (!(this.latestVersion <= currentVersionCode))) {
			Builder dialog = new Builder(this.activity.getLibrary());
			String found = this.activity.getLibrary().getResources()
			.getString(R.string.findNewVersion);
			dialog.setTitle(found);
			// The message is skipped for a null or blank description, leaving only the title.
			if (this.updateDesc != null && !this.updateDesc.trim().equals("")) {
				dialog.setMessage(this.updateDesc);
			}
			dialog.setPositiveButton("更新", new UpdateConfirmListener(this));
			dialog.setNegativeButton("取消", new CancelUpdateListener(this));
			dialog.show();
		}
	}
}
