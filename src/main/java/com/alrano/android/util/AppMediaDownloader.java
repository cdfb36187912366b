/*
 * Downloads a URL into a local file and decodes small, downsampled bitmaps from image files. The
 * single shared instance owns a one-thread executor, so downloadFileInBackground queues jobs that
 * run one after another. Each job calls downloadFile, which streams the response through
 * copyStream into the target file, then passes the absolute path, or null on failure, to the
 * listener on that worker thread. decodeImageFile reads the file twice: first for its dimensions
 * only, then to decode it at the chosen sample size.
 */
package com.alrano.android.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.alrano.android.module.AppModuleControllerBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppMediaDownloader {

	private static final int initialSampleSize = 1;

	private static AppMediaDownloader instance = new AppMediaDownloader();

	private ExecutorService executor;

	public interface AppMediaDownloaderListener {
		public void onCompleted(String filename);
	}

	private AppMediaDownloader() {
		// With one thread, downloads never overlap; later submissions wait in the queue.
		executor = Executors.newFixedThreadPool(1);
	}

	public static AppMediaDownloader getInstance() {
		return instance;
	}
	
	public Bitmap decodeImageFile(File file) {
		Bitmap b = null;
		
		try {
			int IMAGE_MAX_SIZE = 70; // Max image dimension
			
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream input = new FileInputStream(file);
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
			// memory is allocated.
			BitmapFactory.decodeStream(input, null, o);
			input.close();
			
			int scale = initialSampleSize;
			int width = o.outWidth;
			int height = o.outHeight;
			// Halves until a further halving would take either side below 70. For 500x300: 250x150
			// at scale 2, then 125x75 at scale 4, then 62 stops the loop, so the image decodes at
			// about 125x75.
			while (width / 2 >= IMAGE_MAX_SIZE && height / 2 >= IMAGE_MAX_SIZE) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			input = new FileInputStream(file);
			b = BitmapFactory.decodeStream(input, null, o2);
			input.close();

		} catch (IOException e) {
		  AppLog.e("Glowline", AppModuleControllerBase.decode("")+e);
		}
		// Null when reading fails or the decoder cannot read the file.
		return b;
	}
	
	public File downloadFile(String urlstring, String fileDir, String fileName) {
		URL url;
		try {
			url = new URL(urlstring);
		} catch (MalformedURLException e) {
			AppLog.e("Glowline", AppModuleControllerBase.decode("")+e);
			return null;
		}

		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			AppLog.e("Glowline", AppModuleControllerBase.decode("")+e1);
			return null;
		}
		// Milliseconds: 3 seconds to connect and 5 seconds of waiting per read.
		urlConnection.setConnectTimeout(3000);
		urlConnection.setReadTimeout(5000);
		urlConnection.setInstanceFollowRedirects(true);

		File file = null;
		FileOutputStream output = null;
		InputStream input = null;
		try {
			file = new File(fileDir, fileName);
			output = new FileOutputStream(file);
			input = urlConnection.getInputStream();
			copyStream(input, output);
		} catch (IOException e) {
			AppLog.e("Glowline", AppModuleControllerBase.decode("")+e);
			// The file exists before the response is read, so an HTTP or read failure would
			// otherwise leave an empty or partial file behind.
			if (file != null)
				file.delete();
			file = null;
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
			}
			// Runs after both streams are closed, whether or not the copy succeeded.
			urlConnection.disconnect();
		}

		return file;
	}

	private void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[2048];
		int bytesRead = -1;
		while((bytesRead = input.read(buffer)) != -1){
		  output.write(buffer, 0, bytesRead);
		}
	}
	
	@SuppressLint("NewApi")
	public boolean downloadFileInBackground(final String urlstring, final String fileDir,
			final String fileName, final AppMediaDownloaderListener listener) {

		Runnable longtask = new Runnable() {
			@Override
			public void run() {
				File file = downloadFile(urlstring, fileDir, fileName);
				if (file == null) {
				  AppLog.e("Glowline", AppModuleControllerBase.decode("")+urlstring);
					listener.onCompleted(null);
				}
				else {
				  AppLog.d("Glowline", AppModuleControllerBase.decode("")+urlstring);
				  // The false argument makes the file readable by all users, not only the owner;
				  // this call is gated to Gingerbread and later.
				  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && file.exists())	  
		        file.setReadable(true, false);
		      
					listener.onCompleted(file.getAbsolutePath());
				}
			}
		};
		
		executor.submit(longtask);
		// Returns true as soon as the job is queued; the download's outcome arrives only through
		// the listener.
		return true;
	}
	
}
