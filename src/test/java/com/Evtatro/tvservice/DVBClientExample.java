/*
 * Runs the client through one session against the tvservice binder and prints each answer instead
 * of asserting it: bind, scan two transponders, list the channels, mark a favourite, play and zap,
 * read the signal, record, sync and disconnect. Each step relies on the state the step before it
 * left in the service.
 */
package com.Evtatro.tvservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The library as an app uses it, against the TV service stand-in: mvn -B test -Dtest=DVBClientExample */
@RunWith(RobolectricTestRunner.class)
public class DVBClientExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// The host's part: the TV app's service answers the bind.
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric answers any bind to this component with the in-process binder, so the bind
		// that connect() makes succeeds without another app.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.hdtvplayer.tvapp", "com.Evtatro.tvservice.tvservice"),
				Robolectric.setupService(tvservice.class).onBind(null));

		DVBClient client = new DVBClient(app);
		client.setEventListener(new DVBClient.OnEventListener() {
			public void onEvent(DVBClient c, DVBEvent evt) {
				System.out.println("event type " + evt.type + ", value " + evt.value);
			}

			public void onConnected(DVBClient c) {
				System.out.println("connected");
			}
		});
		System.out.println("connect: " + client.connect());
		// connect() only requests the bind; the connection, and with it the "connected" line,
		// arrives once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("addTransponder: " + client.addTransponder(474000, 6875, 3));
		System.out.println("addTransponder: " + client.addTransponder(522000, 6900, 4));
		// The two event lines, values 0 and 1, print before "startSearchChannel: 2" because the
		// call runs before its result is printed.
		System.out.println("startSearchChannel: " + client.startSearchChannel());
		// Prints "474 MHz" with service id 474 + 3 = 477, then "522 MHz" with 522 + 4 = 526.
		for (int i = 0; i < client.getChannelSize(); i++) {
			System.out.println("channel " + i + ": " + client.getChannelName(i) + ", serviceId "
					+ client.get_channel_serviceId(i));
		}
		client.setChannelfavor(1, client.get_channel_serviceId(1));
		System.out.println("favourite of channel 1: " + client.getChannelfavor(1));
		System.out.println("startPlay(0): " + client.startPlay(0));
		// From channel 0, up gives (0 + 1) % 2 = 1, so current becomes 1.
		System.out.println("setchannelUp: " + client.setchannelUp() + ", current "
				+ client.getCurrentChannelIndex());
		// Channel 1 was tuned at 522000 and 6900: strength 100 - 522 % 50 = 78, quality 100 - 6 %
		// 50 = 94.
		System.out.println("strength " + client.getStrength() + ", quality " + client.getQuality());
		File record = File.createTempFile("record", ".ts");
		record.deleteOnExit();
		// startRecord needs a channel playing, which startPlay(0) left on.
		System.out.println("startRecord: " + client.startRecord(record.getPath()));
		System.out.println("stopRecord: " + client.stopRecord());
		client.syncDatabase(DVBClient.TABLE_CHANNEL, 0);
		System.out.println("stopPlay: " + client.stopPlay());
		System.out.println("disconnect: " + client.disconnect());
	}
}
