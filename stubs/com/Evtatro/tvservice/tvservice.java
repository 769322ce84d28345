package com.Evtatro.tvservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TV app's service (com.hdtvplayer.tvapp / com.Evtatro.tvservice.tvservice), a
 * host program that drives a DVB tuner. It has no tuner: each answer is computed from what the
 * client sent before, 0 for success and -1 where an index or the state does not allow the call.
 */
public class tvservice extends Service {
	public static final String TAG = "tvservice";
	private static final String[] COUNTRIES = { "Germany", "France", "Italy", "Spain", "Poland" };

	private final List<ItvserviceCallback> callbacks = new ArrayList<ItvserviceCallback>();
	/** Each transponder and each channel is {frequency, symbolRate, modulation}. */
	private final List<int[]> transponders = new ArrayList<int[]>();
	private final List<int[]> channels = new ArrayList<int[]>();
	private final Map<Integer, Integer> audio = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> subtitle = new HashMap<Integer, Integer>();
	private int dvbType, scanMode, aspectRatio, countryIndex;
	private int current = -1, previous = -1, devNo = -1;
	private boolean playing, recording;
	private int shiftChannel = -1, shiftPosition;
	private boolean shiftPaused;

	private boolean known(int channel) {
		return channel >= 0 && channel < channels.size();
	}

	private int select(int channel) {
		if (!known(channel)) {
			return -1;
		}
		previous = current;
		current = channel;
		getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putInt("startPlayIndex", channel).apply();
		return 0;
	}

	private int play(int channel) {
		int ret = select(channel);
		playing |= ret == 0;
		return ret;
	}

	private void found(int[] transponder) {
		channels.add(transponder.clone());
		DVBEvent evt = new DVBEvent(DVBEvent.TYPE_CHANNEL_FOUND, channels.size() - 1);
		for (ItvserviceCallback callback : callbacks) {
			try {
				callback.onEvt(evt);
			} catch (RemoteException e) {
			}
		}
	}

	private static int create(String path) {
		try {
			new File(path).createNewFile();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private int shift(int position) {
		if (shiftChannel < 0) {
			return -1;
		}
		shiftPosition = Math.max(0, position);
		return shiftPosition;
	}

	private final Itvservice.Stub binder = new Itvservice.Stub() {
		public void registerCallback(ItvserviceCallback callback) {
			callbacks.add(callback);
		}

		public void unregisterCallback(ItvserviceCallback callback) {
			callbacks.remove(callback);
		}

		public int SetChannelScreenMode(int channel, int mode, int arg) {
			return known(channel) ? 0 : -1;
		}

		public int SetDVBMode(int type, int mode) {
			dvbType = type;
			scanMode = mode;
			return 0;
		}

		public int addTransponder(int frequency, int symbolRate, int modulation) {
			transponders.add(new int[] { frequency, symbolRate, modulation });
			return 0;
		}

		public int close_device() {
			if (devNo < 0) {
				return -1;
			}
			devNo = -1;
			return 0;
		}

		public int createPipe(int n) {
			return devNo < 0 ? -1 : 0;
		}

		public int epg_get_utc_time() {
			return (int) (System.currentTimeMillis() / 1000);
		}

		public int fastBackwardTimeshift(int point) {
			return shift(shiftPosition - point);
		}

		public int fastForwardTimeshift(int point) {
			return shift(shiftPosition + point);
		}

		public int getAspectRatio() {
			return aspectRatio;
		}

		public String getChannelName(int channel) {
			return known(channel) ? channels.get(channel)[0] / 1000 + " MHz" : "";
		}

		public int getChannelSize() {
			return channels.size();
		}

		public int getCountryIndex() {
			return countryIndex;
		}

		public int getCountrylist() {
			return COUNTRIES.length;
		}

		public int getDev_no() {
			return devNo;
		}

		public int getPmtPid(int channel) {
			return known(channel) ? 0x100 + get_channel_serviceId(channel) : -1;
		}

		public int getQuality() {
			return playing ? 100 - channels.get(current)[1] / 1000 % 50 : 0;
		}

		public int getStrength() {
			return playing ? 100 - channels.get(current)[0] / 1000 % 50 : 0;
		}

		public int getTransponderlist(int arg) {
			return transponders.size();
		}

		public int get_channel_audiolist(int channel) {
			return known(channel) ? audio.getOrDefault(channel, 0) : -1;
		}

		public Bundle get_channel_info(int channel) {
			if (!known(channel)) {
				return null;
			}
			Bundle info = new Bundle();
			info.putString("name", getChannelName(channel));
			info.putInt("serviceId", get_channel_serviceId(channel));
			info.putInt("pmtPid", getPmtPid(channel));
			return info;
		}

		public int get_channel_serviceId(int channel) {
			return known(channel) ? channels.get(channel)[0] / 1000 + channels.get(channel)[2] : -1;
		}

		public int get_channel_subtitlelist(int channel) {
			return known(channel) ? subtitle.getOrDefault(channel, 0) : -1;
		}

		public int get_quality() {
			return getQuality();
		}

		public int get_scan_mode() {
			return scanMode;
		}

		public int getdvbInfo() {
			return dvbType;
		}

		public int open_device() {
			devNo = 0;
			return 0;
		}

		public int pauseTimeshift() {
			if (shiftChannel < 0 || shiftPaused) {
				return -1;
			}
			shiftPaused = true;
			return 0;
		}

		public int playTimeshift() {
			if (shiftChannel < 0) {
				return -1;
			}
			shiftPaused = false;
			return 0;
		}

		public int removeTransponder(int index) {
			if (index < 0 || index >= transponders.size()) {
				return -1;
			}
			transponders.remove(index);
			return 0;
		}

		public int resumeTimeshift() {
			if (shiftChannel < 0 || !shiftPaused) {
				return -1;
			}
			shiftPaused = false;
			return 0;
		}

		public int scan_transponder(int frequency, int symbolRate, int modulation, int arg) {
			found(new int[] { frequency, symbolRate, modulation });
			return 0;
		}

		public int seekTimeshift(int point, int currentTrackIndex) {
			return shift(point);
		}

		public int setAspectRatio(int ratio) {
			aspectRatio = ratio;
			return 0;
		}

		public int setBackChannel() {
			return previous < 0 ? -1 : play(previous);
		}

		public int setCountryIndex(int index) {
			if (index < 0 || index >= COUNTRIES.length) {
				return -1;
			}
			countryIndex = index;
			return 0;
		}

		public void setCurrentChannelIndex(int channel) {
			select(channel);
		}

		public int setProbe(int channel) {
			return devNo < 0 || !known(channel) ? -1 : 0;
		}

		public int setTransponder(int index, int frequency, int symbolRate, int modulation) {
			if (index < 0 || index >= transponders.size()) {
				return -1;
			}
			transponders.set(index, new int[] { frequency, symbolRate, modulation });
			return 0;
		}

		public int set_channel_audiolist(int audioIndex) {
			if (!playing) {
				return -1;
			}
			audio.put(current, audioIndex);
			return 0;
		}

		public int set_channel_subtitlelist(int subtitleIndex) {
			if (!playing) {
				return -1;
			}
			subtitle.put(current, subtitleIndex);
			return 0;
		}

		public int set_scan_mode(int mode) {
			scanMode = mode;
			return 0;
		}

		public int setchannelDown() {
			return channels.isEmpty() ? -1 : play((current - 1 + channels.size()) % channels.size());
		}

		public int setchannelUp() {
			return channels.isEmpty() ? -1 : play((current + 1) % channels.size());
		}

		public int startPlay(int channel) {
			return play(channel);
		}

		public int startRecord(String path) {
			if (!playing || recording || create(path) < 0) {
				return -1;
			}
			recording = true;
			return 0;
		}

		public int startSearchChannel() {
			channels.clear();
			for (int[] transponder : transponders) {
				found(transponder);
			}
			return channels.size();
		}

		public int startTimeShifting(int channel, String file) {
			if (!known(channel) || create(file) < 0) {
				return -1;
			}
			shiftChannel = channel;
			shiftPosition = 0;
			shiftPaused = false;
			return 0;
		}

		public int stopPlay() {
			if (!playing) {
				return -1;
			}
			playing = false;
			recording = false;
			return 0;
		}

		public int stopRecord() {
			if (!recording) {
				return -1;
			}
			recording = false;
			return 0;
		}

		public int stopSeachChannel() {
			return 0;
		}

		public int stopTimeShifting() {
			if (shiftChannel < 0) {
				return -1;
			}
			shiftChannel = -1;
			return 0;
		}

		public void syncDatabase(String path, int mode) {
			Log.d(TAG, "syncDatabase " + path + " mode " + mode);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
