/*
 * Downloads one audio file on a background thread from the URL given as the first execute argument
 * and writes it to app-private storage under fileName. It then reports a numeric result to the
 * AdController on the main thread through onPostExecute. doInBackground maps each outcome to one
 * of the result constants and releases the stream, file and connection before returning.
 */
package com.rallerix;

import android.content.Context;
import android.os.AsyncTask;

import com.alrano.android.module.AppModuleControllerBase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdAudioTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * A completed 200 download also returns 0, because that branch never changes resultCode.
	 */
	private final int RESULT_UNKNOWN = 0;
	private final int RESULT_MALFORMED_URL = 2;
	private final int RESULT_IO_ERROR = 3;
	private final int RESULT_NOT_FOUND = 4;
	
	/**
	 * Package-visible, so code in the same package can open the downloaded file by this name.
	 */
	static final String fileName = "audioads.mp3";

	private AdController controller;
	private Context context;
	
	public AdAudioTask(AdController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(String... params) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		int resultCode = RESULT_UNKNOWN;
		
		try {
			// With no arguments this throws, and the generic catch turns that into
			// RESULT_IO_ERROR.
			URL url = new URL(params[0]);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(AppModuleControllerBase.decode(""));
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			
			int responseCode = urlConnection.getResponseCode();

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				inputStream = urlConnection.getInputStream();
				// MODE_PRIVATE replaces any earlier file of this name rather than appending to it.
				fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				byte[] buffer = new byte[128];
				int bytesRead = -1;
			 	// Copies in 128-byte chunks until read returns 0 or -1.
			 	while((bytesRead = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}
				try {
					inputStream.close();
				} catch (IOException e) {
				} finally {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			 	break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				resultCode = RESULT_NOT_FOUND;
				break;
			// Any other status, such as 500, is reported as an I/O error.
			default:
				resultCode = RESULT_IO_ERROR;
			}
		} catch (MalformedURLException e) {
			resultCode = RESULT_MALFORMED_URL;
		} catch (IOException e) {
			resultCode = RESULT_IO_ERROR;
		} catch (Exception e) {
			resultCode = RESULT_IO_ERROR;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException e) {
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		controller.audioAdRetrieved(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onCancelled() {
		AdLog.d("LBAdController", AppModuleControllerBase.decode(""));
		super.onCancelled();
	}

}
