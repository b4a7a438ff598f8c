/*
 * A Volley request that builds its whole body in memory when Volley asks for it: each params entry
 * becomes a form-data text part, each file a part whose field name and filename are the same
 * string, and a closing boundary ends the body. Files are read at that moment, not at
 * construction, so they must still exist when the request is sent. The reply is decoded with the
 * charset of its Content-Type header and handed to the listener as a String.
 */
package com.gardano.yzw.yzqnew;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A POST of multipart/form-data: the params as text parts, then each file as a part named after
 * the file.
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Written both in getBodyContentType and before each part; it must not occur inside any param
	 * value or file content.
	 */
	private static final String BOUNDARY = "----yzwMultipartBoundary";

	private final Response.Listener<String> listener;
	private final List<File> files;
	private final List<String> fileNames = new ArrayList<String>();
	private final Map<String, String> params;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
							String fileName, File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
		// A null file means no file parts; fileName is still recorded, but getBody reads only the
		// first files.size() names.
		this.files = file == null ? Collections.<File>emptyList() : Collections.singletonList(file);
		fileNames.add(fileName);
	}

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
							List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
		this.files = files == null ? Collections.<File>emptyList() : files;
		for (File file : this.files) {
			// Each part is named after the file's own name, e.g. photo.jpg gives name="photo.jpg";
			// filename="photo.jpg".
			fileNames.add(file.getName());
		}
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			Map<String, String> params = getParams();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					writeHeader(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
					// String.valueOf writes a null value as the text "null".
					body.write(String.valueOf(param.getValue()).getBytes("UTF-8"));
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
			for (int i = 0; i < files.size(); i++) {
				String name = fileNames.get(i);
				writeHeader(body, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(files.get(i));
				try {
					byte[] buffer = new byte[8192];
					// Copies the file in 8 KB chunks; read returns -1 at end of file, which ends
					// the loop.
					for (int n; (n = in.read(buffer)) > 0; ) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// A file that cannot be read surfaces as AuthFailureError, the only checked exception
			// getBody may throw.
			throw new AuthFailureError(e.getMessage());
		}
		return body.toByteArray();
	}

	private void writeHeader(ByteArrayOutputStream body, String header) throws IOException {
		body.write(("--" + BOUNDARY + "\r\n" + header).getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
