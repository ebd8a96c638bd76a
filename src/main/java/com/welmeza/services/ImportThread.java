/*
 * Imports a user's feed subscriptions from a remote reader service in two requests: a sign-in POST
 * that returns an auth token, then a subscription list request carrying that token. The list is
 * reshaped into a JSON array of title and link objects. It is handed as bytes to
 * HttpHandler.processResponse as a GET_FROM_READER response, bypassing HttpService's queue. A
 * failed sign-in or list request reaches processResponse as IO_ERROR.
 */
package com.welmeza.services;

import android.content.Context;

import com.welmeza.constants.HttpConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportThread extends Thread implements HttpConstants {

	// Tags for JSON result
	private static final String JSON_TAG_NAME_TITLE = "title";
	/**
	 * The subscription link is read from the id field and written out under the link key.
	 */
	private static final String JSON_TAG_NAME_LINK = "id";
	private static final String JSON_RESPONSE_TAG_NAME_LINK = "link";
	private static final String JSON_SUBSCRIPTIONS_TAG = "subscriptions";

	// Tags for connection
	private static final String REQUEST_METHOD = "POST";
	private static final String GOOGLE_AUTH_URL = "https://www.google.com/accounts/ClientLogin";
	private static final String GOOGLE_SUBSCRIPTIONS_URL = "https://www.google.com/reader/api/0/subscription/list?output=json";
	private static final String GOOGLE_AUTH_LOGIN_PROPERTY = "Email";
	private static final String GOOGLE_AUTH_PASSWORD_PROPERTY = "Passwd";
	// Parameters
	private String login;
	private String password;
	private Context context;
	private HashMap<String, String> parameters;

	public ImportThread(String login, String password, Context context,
			HashMap<String, String> parameters) {
		super();
		this.login = login;
		this.password = password;
		this.context = context;
		this.parameters = parameters;
	}

	@Override
	public void run() {
		try {
			JSONArray links = new JSONArray();
			String auth = getAuth(login, password);
			// A null token means sign-in failed. Throwing sends it down the same IO_ERROR path as
			// a network error.
			if (auth != null) {
				links = getItems(auth);
			} else {
				throw new Exception("sign-in failed");
			}
			// parse return
			byte[] outputJSON = links.toString().getBytes();
			HttpHandler
					.processResponse(context, HTTP_STATUS_OK,
							HTTP_SERVICE_GET_FROM_READER, outputJSON, parameters);
		} catch (Exception ex) {
			HttpHandler.processResponse(context, HTTP_STATUS_IO_ERROR,
					HTTP_SERVICE_GET_FROM_READER, null, parameters);
		}

	}

	/**
	 * Get links
	 *
	 * @param auth
	 * @return
	 */
	private JSONArray getItems(String auth) {
		JSONArray links = new JSONArray();
		HttpURLConnection huc = null;
		try {
			URL url = new URL(GOOGLE_SUBSCRIPTIONS_URL);
			huc = (HttpURLConnection) url.openConnection();
			huc.setConnectTimeout(10000);
			huc.setReadTimeout(10000);
			huc.addRequestProperty("Authorization", "GoogleLogin auth=" + auth);
			// Read
			InputStream is = huc.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int byteCount = 0;
			byte[] data = new byte[1000];
			while (true) {
				int byteRead = is.read(data);
				if (byteRead <= 0) // end reached
					break;
				bos.write(data, 0, byteRead);
				byteCount += byteRead;
			}
			is.close();
			// JSON
			JSONObject jsonObject = new JSONObject(new String(bos.toByteArray()));
			// A missing title or id, or an id that is not a string, throws. That aborts the whole
			// import rather than skipping the entry.
			JSONArray items = (JSONArray) jsonObject
					.get(JSON_SUBSCRIPTIONS_TAG);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = (JSONObject) items.get(i);
				JSONObject newItem = new JSONObject();
				newItem.put(JSON_TAG_NAME_TITLE, item.get(JSON_TAG_NAME_TITLE));
				newItem.put(JSON_RESPONSE_TAG_NAME_LINK,
						((String) item.get(JSON_TAG_NAME_LINK)).substring(5));
				links.put(newItem);
			}
			huc.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (huc != null) {
				huc.disconnect();
			}
			// Failures are rethrown unchecked after disconnecting, so run reports IO_ERROR.
			throw new RuntimeException(ex);
		}

		return links;
	}

	/**
	 * Get token
	 *
	 * @param login
	 * @param password
	 * @return
	 */
	private String getAuth(String login, String password) {
		HttpsURLConnection huc = null;
		try {
			URL url = new URL(GOOGLE_AUTH_URL);
			huc = (HttpsURLConnection) url.openConnection();
			huc.setRequestMethod(REQUEST_METHOD);
			huc.setDoInput(true);
			huc.setDoOutput(true);
			// POST data
			String post = "service=reader&"
					+ GOOGLE_AUTH_LOGIN_PROPERTY + "=" + URLEncoder.encode(login)
					+ "&" + GOOGLE_AUTH_PASSWORD_PROPERTY + "="
					+ URLEncoder.encode(password);
			OutputStream out = huc.getOutputStream();
			out.write(post.getBytes());
			// If 200, we read the auth token from the third line
			if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						huc.getInputStream()));
				// The token is the text after the first = on the third response line; for example,
				// a line key=abc gives abc. With fewer than three lines, authLine is null, the
				// substring call throws, and the catch leads to a null return.
				br.readLine();
				br.readLine();
				String authLine = br.readLine();
				br.close();
				huc.disconnect();
				return authLine.substring(authLine.indexOf('=') + 1);
			}
			huc.disconnect();
		} catch (Exception ex) {
			if (huc != null) {
				huc.disconnect();
			}
		}
		// Any non-200 response or exception ends here with null.
		return null;
	}

}
