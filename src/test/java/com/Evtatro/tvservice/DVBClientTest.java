/*
 * Checks DVBClient against a tvservice binder registered with Robolectric, mostly one behaviour
 * per test: binding and unbinding, event delivery to a listener or to an overridden onEvent, tuner
 * and search settings, transponders and channels, zapping, tracks, signal, recording, timeshift,
 * favourites and answers once the service is gone. setUp gives each test a fresh service and a
 * client with the recording listener attached. search() then yields two channels whose names,
 * service ids, pids and signal values follow from the transponder numbers.
 */
package com.Evtatro.tvservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DVBClientTest {
	private static final ComponentName TV = new ComponentName("com.hdtvplayer.tvapp",
			"com.Evtatro.tvservice.tvservice");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Records each event and each connection as a string, so a test can check both content and
	 * order with one list comparison.
	 */
	private final DVBClient.OnEventListener listener = new DVBClient.OnEventListener() {
		public void onEvent(DVBClient c, DVBEvent evt) {
			heard.add("event " + evt.type + " " + evt.value);
		}

		public void onConnected(DVBClient c) {
			// a channel scanned now is only heard if the callback is already registered
			c.scan_transponder(602000, 6875, 3, 0);
			heard.add("connected");
		}
	};
	private DVBClient client;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(TV,
				Robolectric.setupService(tvservice.class).onBind(null));
		client = new DVBClient(app);
		client.setEventListener(listener);
	}

	/**
	 * A 0 from connect() only means the bind was accepted; idling the main looper delivers the
	 * connection, and onConnected runs then.
	 */
	private void connect(DVBClient c) {
		assertEquals(0, c.connect());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connects and finds two channels, "474 MHz" and "522 MHz". */
	private void search() {
		// 474000/6875/3 becomes channel 0, named "474 MHz" with service id 477; 522000/6900/4
		// becomes channel 1, "522 MHz" with id 526.
		connect(client);
		client.addTransponder(474000, 6875, 3);
		client.addTransponder(522000, 6900, 4);
		assertEquals(2, client.startSearchChannel());
	}

	@Test
	public void connectRaisesOnConnectedOnceRegisteredAndDisconnectUnregistersAndUnbindsOnce() {
		connect(client);
		// The scan made inside onConnected produced channel 0, and its event was heard before
		// "connected", so the callback was registered before onConnected ran.
		assertEquals(Arrays.asList("event 1 0", "connected"), heard);
		client.disconnect();
		client.disconnect();
		// The second disconnect must not unbind again.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		DVBClient other = new DVBClient(app);
		connect(other);
		other.scan_transponder(474000, 6875, 3, 0);
		// The list is unchanged: the first client's listener no longer hears events after
		// disconnect, and other has no listener.
		assertEquals(Arrays.asList("event 1 0", "connected"), heard);
	}

	@Test
	public void searchEventsReachTheListenerInOrder() {
		search();
		// The first pair comes from onConnected's scan; startSearchChannel clears the channels, so
		// the searched ones are numbered 0 and 1 again.
		assertEquals(Arrays.asList("event 1 0", "connected", "event 1 0", "event 1 1"), heard);
	}

	@Test
	public void tunerDevice() {
		search();
		// No device is open yet, so the number is -1 and createPipe fails.
		assertEquals(-1, client.getDev_no());
		assertEquals(-1, client.createPipe(4));
		assertEquals(0, client.open_device());
		assertEquals(0, client.getDev_no());
		assertEquals(0, client.createPipe(4));
		assertEquals(0, client.setProbe(1));
		// Only channels 0 and 1 exist.
		assertEquals(-1, client.setProbe(2));
		assertEquals(0, client.close_device());
		// The first close reset the device number to -1, so a second close fails.
		assertEquals(-1, client.close_device());
		client.SetDVBMode(2, 1);
		assertEquals(2, client.getdvbInfo());
	}

	@Test
	public void searchSetUpAndCountry() {
		connect(client);
		assertEquals(0, client.SetDVBMode(2, 1));
		// SetDVBMode's second argument is the scan mode; its first is what getdvbInfo reads back.
		assertEquals(1, client.get_scan_mode());
		client.set_scan_mode(0);
		assertEquals(0, client.get_scan_mode());
		assertEquals(5, client.getCountrylist());
		assertEquals(0, client.setCountryIndex(3));
		// Five countries give indices 0 to 4, so 5 is refused and index 3 stays.
		assertEquals(-1, client.setCountryIndex(5));
		assertEquals(3, client.getCountryIndex());
	}

	@Test
	public void transponders() {
		search();
		assertEquals(0, client.setTransponder(1, 690000, 6900, 4));
		// Only two transponders, so index 2 is out of range.
		assertEquals(-1, client.setTransponder(2, 690000, 6900, 4));
		assertEquals(0, client.removeTransponder(0));
		// After removing index 0 one transponder is left, the 690000 entry now at index 0, so
		// index 1 is out of range.
		assertEquals(-1, client.removeTransponder(1));
		assertEquals(1, client.getTransponderlist(0));
		// A new search drops the old channels and finds one, 690000 / 1000 = 690 MHz.
		assertEquals(1, client.startSearchChannel());
		assertEquals("690 MHz", client.getChannelName(0));
	}

	@Test
	public void channelSearchAddsAScannedChannelAndRebuildsOnSearch() {
		search();
		// scan_transponder appends without clearing, giving three channels; startSearchChannel
		// then rebuilds from the two transponders.
		assertEquals(0, client.scan_transponder(690000, 6875, 3, 0));
		assertEquals(3, client.getChannelSize());
		assertEquals(2, client.startSearchChannel());
		assertEquals(0, client.stopSeachChannel());
	}

	@Test
	public void channelList() {
		search();
		assertEquals("522 MHz", client.getChannelName(1));
		// Service id is frequency / 1000 plus modulation, 522 + 4 = 526; the PMT pid is 0x100 plus
		// the id, 0x100 + 477 for channel 0.
		assertEquals(526, client.get_channel_serviceId(1));
		assertEquals(0x100 + 477, client.getPmtPid(0));
		Bundle info = client.get_channel_info(1);
		assertEquals("522 MHz", info.getString("name"));
		assertEquals(0x100 + 526, info.getInt("pmtPid"));
	}

	@Test
	public void playingAndZapping() {
		search();
		assertEquals(-1, client.startPlay(2));
		assertEquals(0, client.startPlay(1));
		// From 1, up wraps to (1 + 1) % 2 = 0; down from 0 is (0 - 1 + 2) % 2 = 1.
		assertEquals(0, client.setchannelUp());
		assertEquals(0, client.getCurrentChannelIndex());
		assertEquals(0, client.setchannelDown());
		assertEquals(1, client.getCurrentChannelIndex());
		client.setchannelDown();
		// The down step moved from 1 to 0 and remembered 1 as previous, so going back returns to
		// 1.
		assertEquals(0, client.setBackChannel());
		assertEquals(1, client.getCurrentChannelIndex());
		client.setCurrentChannelIndex(0);
		assertEquals(0, client.getCurrentChannelIndex());
		assertEquals(0, client.stopPlay());
		// Nothing plays after the first stop, so the second fails.
		assertEquals(-1, client.stopPlay());
	}

	@Test
	public void tracksOfThePlayingChannel() {
		search();
		// Tracks can only be set while a channel plays, and they are stored for the playing
		// channel: channel 1 gets audio 2, channel 0 keeps the default 0.
		assertEquals(-1, client.set_channel_audiolist(1));
		client.startPlay(1);
		assertEquals(0, client.set_channel_audiolist(2));
		assertEquals(0, client.set_channel_subtitlelist(1));
		assertEquals(2, client.get_channel_audiolist(1));
		assertEquals(0, client.get_channel_audiolist(0));
		assertEquals(1, client.get_channel_subtitlelist(1));
		client.setsubShow(true);
		assertTrue(client.getsubShow());
	}

	@Test
	public void picture() {
		search();
		client.setAspectRatio(2);
		assertEquals(2, client.getAspectRatio());
		assertEquals(0, client.SetChannelScreenMode(1, 1, 0));
		// Screen mode is accepted only for an existing channel index.
		assertEquals(-1, client.SetChannelScreenMode(2, 1, 0));
	}

	@Test
	public void signalOnlyWhilePlaying() {
		search();
		// With nothing playing, each of the three reads is 0, so their sum is 0.
		assertEquals(0, client.getStrength() + client.getQuality() + client.get_quality());
		client.startPlay(0);
		// Channel 0 gives 100 - 474 % 50 = 76 and 100 - (6875 / 1000) % 50 = 94; get_quality
		// returns the same value as getQuality.
		assertEquals(76, client.getStrength());
		assertEquals(94, client.getQuality());
		assertEquals(94, client.get_quality());
	}

	@Test
	public void recordingMakesTheFile() {
		search();
		String path = new File(tmp.getRoot(), "rec.ts").getPath();
		// Recording is refused until a channel plays.
		assertEquals(-1, client.startRecord(path));
		client.startPlay(0);
		assertEquals(0, client.startRecord(path));
		assertTrue(new File(path).exists());
		assertEquals(0, client.stopRecord());
		assertEquals(-1, client.stopRecord());
	}

	@Test
	public void timeshift() {
		search();
		// No timeshift has been started, so pausing fails.
		assertEquals(-1, client.pauseTimeshift());
		assertEquals(0, client.startTimeShifting(0, new File(tmp.getRoot(), "ts").getPath()));
		assertEquals(0, client.pauseTimeshift());
		// Pause and resume each succeed only from the opposite state.
		assertEquals(-1, client.pauseTimeshift());
		assertEquals(0, client.resumeTimeshift());
		assertEquals(-1, client.resumeTimeshift());
		assertEquals(0, client.playTimeshift());
		// Position moves from seek 30 to 30 + 10 = 40, then 40 - 50 = -10, which is clamped to 0.
		assertEquals(30, client.seekTimeshift(30, 0));
		assertEquals(40, client.fastForwardTimeshift(10));
		assertEquals(0, client.fastBackwardTimeshift(50));
		assertEquals(0, client.stopTimeShifting());
		// Once timeshifting stops, moves fail again.
		assertEquals(-1, client.fastForwardTimeshift(10));
	}

	@Test
	public void epgTimeAndDatabaseSync() {
		connect(client);
		// The service answers in whole seconds, and the 2 second tolerance covers the gap between
		// the two clock reads.
		assertEquals(System.currentTimeMillis() / 1000, client.epg_get_utc_time(), 2);
		client.syncDatabase(DVBClient.TABLE_CHANNEL, 1);
		client.syncDatabase(DVBClient.TABLE_EVENT, 2);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tvservice.TAG);
		// The two table constants arrive as "/srv_table" and "/evt_table", and the service only
		// logs path and mode.
		assertEquals("syncDatabase /srv_table mode 1", logs.get(0).msg);
		assertEquals("syncDatabase /evt_table mode 2", logs.get(1).msg);
	}

	@Test
	public void favouritesAreKeyedByChannelName() {
		search();
		assertEquals(0, client.getChannelfavor(0));
		client.setChannelfavor(1, 526);
		assertEquals(526, client.getChannelfavor(1));
		// This adds channel 2 with the same name as channel 0, "474 MHz", so setting channel 2's
		// favourite changes what channel 0 reads.
		client.scan_transponder(474000, 6900, 2, 0);
		client.setChannelfavor(2, 9);
		assertEquals(9, client.getChannelfavor(0));
	}

	@Test
	public void unboundProxiesAnswerDefaultsAndPreferencesStillWork() {
		// Before any connect, startPlay answers the default 0 instead of failing.
		assertEquals(0, client.startPlay(0));
		search();
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		// Reports the service as gone while the client stays bound, so disconnect later still
		// unbinds this same connection.
		connection.onServiceDisconnected(TV);
		// Once the service is gone, the count reads 0, the name is empty and the info is null.
		assertEquals(0, client.getChannelSize());
		assertEquals("", client.getChannelName(0));
		assertNull(client.get_channel_info(0));
		// Subtitle display still answers without the service.
		client.setsubShow(true);
		assertTrue(client.getsubShow());
		client.disconnect();
		assertEquals(connection, shadowOf(app).getUnboundServiceConnections().get(0));
	}

	@Test
	public void refusedBindAnswersMinusOneAndDisconnectDoesNothing() {
		shadowOf(app).declareComponentUnbindable(TV);
		// A refused bind makes connect return -1, and disconnect then has nothing to unbind.
		assertEquals(-1, client.connect());
		client.disconnect();
		assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void eventsReachOnEventOnlyWithoutAListener() {
		final List<DVBEvent> overridden = new ArrayList<DVBEvent>();
		// Overrides onEvent to catch events while no listener is set.
		DVBClient sub = new DVBClient(app) {
			public void onEvent(DVBEvent evt) {
				overridden.add(evt);
			}
		};
		connect(sub);
		sub.scan_transponder(474000, 6875, 3, 0);
		assertEquals(1, overridden.size());
		sub.setEventListener(listener);
		sub.scan_transponder(522000, 6875, 3, 0);
		// Once a listener is set it gets the event, index 1, and the override is not called again.
		assertEquals(1, overridden.size());
		assertEquals(Arrays.asList("event 1 1"), heard);
	}

	@Test
	public void eventSurvivesAParcelRoundTrip() {
		Parcel parcel = Parcel.obtain();
		new DVBEvent(DVBEvent.TYPE_CHANNEL_FOUND, 7).writeToParcel(parcel, 0);
		// Rewinds so reading starts at the first written int; type and value are read back in the
		// order they were written.
		parcel.setDataPosition(0);
		DVBEvent evt = DVBEvent.CREATOR.createFromParcel(parcel);
		assertEquals(DVBEvent.TYPE_CHANNEL_FOUND, evt.type);
		assertEquals(7, evt.value);
	}
}
