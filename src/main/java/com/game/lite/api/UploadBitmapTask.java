package com.game.lite.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a bitmap as one multipart/form-data part named "User", sending the access token and app
 * key as headers.
 */
public class UploadBitmapTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Both methods run on the background thread, not the UI thread.
	 */
	public interface Callback{
		void onSuccess(int statusCode, String response);

		void onFailure(Throwable t);
	}
	// URL of the API to call.
	private String url;
	// Bitmap will upload to the server
	private Bitmap bitmap;
	private Callback callback;

	public UploadBitmapTask(String url, Bitmap bitmap) {
		this.url = url;
		this.bitmap = bitmap;
	}
	
	public UploadBitmapTask(String url, Bitmap bitmap, Callback callback) {
		this.url = url;
		this.bitmap = bitmap;
		this.callback = callback;
	}
	
	public void setCallback(Callback callback){
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// current line feed
		String lineEnd = "\r\n";
		// multipart boundary prefix
		String twoHyphens = "--";
		// Boundary constants
		String boundary = "*****";
		// output stream to the server
		OutputStream outStream = null;
		HttpURLConnection connection = null;
		InputStream inStream;
		// the filename to save to
		long imageName = System.currentTimeMillis() / 1000;
		String filename = "IMG_" + imageName + ".PNG";
		try {
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			// Allow to upload
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// use POST method
			connection.setRequestMethod("POST");
			// Set "Connection" to be keep-alive
			connection.setRequestProperty("Connection", "Keep-Alive");
			// set content type to be multipart/form-data
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			connection.setRequestProperty(Constants.MOBGAME_TOKEN, GameConfigManager.getInstance().getAccessToken());
			connection.setRequestProperty(Constants.MOBGAME_APPKEY, GameConfigManager.getInstance().getAppKey());
			
			// prepare byte object
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// compress by PNG
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			// get byte array
			byte[] data = bos.toByteArray();
			// request stream
			outStream = connection.getOutputStream();
			// write the header of parameters
			outStream.write((twoHyphens + boundary + lineEnd).getBytes());
			outStream.write((
					"Content-Disposition: form-data; name=\"User\";" +
					"filename=\"" + filename + "\"" + lineEnd).getBytes());
			// This blank line separates the part headers from the body, as multipart requires.
			outStream.write(lineEnd.getBytes());
			// write the data
			outStream.write(data);
			outStream.write(lineEnd.getBytes());
			// write the end close
			outStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

			// prepare the response stream
			inStream = connection.getInputStream();
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			// collect the bytes, then decode them as a whole
			int read;
			while ((read = inStream.read(buffer)) >= 0) {
				responseBytes.write(buffer, 0, read);
			}
			String response = responseBytes.toString("UTF-8");
			// Removes each NUL character together with the rest of its line.
			response = response.replaceAll("\0.*", "");
			if(callback != null){
				callback.onSuccess(connection.getResponseCode(), response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(callback != null){
				callback.onFailure(e);
			}
		} finally {
			// flush and close the request stream
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					// The outcome was already reported above, so a close failure is only logged.
					e.printStackTrace();
				}
			}
			// close connection
			if(connection != null){
				connection.disconnect();
			}
		}
		return null;
	}
}
