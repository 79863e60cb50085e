/*
 * Stand-in for the Facebook SDK's Request, which cannot be had here: one Graph call, sent over HTTP
 * to the Graph stand-in whose address is the system property "facebook.graph.url". Parameters go
 * as a form; a byte array (a photo) goes Base64-encoded.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	final Callback callback;
	private Bundle parameters;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public static Response executeAndWait(Request request) {
		try {
			if (request.session != null && request.session.getAccessToken() != null) {
				request.parameters.putString("access_token", request.session.getAccessToken());
			}
			String form = form(request.parameters);
			String path = request.graphPath;
			if (request.method == HttpMethod.GET) {
				path += (path.contains("?") ? "&" : "?") + form;
			}
			return new Response(call(path, request.method.name(), request.method == HttpMethod.POST ? form : null), null);
		} catch (IOException e) {
			return new Response(null, e.getMessage());
		}
	}

	public static String form(Bundle parameters) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			// Unlike the Facebook SDK, which sends a POST with a byte array as multipart form data
			// with a binary part, this stub puts every value, photos included, into one
			// URL-encoded form.
			String text = value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP)
					: String.valueOf(value);
			form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(text, "UTF-8"));
		}
		return form.toString();
	}

	/** Sends one call to the Graph stand-in; an answer that is not 200 throws with its body. */
	public static String call(String path, String method, String form) throws IOException {
		String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int status = connection.getResponseCode();
		InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		if (status != 200) {
			throw new IOException(body.toString("UTF-8"));
		}
		return body.toString("UTF-8");
	}
}
