/*
 * Posts a map of parameters as a URL-encoded form and returns the whole reply body as a UTF-8
 * string. Every failure reaches the caller as GWException, whether it is a bad URL, a timeout or a
 * status other than 200. The connection is disconnected afterwards in every case. A system
 * property can send every request to another server.
 */
package com.melviren.roleplayinggame.bl;

import com.melviren.roleplayinggame.exception.GWException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request to a server and returns the text of its answer. The parameters go as an HTML
 * form in a POST.
 */
public class ConnectionManager {

	/** The game server; every service name is added to this. */
	private static final String BASE_URL = "https://203.0.113.10:8443/gangwars/";

	/**
	 * When set (for instance http://127.0.0.1:8089), this system property takes the place of the
	 * scheme, host and port of every request, so that all requests reach that server.
	 */
	public static final String SERVER_SETTING = "gangwars.server";

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/** Sends the request to the game server's service, for instance "getJobs.aspx". */
	public static String sendRequest(String service, Map<String, String> params)
			throws GWException {
		return sendRequest(BASE_URL, service, params);
	}

	/** Sends the request to url + service. */
	public static String sendRequest(String url, String service, Map<String, String> params)
			throws GWException {
		HttpURLConnection connection = null;
		try {
			URL target = new URL(url + service);
			String server = System.getProperty(SERVER_SETTING);
			if (server != null && !server.equals("")) {
				// getFile keeps the path and query, so only the scheme, host and port change; the
				// property should not end with a slash, as the path already starts with one.
				target = new URL(server + target.getFile());
			}

			// Entries are joined with '&' in the map's iteration order, and an empty map sends an
			// empty body.
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}

			connection = (HttpURLConnection) target.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			// The body of a non-200 answer is never read; only its status code goes into the
			// message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new GWException("The server answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The bytes are gathered in full and decoded once, so a multi-byte character split
			// across two reads still decodes correctly.
			for (int read; (read = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, read);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (GWException e) {
			throw e;
		} catch (Exception e) {
			throw new GWException("The server can't be reached: " + e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
