/*
 * The constructor reads the whole HTTP entity as UTF-8. getVersionArray parses that body as a JSON
 * array and rethrows JSON errors as VersionParseException, so callers handle a single checked
 * type.
 */
package com.quatenex.stat.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 版本列表应答：JSON数组，每项含verCode和descriptionArray
 */
public class VersionResponse {
	private String body;

	public VersionResponse(HttpResponse response) throws IOException {
		// Keeps the body as text, so getVersionArray can be called more than once and parses
		// afresh each time.
		body = EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public JSONArray getVersionArray() throws VersionParseException {
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			throw new VersionParseException(e);
		}
	}
}
