/*
 * Posts one JSON command to the tracker URL, reads the reply's first line as a JSON tree and
 * returns it. It also stores data.token in the public token field. Any non-200 status or exception
 * yields null.
 */
package com.renrevan.fogbugzapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RestClient {
	public String token;

	public JsonNode runRestApi(JSONObject obj) {
		try {

			// The URL is read from the tracker.url system property on every call, with the shown
			// address as default.
			URL url = new URL(System.getProperty("tracker.url", "https://tracker.example/f/api/0/jsonapi/"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
			os.write(obj.toString());
			os.flush();
			os.close();

			// The body must be written and closed before this call, which sends the request and
			// waits for the status.
			int httpResult = conn.getResponseCode();
			System.out.println("Response : " + httpResult);
			ObjectMapper mapper = new ObjectMapper();
			JsonNode actualObj = null;
			if (httpResult == HttpURLConnection.HTTP_OK) {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
					// Only the first line is parsed, so the reply is expected on a single line.
					actualObj = mapper.readTree(br.readLine());
					// The token changes only when the reply has data.token; otherwise any earlier
					// value stays.
					if (actualObj.get("data") != null)
						if (actualObj.get("data").has("token"))
							try {
								System.out.println("Has Token : " + actualObj.get("data").has("token"));
								token = actualObj.get("data").get("token").asText();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
				}
			} else {
				System.out.println(conn.getResponseMessage());
			}
			return actualObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception has been printed.
		return null;
	}
}
