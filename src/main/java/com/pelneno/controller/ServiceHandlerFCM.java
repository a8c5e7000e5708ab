package com.pelneno.controller;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Calls the JSON API: the pairs are posted as a URL-encoded form and the body of the reply is
 * returned.
 */
public class ServiceHandlerFCM {

	public final static int POST = 2;

	/**
	 * Returns the response body, or null when the call fails or method is not POST.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		if (method != POST) {
			return null;
		}
		try {
			byte[] form = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form);
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
