/*
 * Sends a form-encoded POST over HttpURLConnection and waits for the answer, returning the body as
 * a UTF-8 string. getDataFromServer encodes the pairs with encodeForm, writes them as a
 * fixed-length body, checks the status and passes the input stream to readBody, which reads it
 * fully and closes it. An IOException is logged and turned into null. The connection is
 * disconnected in the finally block whether the call succeeds, gets a non-200 status or fails.
 */
package org.ralrefen.library.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Synchronous form POST for the older data classes; it blocks, so callers run it off the main
 * thread.
 */
public class HttpClientManager {

	private static final String TAG = "HttpClientManager";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Posts the pairs as application/x-www-form-urlencoded and returns the response body, or null
	 * when the server cannot be reached or answers with a status other than 200.
	 */
	public static String getDataFromServer(String url, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// The form is encoded before connecting, so its exact byte count is known for
			// fixed-length streaming.
			byte[] body = encodeForm(params).getBytes(CHARSET);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			// Sends a Content-Length header instead of buffering or chunking the body, so exactly
			// body.length bytes must be written.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			// Only 200 counts as success; a 201 or 204 also returns null.
			if (status != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, url + " answered " + status);
				return null;
			}
			return readBody(connection.getInputStream());
		} catch (IOException e) {
			Log.w(TAG, url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins the pairs as name=value with '&'. A null value gives "name=", and a null or empty list
	 * gives "", which is sent as an empty body.
	 */
	private static String encodeForm(List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
				if (pair.getValue() != null) {
					form.append(URLEncoder.encode(pair.getValue(), CHARSET));
				}
			}
		}
		return form.toString();
	}

	/**
	 * Decodes the bytes only after the whole stream is read, so a multi-byte character split
	 * across two 4 KB reads stays intact. The stream is closed even when a read fails.
	 */
	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
