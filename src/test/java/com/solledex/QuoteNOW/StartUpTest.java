package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.Test;

public class StartUpTest extends AppTestBase {

	@Test
	public void newDeviceRegistersAndReachesHome() throws Exception {
		ImprovedGridActivity home = startHome();
		assertNotNull(home);
		String loginId = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
		int found = 0;
		for (Map<String, String> d : server.table("Device"))
			if (loginId.equals(d.get("Login_ID"))) found++;
		assertEquals(1, found);
	}
}
