/*
 * Sends URL-encoded form bodies by POST through one shared helper and returns the response text.
 * Both public POST methods build the form string and pass it to post, which returns "" on any I/O
 * failure. getJson turns such a response into one comma-joined string.
 */
package com.bratetor.data;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The push web server: form POSTs and its JSON answer. */
public class HttpUtil {

	/** POSTs devUnique=id; returns the body, "" when the server cannot be reached. */
	public static String postHttpUrl(String Urlstr, String UserID) {
		// Encoding keeps characters such as & and = inside the id from splitting the form fields.
		return post(Urlstr, "devUnique=" + encode(UserID));
	}

	/** POSTs devUnique, title and url; returns the body ("1" when stored), "" when unreachable. */
	public static String postUpdateHttpUrl(String Urlstr, String UserID, String title, String httpUrl) {
		return post(Urlstr, "devUnique=" + encode(UserID) + "&title=" + encode(title) + "&url="
				+ encode(httpUrl));
	}

	/** "url,title,change" of the first entry of the server's JSON array, "" when it has none. */
	public static String getJson(String jsonString) {
		// Starting with "" means that a parse error, a missing key or an empty array all return
		// "".
		String json = "";
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			if (jsonArray.length() > 0) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// getString throws JSONException when a key is absent; the catch below then leaves
				// json as "".
				json = jsonObject.getString("url") + "," + jsonObject.getString("title") + ","
						+ jsonObject.getString("change");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private static String encode(String value) {
		try {
			// The catch covers UnsupportedEncodingException, which extends IOException; in that
			// case the field is sent empty.
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static String post(String Urlstr, String content) {
		String Data = "";
		HttpURLConnection urlConn = null;
		BufferedReader reader = null;
		try {
			urlConn = (HttpURLConnection) new URL(Urlstr).openConnection();
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			// writeBytes keeps only the low byte of each char, and the body is ASCII after URL
			// encoding, so nothing is lost.
			out.writeBytes(content);
			out.flush();
			out.close();
			reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A "\n" follows every line, so a body of 1 comes back as "1\n".
				Data = Data + line + "\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returning from the catch still runs the finally block, which closes the reader and
			// disconnects.
			return "";
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
			if (urlConn != null)
				urlConn.disconnect();
		}
		return Data;
	}
}
