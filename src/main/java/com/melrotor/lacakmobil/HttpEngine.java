/*
 * Posts a JSON object of string parameters to a path under Setting.JSON_URL on a background
 * thread, then hands the parsed JSON reply to an HttpInterface callback on the UI thread. Callers
 * build an engine, add parameters with addParam, may set a progress message, then call start. The
 * background step writes sresponse and error, and onPostExecute reads them once it finishes. A
 * progress dialog and failure alerts appear only when an owning activity was passed in, and the
 * dialog only when a message was set; a static helper separately downloads and scales an image
 * from Setting.BASE_URL.
 */
package com.melrotor.lacakmobil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HttpEngine{
	private String path;
	private ProgressDialog progress;
	private HttpInterface callback;
	/**
	 * Raw reply body, built in the background and parsed in onPostExecute; it stays null until a
	 * reply starts being read.
	 */
	private String sresponse;
	/**
	 * Set on any protocol or I/O failure; when true the callback is skipped and an alert is shown
	 * instead.
	 */
	private boolean error;
	/**
	 * Progress dialog text; while null, showProgress shows no dialog.
	 */
	private String message;
	private JSONObject params;
	/**
	 * Each constructor sets at most one of activity and homeActivity; whichever is set hosts the
	 * dialog and the alerts.
	 */
	private BaseActivity activity;
    private HomeFragmentActivity homeActivity;
	
	/**
	 * With no activity there is no dialog and no alert, so failures pass silently and only
	 * successful replies reach the callback.
	 */
	public HttpEngine(String httpPath, HttpInterface c){
		this.path = httpPath;
		callback = c;
		progress = null;
		this.sresponse = null;
		error = false;
		message = null;
		this.params = new JSONObject(); 
	}
	public HttpEngine(BaseActivity activity, String httpPath, HttpInterface c){
		this.activity = activity;
		this.path = httpPath;
		callback = c;
		progress = null;
		this.sresponse = null;
		error = false;
		message = null;
		this.params = new JSONObject(); 
	}
    public HttpEngine(HomeFragmentActivity activity, String path, HttpInterface callback) {
        this.homeActivity = activity;
        this.path = path;
        this.callback = callback;
        progress = null;
        sresponse = null;
        error = false;
        message = null;
        this.params = new JSONObject(); 
    }
	public void setProgressMessage(String message){
		this.message = message;
	}
	
	/**
	 * A JSONException from put is only printed and that parameter is left out; a repeated key
	 * replaces the earlier value.
	 */
	public void addParam(String key, String val){
		try {
			this.params.put(key, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds and runs a new AsyncTask; since the task reads and writes this engine's
	 * fields, overlapping start calls on one engine share sresponse and error.
	 */
	public void start(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				showProgress();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// For example, a path of "/login" posts to Setting.JSON_URL followed by "/login/",
				// with a trailing slash always added.
				String url = String.format("%s%s/", Setting.JSON_URL, path);
				HttpPost request = new HttpPost(url);
				request.addHeader("Content-Type", "application/json");
				try {
					// If the encoding fails, the request is still sent, only without a body.
					request.setEntity(new StringEntity(HttpEngine.this.params.toString()));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(request);
					InputStream in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line = null;
					// Reset to "" before reading, so that concatenation does not start from null;
					// readLine drops line breaks, which leaves the JSON text still parseable.
					sresponse = "";
					while((line = reader.readLine()) != null){
						sresponse += line;
					}
					reader.close();
				} catch (ClientProtocolException e) {
					error = true;
				} catch (IOException e) {
					error = true;
				}
				// Runs after both success and failure, so the client is released either way.
				httpClient.getConnectionManager().shutdown();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The dialog is closed first in both outcomes, before any alert or callback runs.
				closeProgress();
				if (error) {
					alert("Koneksi terputus. Cek koneksi internet Anda.");
				} else {
					try {
						// A body that is not a JSON object, including an empty one, gets the same
						// alert as a failed connection, and the callback is not called.
						JSONObject json = new JSONObject(sresponse);
						callback.onResponse(path, json);
					} catch (JSONException e) {
						alert("Koneksi terputus. Cek koneksi internet Anda.");
					}
				}
			}
			
		};
		task.execute();
	}
	
	private void showProgress(){
		// Without an activity or a message, progress stays null, so closeProgress has nothing to
		// do.
		if (activity == null && homeActivity == null) return;
		if (message == null) return;
		progress = new ProgressDialog(activity == null ? homeActivity : activity);
		progress.setTitle(null);
		progress.setMessage(message);
		progress.setCancelable(false);
		progress.setIndeterminate(true);
		progress.show();
	}
	private void alert(String message){
		if (activity == null && homeActivity == null) return;
		if (activity == null)
		    homeActivity.alert(message);
		else
		    activity.alert(message);
	}
	private void closeProgress(){
		if (progress != null){
			boolean showing = progress.isShowing();
			// A dialog that is no longer showing is just released, without calling cancel.
			if (showing == false) {
				progress = null;
				return;
			}
			// Any exception from cancel is ignored, and the reference is cleared regardless.
			try {
				progress.cancel();
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {}
			progress = null;
		}
	}

	/**
	 * Blocks the calling thread on network I/O and returns null on an I/O error or when the data
	 * does not decode to an image.
	 */
	public static Bitmap getBitmapFromURL(String path){
        Bitmap bmImg = null;
		try {
            String surl = String.format("%s%s/", Setting.BASE_URL, path);
			URL url = new URL(surl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        if (myBitmap == null) return null;
	        int h = myBitmap.getHeight(), w = myBitmap.getWidth();
	        // Worked example: a 200x100 image gives 100 / (200 / 64.0) = 32, so the result is
	        // 64x32.
	        int wnew = 64;
	        // scale to a fixed width, keeping the aspect ratio
	        int hnew = (int)(h*1.0 / (w / (double)wnew));
	        bmImg = Bitmap.createScaledBitmap(myBitmap, wnew, hnew, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmImg;
	}
}
