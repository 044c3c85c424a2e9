/*
 * Tests that LogSender sends each added listening record to the server, sends again one whose
 * request failed, and stops for good once cleared. A record reaches the server as its id and two
 * flags joined by bars: 3135556 with RADIO and true gives 3135556|1|1, and 7 with MOD and false
 * gives 7|0|0.
 */
package com.garlemex.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garlemex.sdk.player.impl.UrlDecoder;
import host.Host;
import host.Stage;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

	@Test
	public void sendsEachRecordUntilCleared() throws Exception {
		Stage stage = new Stage();
		StandInServer server = stage.server;
		try {
			LogSender sender = new LogSender(stage.connect(stage.user.accessToken));
			sender.start();

			sender.add(new LogRecord(3135556, UrlDecoder.StreamMode.RADIO, true));
			Host.idleUntil(() -> !server.listeningLogs.isEmpty(), 10);
			assertEquals(List.of("3135556|1|1"), server.listeningLogs);
			// a record whose sending fails is sent again
			server.failOnce.add("/api/log/listen");
			sender.add(new LogRecord(7, UrlDecoder.StreamMode.MOD, false));
			Host.idleUntil(() -> server.listeningLogs.size() == 2, 10);
			assertEquals("7|0|0", server.listeningLogs.get(1));

			// clear ends the sender's thread; the join waits up to five seconds for it.
			sender.clear();
			sender.join(5000);
			assertFalse(sender.isAlive());
			sender.add(new LogRecord(42, UrlDecoder.StreamMode.MOD, false));
			// A record added after clearing is not sent: 300 ms later the server still holds two.
			Thread.sleep(300);
			assertEquals(2, server.listeningLogs.size());
		} finally {
			stage.close();
		}
	}
}
