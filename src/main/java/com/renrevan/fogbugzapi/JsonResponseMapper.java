/*
 * Holds a public map of string pairs named data.
 */
package com.renrevan.fogbugzapi;

import java.util.Map;

public class JsonResponseMapper {
	public Map<String, String> data;
}
