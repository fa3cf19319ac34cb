/*
 * Builds JSON command objects for a case tracker API (new case, logon, logoff) and sends each one
 * through a new RestClient, returning the parsed reply. The login method returns the token that
 * the client saved from the reply, and callers pass that token into createCase and logOff.
 * getCaseNum then reads the case number from a createCase reply. Each call overwrites the shared
 * obj and util fields.
 */
package com.renrevan.fogbugzapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.renrevan.fogbugzapi.exception.NullJsonResponseException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Main class to access the Fogbugz API. 
 *  
 */
public class FogbugzApiHandler {
	/**
	 * Request body of the most recent call; each method replaces it with a new object.
	 */
	JSONObject obj;
	/**
	 * Client of the most recent call; only this client holds a token from login.
	 */
	RestClient util;

	public static void main(String[] args) {
		System.out.println("API running...");
	}

	/**
	 * Puts each argument under its own key with cmd "new"; org.json removes a key when its value
	 * is null, so fields the overloads pass as null are left out of the request.
	 */
	private JsonNode initCase(String sProject, String sArea, String sVersion, String sPersonAssignedTo,
			String sCategory, String sTitle, String sPriority, String sEvent, String token) throws JSONException {
		obj = new JSONObject();
		obj.put("cmd", "new");
		obj.put("sProject", sProject);
		obj.put("sArea", sArea);
		obj.put("sVersion", sVersion);
		obj.put("sPersonAssignedTo", sPersonAssignedTo);
		obj.put("sCategory", sCategory);
		obj.put("sTitle", sTitle);
		obj.put("sPriority", sPriority);
		obj.put("sEvent", sEvent);
		obj.put("token", token);
		util = new RestClient();

		return util.runRestApi(obj);
	}

	public JsonNode createCase(String sProject, String sArea, String sVersion, String sPersonAssignedTo,
			String sCategory, String sTitle, String sPriority, String sEvent, String token) throws JSONException {

		return initCase(sProject, sArea, sVersion, sPersonAssignedTo, sCategory, sTitle, sPriority, sEvent, token);
	}

	public JsonNode createCase(String sProject, String sArea, String sPersonAssignedTo, String sCategory,
			String sTitle, String sPriority, String sEvent, String token) throws JSONException {
		// Same as the full overload but sends no sVersion key.
		return initCase(sProject, sArea, null, sPersonAssignedTo, sCategory, sTitle, sPriority, sEvent, token);
	}

	public JsonNode createCase(String sProject, String sArea, String sVersion, String sPersonAssignedTo, String token)
			throws JSONException {
		// Sends only project, area, version, assignee and token; category, title, priority and
		// event are omitted.
		return initCase(sProject, sArea, sVersion, sPersonAssignedTo, null, null, null, null, token);
	}

	/**
	 * Returns the token RestClient copied from data.token, or null if the reply had none or the
	 * request failed.
	 */
	public String login(String uname, String passwd) throws JSONException {
		obj = new JSONObject();
		obj.put("cmd", "logon");
		obj.put("email", uname);
		obj.put("password", passwd);
		util = new RestClient();
		util.runRestApi(obj);
		return util.token;
	}

	public JsonNode logOff(String token) throws JSONException {
		obj = new JSONObject();
		obj.put("cmd", "logoff");
		obj.put("token", token);
		util = new RestClient();
		return util.runRestApi(obj);
	}
	
	/**
	 * Returns ixBug as text when data.case exists, and a message string for a reply without a
	 * case. Throws NullJsonResponseException when there is no reply.
	 */
	public String getCaseNum(JsonNode jn) throws NullJsonResponseException{
		if (jn == null)
			throw new NullJsonResponseException();
		if (jn.get("data") != null && jn.get("data").has("case"))
			return jn.get("data").get("case").get("ixBug").asText();
		return "Response body is empty. Unable to find case no.";
	}
}
