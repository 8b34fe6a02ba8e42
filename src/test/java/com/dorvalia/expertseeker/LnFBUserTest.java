/*
 * Plain JUnit checks, without Robolectric, of LnFBUser's online rule and of how it handles server
 * strings that fail to parse.
 */
package com.dorvalia.expertseeker;

import static org.junit.Assert.*;

import org.junit.Test;

public class LnFBUserTest {
	@Test
	public void connectedOnlyWhenRecentlyUpdatedAndLoggedInAfterLoggingOut() {
		// Online needs an idle time below 300 seconds and a log-in time later than the log-out
		// time: 299 counts, 300 does not, and equal times count as offline.
		LnFBUser user = new LnFBUser();
		assertFalse("never updated", user.isConnected());
		user.setIdleTime("0");
		assertFalse("never logged in", user.isConnected());
		user.setLoginTime("2026-12-12 10:00:00");
		assertTrue(user.isConnected());
		user.setIdleTime("299");
		assertTrue(user.isConnected());
		user.setIdleTime("300");
		assertFalse(user.isConnected());
		user.setIdleTime("10");
		user.setLogoutTime("2026-12-12 10:00:00");
		assertFalse("equal times", user.isConnected());
		user.setLogoutTime("2026-12-12 13:00:00");
		assertFalse(user.isConnected());
	}

	@Test
	public void unparseableServerValuesFallBack() {
		// Unparseable coordinates become -1, a bad log-in time keeps the previous value, and a bad
		// meet-up time gives null. "2" counts as visible, while a bad idle time throws.
		LnFBUser user = new LnFBUser();
		user.setLatLng("north", "2.5");
		assertEquals(-1, user.getLatitude(), 0);
		assertEquals(2.5, user.getLatLng().longitude, 0);
		user.setLoginTime("2026-12-12 10:00:00");
		user.setLoginTime("yesterday");
		assertEquals("2026-12-12 10:00:00.0", user.getLoginTime().toString());
		user.setMeetUpUpdateTime("soon");
		assertNull(user.getMeetUpUpdateTime());
		user.setMeetUpPoint("here", "48.8");
		assertEquals(-1, user.getMeetUpPoint().latitude, 0);
		user.removeMeetUpPoint();
		assertNull(user.getMeetUpPoint());
		user.setVisible("0");
		assertFalse(user.getVisible());
		user.setVisible("2");
		assertTrue(user.getVisible());
		assertThrows(NumberFormatException.class, () -> user.setIdleTime("idle"));
	}
}
