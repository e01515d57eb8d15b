/*
 * Queues analytics events in a shared static vector, keeps a copy in storage, and posts them as
 * one JSON array to a URL from a background thread. init enables tracking only when both of its
 * flags are true; it then clears the queue, reloads saved events and starts a first send. Each
 * track call appends an event; checkDispatchConditions then either starts a send (queue of 30 or
 * more, or a critical event type) or rewrites the stored queue. run builds the JSON under the
 * queue lock, posts it outside that lock, and drops the sent events from the front only on a "0"
 * response. save and load share one record layout: language id, user id, event count, then each
 * event.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HCAnalyticsProvider implements Runnable {
	/**
	 * Queue length at which checkDispatchConditions starts a send instead of only saving.
	 */
	private static final int		EVENT_BUFFER_SIZE_TO_SEND = 30;
	/**
	 * Upper bound kept by run after every send attempt; oldest events go first, e.g. 1005 queued
	 * events lose the first 5.
	 */
	private static final int		EVENTS_LIMIT = 1000;
	/**
	 * Storage record name, turned into a String on each save and load; the array is also the lock
	 * that keeps save and load from interleaving.
	 */
	private static final byte[]		RMS_NAME = new byte[] {'h','c','a','9','0','4','6','1','9'};
	/**
	 * Length cap for the event type and slot values in toJSONObject.
	 */
	private static final int		MAX_PARAM_LEN = 255;

	/////////////////////////////////////////////////////////////////////////////
	private static String			URL				= null;
	/**
	 * Event types that start a send at once, whatever the queue size.
	 */
	private static final String[]	CRITICAL_EVENTS	= new String[] {"app_start", "iap_ok", "banner_press" };
	/**
	 * Pending events, oldest first; every reader and writer synchronizes on this vector.
	 */
	private static final Vector<Event> EVENTS		= new Vector<Event>();
	/**
	 * Set only in init; while false, track, dispatch and checkDispatchConditions return at once.
	 */
	private static boolean			bSupported		= false;
	private static String			lastLangID		= null;
	/**
	 * Sent as user_id through getUserID and restored by load.
	 */
	private static String			lastUserID		= null;

	private String	getGameType_cache				= null;
	/**
	 * Set when a dispatch thread starts and cleared once it holds the URL lock; while set, no
	 * further dispatch thread is started.
	 */
	private boolean	bWaitingForDispatch				= false;

	/////////////////////////////////////////////////////////////////////////////
	public HCAnalyticsProvider() {
		// nothing
	}

	/////////////////////////////////////////////////////////////////////////////
	public void init(final boolean bForRAC, final boolean bASYNK_SEND, final String url) {
		// URL is stored even when tracking stays disabled.
		URL = url;

		if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics.init() " + URL, false);

		// Both flags are required; otherwise nothing is loaded and bSupported keeps its previous
		// value.
		if(bForRAC && bASYNK_SEND) {
			synchronized(EVENTS) {
				// Clearing first means events already in memory are not doubled by the reload.
				EVENTS.removeAllElements();
				load();
				// bSupported must be true before dispatch, which returns early when unsupported.
				bSupported = true;
				dispatch();
			}
		}

		if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics.init() supported: " + isSupported(), false);
	}

	/////////////////////////////////////////////////////////////////////////////
	public void destroy() {
		// Persists whatever is still unsent so the next load can restore it.
		save();
	}

	/////////////////////////////////////////////////////////////////////////////
	public static boolean isSupported() {
		return bSupported;
	}

	/////////////////////////////////////////////////////////////////////////////
	public void track(String what, String[] params) {
		if(!isSupported()) return;
		if(null == what) return;

		final Event event;
		synchronized(EVENTS) {
			if(MidletAppConfig.DEBUG) Utils.debug_print("!!! (EVENTS.addElement)  HCAnalytics.track(" + what + ", " + params + ")", false);

			// The timestamp is taken at enqueue time; the params array is kept by reference.
			event = new Event(System.currentTimeMillis(), what, params);
			EVENTS.addElement(event);
		}
		checkDispatchConditions(event);
	}

	//////////////////////////////////////////////////////////////////////////////////
	public final void dispatch() {
		if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics.dispatch()...", false);
		if(!isSupported()) return;
		if(bWaitingForDispatch) return;

		// A new thread is started for each accepted dispatch; yield gives it a chance to run soon.
		final Thread thread = new Thread(this);
		thread.start();
		Thread.yield();
	}

	//////////////////////////////////////////////////////////////////////////////////
	private final void checkDispatchConditions(final Event event) {
		if(!isSupported()) return;
		if(bWaitingForDispatch) return;

		if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics.checkDispatchConditions(), EVENTS.size()=" + EVENTS.size(), false);

		// E.g. the 30th queued event triggers a send instead of a save.
		if(EVENTS.size() >= EVENT_BUFFER_SIZE_TO_SEND) {
			if(MidletAppConfig.DEBUG) Utils.debug_print("... HCAnalytics.checkDispatchConditions(): EVENTS.size() >= " + EVENT_BUFFER_SIZE_TO_SEND, false);
			dispatch();
			return;
		}

		// A null event skips the critical-type check and falls through to save.
		if(event != null) {
			for(int i = 0; i < CRITICAL_EVENTS.length; ++i) {
				final String e = CRITICAL_EVENTS[i];
				if(e != null && e.equals(event.what)) {
					if(MidletAppConfig.DEBUG) Utils.debug_print("... HCAnalytics.checkDispatchConditions(): critical event was found '" + event.what + "'", false);
					dispatch();
					return;
				}
			}
		}

		// With no send started, the whole queue is rewritten to storage so the new event survives
		// a restart.
		save();
	}

	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void run() {
		bWaitingForDispatch = true;

		// Dispatch threads synchronize on the same URL string object, so their sends run one after
		// another.
		synchronized(URL) {
			bWaitingForDispatch = false;

			if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics starting dispatch thread...", false);

			try {
				String json = null;
				final int size;
				// собираем json-пакет
				synchronized(EVENTS) {
					// The size is captured here; events tracked during the network call stay
					// queued because only this many are removed later.
					size = EVENTS.size();
					if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics send events, size: " + size, false);

					if(size > 0) {
						final JSONArray jbody = new JSONArray();
						// The array starts with the header object, followed by the events in queue
						// order.
						jbody.put(createJSONHeader());

						for(int i = 0; i < size; ++i) {
							final Event event = EVENTS.elementAt(i);
							final JSONObject jevent = event.toJSONObject();
							jbody.put(jevent);
						}
						json = jbody.toString();
					}
				}

				if(json != null) {
					// отправляем его по url
					if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    send events, json: " + json, false);
					try {
						if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    send events, URL: " + URL, false);
						final String[][] headers = new String[][] {{"Content-type","application/json; charset=utf-8"}};
						// The request runs outside the EVENTS lock, so track is not blocked during
						// the network call.
						final byte[] data = Utils.httpRequest(URL, "POST", json.getBytes("UTF-8"), headers);
						final String response = (data != null) ? new String(data) : null;
						if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics    send events, response: " + response, false);

						// если все разобраны, чистим очередь
						boolean bNeedSave = false;

						// Only an exact "0" body counts as accepted; any other response or an
						// exception leaves the queue for the next send.
						if("0".equals(response)) {
							if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics    EVENTS.remove(0);", false);
							synchronized(EVENTS) {
								// Removes up to size events from the front; the break stops early
								// if the queue has already shrunk.
								for(int i = 0; i < size; ++i) {
									if(EVENTS.size() <= 0) break;
									EVENTS.remove(0);
								}
							}
							bNeedSave = true;
						}

						if(bNeedSave) {
							// Storage is rewritten so it no longer holds the accepted events.
							save();
						}

					} catch(UnknownHostException e) {
						if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    httpRequest error", true, e);
					} catch(Throwable t) {
						if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    httpRequest error", true, t);
						else t.printStackTrace();
					}
				}

			} catch(Throwable t) {
				if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    run() error", true, t);
				else t.printStackTrace();
			}

			// The trim runs whether or not the send succeeded.
			synchronized(EVENTS) {
				// если кол-во событий слишком большое, чистить FIFO
				while(EVENTS.size() > EVENTS_LIMIT) {
					EVENTS.remove(0);
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	private final void save() {
		// Field order here must match load: lang, user, count, then each event via writeTo.
		synchronized(RMS_NAME) {
			try {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final DataOutputStreamEx dos = new DataOutputStreamEx(baos);

				synchronized(EVENTS) {
					final int size = EVENTS.size();
					if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics save, size: " + size, false);

					dos.writeXUTF(lastLangID);
					dos.writeXUTF(lastUserID);
					dos.writeInt(size);
					for(int i = 0; i < size; ++i) {
						final Event event = EVENTS.elementAt(i);
						event.writeTo(dos);
						if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics save, nom: " + i, false);
					}
				}

				final byte[] data = baos.toByteArray();
				Utils.saveData(new String(RMS_NAME), data);

			} catch(Throwable t) {
				if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics save error", true, t);
				else t.printStackTrace();
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	private final void load() {
		synchronized(RMS_NAME) {
			try {
				// A null stream means no stored record, and the queue stays as it is.
				final DataInputStreamEx dis = Utils.loadData(new String(RMS_NAME));
				synchronized(EVENTS) {
					if(dis != null) {
						lastLangID = dis.readXUTF();
						lastUserID = dis.readXUTF();

						final int size = dis.readInt();
						if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics load, size: " + size, false);

						for(int i = 0; i < size; ++i) {
							final Event event = new Event();
							event.readFrom(dis);
							EVENTS.add(event);
							if(MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics load, nom: " + i, false);
						}
					}
				}
				Utils.closeInputStream(dis);

			} catch(Throwable t) {
				if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics load error", true, t);
				else t.printStackTrace();
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	private static final class Event {
		/**
		 * Times are formatted in UTC, e.g. millis 0 gives "1970-01-01 00:00:00".
		 */
		private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		static {
			DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		public long			time;
		public String		what;
		public String[]		params;

		/**
		 * Empty event that readFrom then fills.
		 */
		public Event() {
			this.time = 0;
			this.what = null;
			this.params = null;
		}

		public Event(final long time, final String what, final String[] params) {
			init(time, what, params);
		}

		private final void init(final long time, final String what, final String[] params) {
			this.time = time;
			this.what = what;
			this.params = params;
		}

		/**
		 * Reads fields in the same order writeTo wrote them.
		 */
		public final void readFrom(final DataInputStreamEx dis) throws IOException {
			time = dis.readLong();

			what = dis.readXUTF();
			params = dis.readXUTFs();
		}

		public final void writeTo(final DataOutputStreamEx dos) throws IOException {
			dos.writeLong(time);

			dos.writeXUTF(what);
			dos.writeXUTFs(params);
		}

		public final JSONObject toJSONObject() throws JSONException {
			final JSONObject ev = new JSONObject();
			ev.put("time", "" + millisToText(time));
			ev.put("type", normalizeParam(what,					MAX_PARAM_LEN));

			if(params != null && params.length > 0) {
				for(int i = 0; i < params.length; ++i) {
					// At most the first five params are sent, as slot1..slot5; null entries are
					// skipped but keep their numbers, e.g. {"a", null, "c"} gives slot1 and slot3.
					if(i >= 5) break;

					if(null != params[i]) {
						ev.put("slot" + (i + 1), normalizeParam(params[i],	MAX_PARAM_LEN));
					}
				}
			}
			return ev;
		}

		private static final String millisToText(final long millis) {
			try {
				return DATE_FORMAT.format(new Date(millis));
			} catch(Throwable e) {
				if(MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics millisToText(" + millis + ") error", true, e);
				else e.printStackTrace();
				// A formatting failure sends an empty time string instead of dropping the event.
				return "";
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	private static final String normalizeParam(final String s, final int len) {
		// Null becomes "", longer text is cut, e.g. "abcdefg" with len 5 gives "abcde".
		return (null == s) ? "" : (s.length() > len) ? s.substring(0, len) : s;
	}

	/////////////////////////////////////////////////////////////////////////////
	private final JSONObject createJSONHeader() throws JSONException {
		final JSONObject header = new JSONObject();
		// поля каждого запроса
		header.put("game_id", "" + HCLib.iAppID);
		header.put("game_type", normalizeParam(getGameType(), 24));
		header.put("prov_id", "" + HCLib.iProviderID);
		header.put("port_id", "" + HCLib.iPortID);
		header.put("user_id", "" + getUserID());
		header.put("device_id", normalizeParam(Utils.getDeviceID(), 64));
		header.put("channel", normalizeParam("", 32));
		header.put("phone_sys_id", normalizeParam(Utils.getDeviceName(), 128));
		header.put("version", normalizeParam(HCLib.strAppVersion, 16));
		header.put("lang", normalizeParam(HCLib.strAppLangID, 5));
		return header;
	}

	/////////////////////////////////////////////////////////////////////////////
	private final String getGameType() {
		// The cache starts null, so the first call stores "free" and each later call returns it.
		return getGameType_cache = (getGameType_cache != null) ? getGameType_cache : "free";
	}

	/////////////////////////////////////////////////////////////////////////////
	private final String getUserID() {
		// Empty string when no user id has been loaded.
		return (lastUserID != null) ? lastUserID : "";
	}
}
