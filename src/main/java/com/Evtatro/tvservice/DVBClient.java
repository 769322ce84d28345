/*
 * Gives an app one object for driving a DVB TV service that runs behind a Binder interface.
 * connect() binds to the service; when the binding completes, onServiceConnected keeps the remote
 * proxy and registers a callback, and from then on events from the service reach the listener or
 * the onEvent fallback. Nearly every other method forwards one call to that proxy and swallows
 * RemoteException, returning a default when no proxy is held. The favourite and
 * subtitle-visibility methods and getCurrentChannelIndex read or write a private SharedPreferences
 * file instead of the service. disconnect() unregisters the callback and unbinds.
 */
package com.Evtatro.tvservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class DVBClient {
	/**
	 * Content URIs for the channel and event tables; syncDatabase sends only the path part to the
	 * service, so TABLE_CHANNEL arrives as "/srv_table".
	 */
	public static final Uri TABLE_CHANNEL = Uri
			.parse("content://com.Evtatro.tvservice.DVBDataProvider/srv_table");
	public static final Uri TABLE_EVENT = Uri
			.parse("content://com.Evtatro.tvservice.DVBDataProvider/evt_table");
	public static final String TAG = "DVBClient";

	private static DVBClient client;
	/**
	 * When non-null, this listener takes every event and the onEvent fallback is skipped; it is
	 * also told when the binding completes.
	 */
	protected OnEventListener mOnEventListener;
	/**
	 * Registered with the service on connect and unregistered on disconnect; the same instance is
	 * used both times so the service can match the two calls.
	 */
	private ItvserviceCallback mCallback = new ItvserviceCallback.Stub() {
		@Override
		public void onEvt(DVBEvent evt) throws RemoteException {
			if (null != mOnEventListener) {
				mOnEventListener.onEvent(DVBClient.this, evt);
			} else {
				onEvent(evt);
			}
		}
	};

	/**
	 * Implemented by callers that want events without subclassing; pass it to setEventListener.
	 */
	public static interface OnEventListener {

		void onEvent(DVBClient client, DVBEvent evt);

		void onConnected(DVBClient client);
	}

	private Context mCtx = null;
	/**
	 * Set only when bindService succeeds and cleared by disconnect, so unbindService runs at most
	 * once per successful connect.
	 */
	private boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The proxy is stored before registerCallback so wrappers can use it even if
			// registration then fails.
			mService = Itvservice.Stub.asInterface(service);
			try {
				// If registerCallback throws, the exception is swallowed and onConnected is not
				// sent, so the listener never learns of the connection.
				mService.registerCallback(mCallback);
				Log.d(TAG, "register : " + mCallback);
				if (null != mOnEventListener) {
					mOnEventListener.onConnected(DVBClient.this);
				}
			} catch (RemoteException e) {

			}

		}

		// Only the proxy is cleared; the binding stays, and Android calls onServiceConnected again
		// if the service comes back, which registers the callback anew.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	/**
	 * Null before the asynchronous bind completes and after the service drops; every wrapper
	 * checks it and returns its default instead of failing.
	 */
	private Itvservice mService = null;

	/**
	 * Name of the private preference file shared by the favourite, subtitle and start-index
	 * methods.
	 */
	private final static String SHARE_CONFIG = "config";

	/**
	 * The constructor does not bind; call connect() and wait for onConnected before relying on
	 * service calls.
	 */
	public DVBClient(Context ctx) {
		mCtx = ctx;
		mIsBound = false;
	}

	/**
	 * Fallback used only when no listener is set; subclasses can override it to handle events.
	 */
	public void onEvent(DVBEvent evt) {
		Log.d(TAG, "onEvent");
	}

	/**
	 * Typical forwarding wrapper: it returns 0 both when unbound and when the remote call throws,
	 * so a caller cannot tell those cases from a real 0 result.
	 */
	public int SetChannelScreenMode(int arg0, int arg1, int arg2) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.SetChannelScreenMode(arg0, arg1, arg2);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int SetDVBMode(int type, int scan_mode) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.SetDVBMode(type, scan_mode);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int addTransponder(int arg0, int arg1, int arg2) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.addTransponder(arg0, arg1, arg2);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int close_device() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.close_device();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Binds with an explicit component and BIND_AUTO_CREATE, so the service is started if needed;
	 * the proxy arrives later in onServiceConnected.
	 */
	public int connect() {
		Log.d(TAG, "#DVBClient connect");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.hdtvplayer.tvapp",
				"com.Evtatro.tvservice.tvservice"));

		boolean ret = mCtx.bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
		if (ret) {
			mIsBound = true;
		}

		// Returns 0 when bindService accepted the request and -1 otherwise; 0 does not mean the
		// service is connected yet.
		return ret ? 0 : -1;
	}

	public int createPipe(int arg0) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.createPipe(arg0);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Does nothing on a second call or when never bound, and always returns 0.
	 */
	public int disconnect() {
		if (mIsBound) {
			Log.d(TAG, "disconnect");
			if (null != mService) {
				try {
					// The callback is unregistered before unbinding, while the proxy is still
					// usable.
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
				}
			}
			mCtx.unbindService(mConnection);
			mIsBound = false;
		}
		return 0;
	}

	public int epg_get_utc_time() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.epg_get_utc_time();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int fastBackwardTimeshift(int point) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.fastBackwardTimeshift(point);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int fastForwardTimeshift(int point) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.fastForwardTimeshift(point);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int getAspectRatio() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.getAspectRatio();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns "" rather than null when unbound or on remote failure; a null from the service
	 * itself is passed through.
	 */
	public String getChannelName(int channelIndex) {
		String ret = "";
		if (null == mService) {
			return ret;
		}

		try {
			ret = mService.getChannelName(channelIndex);
		} catch (RemoteException e) {
		}

		return ret;
	}

	public int getChannelSize() {
		int ret = 0;
		if (null == mService) {
			return ret;
		}

		try {
			ret = mService.getChannelSize();
		} catch (RemoteException e) {
		}

		return ret;
	}

	/**
	 * The preference key is the channel's name, so favourites follow the name rather than the
	 * index; while unbound the name is "" and every index reads the same key, defaulting to 0.
	 */
	public int getChannelfavor(int channelIndex) {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences(
				SHARE_CONFIG, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(getChannelName(channelIndex), 0);
	}

	public int getCountryIndex() {
		int ret = 0;
		if (null == mService) {
			return ret;
		}

		try {
			ret = mService.getCountryIndex();
		} catch (RemoteException e) {
		}

		return ret;
	}

	public int getCountrylist() {
		int ret = 0;
		if (null == mService) {
			return ret;
		}

		try {
			ret = mService.getCountrylist();
		} catch (RemoteException e) {
		}

		return ret;
	}

	/**
	 * Reads the locally stored "startPlayIndex" and does not ask the service, unlike
	 * setCurrentChannelIndex, which only talks to the service.
	 */
	public int getCurrentChannelIndex() {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences(
				SHARE_CONFIG, Context.MODE_PRIVATE);
		return sharedPreferences.getInt("startPlayIndex", 0);
	}

	public int getDev_no() {
		int ret = 0;
		if (null == mService) {
			return ret;
		}

		try {
			ret = mService.getDev_no();
		} catch (RemoteException e) {
		}

		return ret;
	}

	public int getPmtPid(int channel) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.getPmtPid(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int getQuality() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.getQuality();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int getStrength() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.getStrength();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int getTransponderlist(int arg0) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.getTransponderlist(arg0);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int get_channel_audiolist(int channel) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.get_channel_audiolist(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns null, not an empty Bundle, when unbound or on remote failure.
	 */
	public Bundle get_channel_info(int channel) {
		Bundle ret = null;
		if (null != mService) {
			try {
				ret = mService.get_channel_info(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int get_channel_serviceId(int channel) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.get_channel_serviceId(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int get_channel_subtitlelist(int channel) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.get_channel_subtitlelist(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int get_quality() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.get_quality();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int get_scan_mode() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.get_scan_mode();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int getdvbInfo() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.getdvbInfo();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Defaults to false until setsubShow has stored a value.
	 */
	public boolean getsubShow() {
		return mCtx.getSharedPreferences(SHARE_CONFIG, Context.MODE_PRIVATE)
				.getBoolean("subShow", false);
	}

	public int open_device() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.open_device();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int pauseTimeshift() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.pauseTimeshift();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int playTimeshift() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.playTimeshift();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int removeTransponder(int arg0) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.removeTransponder(arg0);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int resumeTimeshift() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.resumeTimeshift();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int scan_transponder(int arg0, int arg1, int arg2, int arg3) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.scan_transponder(arg0, arg1, arg2, arg3);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int seekTimeshift(int point, int currentTrackIndex) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.seekTimeshift(point, currentTrackIndex);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int setAspectRatio(int ratio) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setAspectRatio(ratio);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int setBackChannel() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setBackChannel();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Stores serviceId under the channel's name, matching the key getChannelfavor reads; apply()
	 * writes to disk asynchronously but updates the in-memory preferences at once.
	 */
	public int setChannelfavor(int channelIndex, int serviceId) {
		get_channel_serviceId(channelIndex);
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences(
				SHARE_CONFIG, Context.MODE_PRIVATE);
		sharedPreferences.edit()
				.putInt(getChannelName(channelIndex), serviceId).apply();
		return 0;
	}

	public int setCountryIndex(int index) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setCountryIndex(index);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns nothing, so a call made while unbound or a remote failure is silently dropped.
	 */
	public void setCurrentChannelIndex(int channelIndex) {
		if (null != mService) {
			try {
				mService.setCurrentChannelIndex(channelIndex);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The listener must be non-null, since its toString is called for logging; it replaces any
	 * earlier listener and switches events away from onEvent.
	 */
	public void setEventListener(OnEventListener listener) {
		mOnEventListener = listener;
		Log.d(TAG, listener.toString());
	}

	public int setProbe(int channel) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setProbe(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int setTransponder(int arg0, int arg1, int arg2, int arg3) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setTransponder(arg0, arg1, arg2, arg3);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int set_channel_audiolist(int audioIndex) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.set_channel_audiolist(audioIndex);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int set_channel_subtitlelist(int subtitleIndex) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.set_channel_subtitlelist(subtitleIndex);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int set_scan_mode(int mode) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.set_scan_mode(mode);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int setchannelDown() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setchannelDown();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int setchannelUp() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.setchannelUp();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * Uses commit(), which writes synchronously on the calling thread, unlike the apply() in
	 * setChannelfavor.
	 */
	public void setsubShow(boolean mode) {
		SharedPreferences.Editor edit = mCtx.getSharedPreferences(SHARE_CONFIG,
				Context.MODE_PRIVATE).edit();
		edit.putBoolean("subShow", mode);
		edit.commit();
	}

	public int startPlay(int channel) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.startPlay(channel);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * The path string is passed to the service unchanged; this class checks nothing about it.
	 */
	public int startRecord(String path) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.startRecord(path);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int startSearchChannel() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.startSearchChannel();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int startTimeShifting(int channel, String file) {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.startTimeShifting(channel, file);
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int stopPlay() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.stopPlay();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int stopRecord() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.stopRecord();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int stopSeachChannel() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.stopSeachChannel();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	public int stopTimeShifting() {
		int ret = 0;
		if (null != mService) {
			try {
				ret = mService.stopTimeShifting();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	/**
	 * uri must be non-null because getPath is called for the log line before the service check;
	 * the scheme and authority are not sent.
	 */
	public void syncDatabase(Uri uri, int mode) {
		Log.d(TAG, "syncDatabase, URI:" + uri.getPath() + ", db_id=" + mode);
		if (null != mService) {
			try {
				mService.syncDatabase(uri.getPath(), mode);
			} catch (RemoteException e) {
			}
		}
	}

	public int EpgQueryLock() {
		return 0;
	}

	public int EpgQueryUnLock() {
		return 0;
	}

}
