package com.renrevan.fogbugzapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

public class FogbugzApiHandlerTest {
	FogbugzApiHandler handler = new FogbugzApiHandler();
	ObjectMapper mapper = new ObjectMapper();

	@Test
	public void getCaseNumReadsIxBugOrGivesMessage() throws Exception {
		assertEquals("42", handler.getCaseNum(mapper.readTree("{\"data\":{\"case\":{\"ixBug\":42}}}")));
		assertEquals("Response body is empty. Unable to find case no.",
				handler.getCaseNum(mapper.readTree("{\"errors\":[]}")));
	}
}
