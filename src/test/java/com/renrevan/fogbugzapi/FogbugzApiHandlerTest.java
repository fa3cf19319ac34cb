package com.renrevan.fogbugzapi;

import static java.lang.Integer.parseInt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrevan.fogbugzapi.exception.NullJsonResponseException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tracker.TrackerServer;

public class FogbugzApiHandlerTest {
	/**
	 * Text getCaseNum gives for a tree without a case number, such as the server's errors reply.
	 */
	static final String NO_CASE = "Response body is empty. Unable to find case no.";
	/**
	 * Static because JUnit makes a new instance per test; it is started once and never stopped.
	 */
	static HttpServer server;
	FogbugzApiHandler handler = new FogbugzApiHandler();

	/**
	 * Sets a global system property, so the setting also carries into tests that run later.
	 */
	static void pointAt(int port, String path) {
		System.setProperty("tracker.url", "http://localhost:" + port + path);
	}

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		if (server == null)
			server = TrackerServer.start(0, "me@example.com", "secret");
		pointAt(server.getAddress().getPort(), "/f/api/0/jsonapi/");
	}

	@Test
	public void mainPrintsRunning() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what main prints so it can be compared after System.out is restored.
		System.setOut(new PrintStream(printed));
		FogbugzApiHandler.main(null);
		System.setOut(out);
		assertEquals("API running...", printed.toString().trim());
	}

	@Test
	public void getCaseNumReadsIxBugOrGivesMessage() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// A numeric ixBug such as 42 comes back as the string "42".
		assertEquals("42", handler.getCaseNum(mapper.readTree("{\"data\":{\"case\":{\"ixBug\":42}}}")));
		assertEquals(NO_CASE, handler.getCaseNum(mapper.readTree("{\"errors\":[]}")));
		assertEquals("No response found.",
				assertThrows(NullJsonResponseException.class, () -> handler.getCaseNum(null)).getMessage());
	}

	@Test
	public void loginGivesTokenOnlyForRightPassword() throws Exception {
		assertNotNull(handler.login("me@example.com", "secret"));
		assertNull(handler.login("me@example.com", "wrong"));
	}

	@Test
	public void eachCreateCaseOverloadFilesNewCase() throws Exception {
		String token = handler.login("me@example.com", "secret");
		String first = handler.getCaseNum(handler.createCase("Inbox", "Misc", "1.0", "me", "Bug", "Title", "3", "Text", token));
		String second = handler.getCaseNum(handler.createCase("Inbox", "Misc", "me", "Bug", "Title", "3", "Text", token));
		String third = handler.getCaseNum(handler.createCase("Inbox", "Misc", "1.0", "me", token));
		// The server numbers each new case by incrementing a counter, so three distinct numbers
		// mean three separate cases were filed.
		assertEquals(3, IntStream.of(parseInt(first), parseInt(second), parseInt(third)).distinct().count());
		// handler.obj, as left by the last call (the five-argument overload), has no sTitle key.
		assertFalse(handler.obj.has("sTitle"));
	}

	@Test
	public void unissuedOrLoggedOffTokenFilesNoCase() throws Exception {
		assertEquals(NO_CASE, handler.getCaseNum(handler.createCase("Inbox", null, null, null, "never-issued")));
		String token = handler.login("me@example.com", "secret");
		// A separate handler logs off, so the token is dropped on the server, not in the handler.
		new FogbugzApiHandler().logOff(token);
		assertEquals(NO_CASE, handler.getCaseNum(handler.createCase("Inbox", null, null, null, token)));
	}

	@Test
	public void runRestApiKeepsLastTokenAndMapsData() throws Exception {
		RestClient client = new RestClient();
		JsonResponseMapper logon = new ObjectMapper().treeToValue(client.runRestApi(new JSONObject()
				.put("cmd", "logon").put("email", "me@example.com").put("password", "secret")), JsonResponseMapper.class);
		// The reply to new carries no token, so client.token still equals the logon token
		// afterwards.
		assertNotNull(client.runRestApi(new JSONObject().put("cmd", "new").put("token", client.token)));
		assertEquals(logon.data.get("token"), client.token);
	}

	@Test
	public void runRestApiGivesNullForWrongPathOrNoServer() throws Exception {
		// No context is registered at /wrong/, so the server answers with its 404.
		pointAt(server.getAddress().getPort(), "/wrong/");
		assertNull(new RestClient().runRestApi(new JSONObject()));
		// The socket closes when this block ends, leaving a port that nothing listens on.
		try (ServerSocket free = new ServerSocket(0)) {
			pointAt(free.getLocalPort(), "/f/api/0/jsonapi/");
		}
		assertNull(new RestClient().runRestApi(new JSONObject()));
	}
}
