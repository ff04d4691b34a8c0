/*
 * Drives an online connection through a NetPeer and acts as its listener. Each outgoing call
 * (login, register, send, sendTo, fetchRecording, queryRanking, disconnect) adds one to
 * pendingRequests. Callbacks such as onReceive, handleKey, onResults and onReply take one away,
 * never going below zero. onStatus and clearPending set the count to zero. Progress is kept as
 * bits in flags: FLAG_PENDING while a login or registration is outstanding, FLAG_CONNECTED after a
 * successful login reply, FLAG_DATA when a recording is ready, FLAG_MESSAGE together with
 * statusText for a failure text, and FLAG_ABORTED on status 200 or 202. tickService must be called
 * over and over, because it is what runs NetConfig.service.
 */
import app.ui.LabelWithValues;
import app.ui.ButtonGroup;

import net.client.core.api.NetConfig;
import net.client.core.api.NetListener;
import net.client.core.api.NetPeer;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class GameSession implements NetListener {
	private byte serviceInterval = 20;
	/**
	 * tickService counts down from serviceInterval. With 20, NetConfig.service runs every 21st call:
	 * 20 decrements, then one reset.
	 */
	private byte serviceCountdown = serviceInterval;
	/**
	 * Each flag is its own bit of flags. Code clears a bit by subtracting it, which gives the
	 * right result only while the bit is set. So each subtraction either checks the bit first or
	 * sits in a branch where the bit is known to be set.
	 */
	public static long FLAG_CONNECTED = 1;
	public static long FLAG_READY = 2;
	public static long FLAG_BUSY = 4;
	public static long FLAG_WAITING = 8;
	public static long FLAG_PENDING = 16;
	public static long FLAG_ACTIVE = 32;
	public static long FLAG_DATA = 128;
	public static long FLAG_MESSAGE = 256;
	public static long FLAG_ABORTED = 512;
	public static final String URL_PREFIX_NONE = "cns://speed_spirit-None-";
	public static final String URL_PREFIX_DUMMY = "cns://speed_spirit-Dummy-";
	private String pendingName = "";
	private String pendingHost = "";
	private long startTime = 0;
	private int errorCount = 0;
	private String pendingPath = "";
	private String pendingRoom = "";
	public long flags = 0;
	public String statusText;
	/**
	 * Counts requests still awaiting a reply. send and sendTo do nothing while it is above zero,
	 * so at most one data send is outstanding.
	 */
	public int pendingRequests = 0;
	public String[] results = null;
	String userName;
	String password;
	public NetPeer peer = null;
	MIDlet midlet;
	Canvas canvas;
	String message;
	byte[] lastData;
	String fetchedId;
	LabelWithValues[] rows;
	ButtonGroup menu;
	/**
	 * Set by queryRanking and cleared by the next onResults event 0. That way the follow-up query
	 * check runs only on the first reply to a ranking request.
	 */
	private boolean awaitingList;
	private static final byte CODE_LIST = 114;

	public GameSession(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.pendingRequests = 0;
		NetPeer.initialized = false;
		this.lastData = null;
		this.rows = null;
		this.menu = null;
		this.flags = 0;
		this.message = null;
		// Both timeouts are 600000 ms, which is ten minutes.
		NetConfig.connectTimeout = 600000;
		NetConfig.readTimeout = 600000;
		byte[] defaultIP = new byte[] {
			0, 0, 0, 85	};
		peer = new NetPeer(this.midlet, URL_PREFIX_NONE, defaultIP, "speed", "devil", this);
		this.awaitingList = false;
		this.fetchedId = "";
		history = new String[4];
		for (int i = 0; i < history.length; i++)
			history[i] = "";
		historyChanged = false;
	}

	/**
	 * Clears every flag except FLAG_CONNECTED, which keeps whatever value it had.
	 */
	public void syncConnected() {
		if ((flags & FLAG_CONNECTED) > 0)
			flags = FLAG_CONNECTED;
		else
			flags = 0;
	}

	public void connect() {
		if (this.peer != null) {
			this.peer.open("http://test.neutron.exit-games.com/router/");
		}
	}

	public void tickService() {
		if (serviceCountdown < 1) {
			serviceCountdown = serviceInterval;
			NetConfig.service();
		} else
			serviceCountdown--;
	}

	public boolean hasData() {
		if ((flags & FLAG_DATA) > 0) {
			return true;
		}
		return false;
	}

	public boolean hasPending() {
		if (pendingRequests > 0)
			return true;
		return false;
	}

	/**
	 * If there is no peer, no connection, or a request is already pending, the data is dropped
	 * without any sign to the caller.
	 */
	public void send(long time, byte[] data) {
		if (peer != null && isConnected() && !hasPending()) {
			peer.sendData(time, data, (byte) 0, new String[0], "");
			pendingRequests++;
		}
	}

	public void sendTo(long time, byte[] data, String targetRoom) {
		if (peer != null && isConnected() && !hasPending()) {
			peer.setRoom(targetRoom);
			peer.sendData(time, data, (byte) 0, new String[0], "");
			pendingRequests++;
		}
	}

	/**
	 * Clearing FLAG_DATA first means hasData stays false until either the cache check below or
	 * onReceive sets it again.
	 */
	public void fetchRecording(String entryId, String room) {
		if ((flags & FLAG_DATA) > 0)
			flags -= FLAG_DATA;
		// Asking for the same recording again reuses lastData without a network call. Otherwise the
		// cache is cleared and a fetch is counted as pending.
		if (fetchedId.compareTo(entryId) == 0 && lastData != null)
			flags += FLAG_DATA;
		else {
			if (peer != null) {
				lastData = null;
				peer.setRoom(room);
				peer.fetch(entryId);
				// fetchedId is recorded when the request goes out, not when it is answered. A
				// repeat call made before the reply arrives finds lastData null and fetches again.
				fetchedId = entryId;
				pendingRequests++;
			}
		}

	}

	public byte[] getLastData() {
		return this.lastData;
	}

	/**
	 * Only event 0 delivers a recording. Every event, including failures, counts as an answer to
	 * one pending request.
	 */
	public void onReceive(int event, byte[] data) {
		if (event == 0) {
			this.lastData = data;
			flags = flags | FLAG_DATA;
		}
		if (this.pendingRequests > 0)
			this.pendingRequests--;
	}

	public void login(String userId, String pass) {
		historyChanged = false;
		for (int i = 0; i < history.length; i++)
			history[i] = "";
		// The login is skipped while another one is pending, or when already connected with the
		// same userId. != compares references, so an equal name held in a different String object
		// counts as a different user.
		if (peer != null && !isPending() && (!isConnected() || userId != userName)) {
			userName = userId;
			password = pass;
			// The language picks the suffix passed to the peer. For a language value outside 0 to
			// 5, no login call is made, yet FLAG_PENDING is still set and a request is counted.
			switch (GameData.language) {
				case GameData.LANG_TU:
					peer.login(userId, pass, "tu-ip");
					break;
				case GameData.LANG_EN:
					peer.login(userId, pass, "en-ip");
					break;
				case GameData.LANG_FR:
					peer.login(userId, pass, "fr-ip");
					break;
				case GameData.LANG_IT:
					peer.login(userId, pass, "it-ip");
					break;
				case GameData.LANG_ES:
					peer.login(userId, pass, "es-ip");
					break;
				case 5:
					peer.login(userId, pass, "de-ip");
					break;
			}
			this.flags = flags | FLAG_PENDING;
			pendingRequests++;
		}
	}

	public void onIdle() {
	}

	/**
	 * Handles login and registration replies. While FLAG_PENDING is set, event 0 means success: it
	 * sets FLAG_CONNECTED, clears FLAG_PENDING and FLAG_MESSAGE, and configures the peer. Codes
	 * 101 to 120 set FLAG_MESSAGE with a localized statusText and clear FLAG_PENDING. Event 202
	 * sets FLAG_ABORTED and zeroes the count but leaves FLAG_PENDING set. With nothing pending,
	 * the count is zeroed, and event 0 also logs out.
	 */
	public void handleKey(int event) {
		if ((flags & FLAG_PENDING) > 0) {
			switch (event) {
				case 0:
					this.flags = this.flags | FLAG_CONNECTED;
					this.flags -= FLAG_PENDING;
					if ((flags & FLAG_MESSAGE) > 0)
						flags -= FLAG_MESSAGE;
					peer.configure((byte) 1, (byte) 99, (byte) 1);
					break;
				case 101:
					flags = flags | this.FLAG_MESSAGE;
					if ((flags & FLAG_PENDING) > 0)
						flags -= FLAG_PENDING;
					statusText = GameData.texts.get(35);
					break;
				case 102:
					flags = flags | this.FLAG_MESSAGE;
					if ((flags & FLAG_PENDING) > 0)
						flags -= FLAG_PENDING;
					statusText = GameData.texts.get(36);
					break;
				case 103:
					this.flags = this.flags | this.FLAG_MESSAGE;
					// The outer check guarantees FLAG_PENDING is set here, so the following check
					// always finds it already cleared.
					this.flags -= FLAG_PENDING;
					if ((flags & FLAG_PENDING) > 0)
						flags -= FLAG_PENDING;
					statusText = GameData.texts.get(41);
					break;
				case 117:
					this.flags = this.flags | this.FLAG_MESSAGE;
					if ((this.flags & this.FLAG_PENDING) != 0)
						this.flags -= this.FLAG_PENDING;
					this.statusText = GameData.texts.get(38);
					break;
				case 119:
					this.flags = this.flags | this.FLAG_MESSAGE;
					if ((this.flags & this.FLAG_PENDING) != 0)
						this.flags -= this.FLAG_PENDING;
					this.statusText = GameData.texts.get(35);
					break;
				case 120:
					this.flags = this.flags | this.FLAG_MESSAGE;
					if ((this.flags & this.FLAG_PENDING) > 0)
						this.flags -= FLAG_PENDING;
					this.statusText = GameData.texts.get(40);
					break;
				case 202:
					this.flags = this.flags | FLAG_ABORTED;
					this.pendingRequests = 0;
					break;
			}
			if (pendingRequests > 0)
				pendingRequests--;
		} else {
			pendingRequests = 0;
			if (event == 0)
				peer.logout();
		}
	}

	/**
	 * Unlike login, this has no check for a pending request or an existing connection. It also
	 * clears FLAG_MESSAGE, so an old failure text stops showing.
	 */
	public void register(String name, String password) {
		if (peer != null) {
			userName = name;
			this.password = password;
			switch (GameData.language) {
				case GameData.LANG_TU:
					peer.register(name, password, "tu-ip");
					break;
				case GameData.LANG_EN:
					peer.register(name, password, "en-ip");
					break;
				case GameData.LANG_FR:
					peer.register(name, password, "fr-ip");
					break;
				case GameData.LANG_IT:
					peer.register(name, password, "it-ip");
					break;
				case GameData.LANG_ES:
					peer.register(name, password, "es-ip");
					break;
				case 5:
					peer.register(name, password, "de-ip");
					break;
			}
			flags = flags | FLAG_PENDING;
			if ((flags & FLAG_MESSAGE) != 0)
				flags -= FLAG_MESSAGE;
			pendingRequests++;
		}
	}

	/**
	 * If not connected, no logout is sent and only FLAG_PENDING is dropped. Either way the ranking
	 * results are discarded.
	 */
	public void disconnect() {
		if (isConnected() && peer != null) {
			flags = flags - FLAG_CONNECTED;
			peer.logout();
			pendingRequests++;
		} else if ((flags & FLAG_PENDING) > 0)
			flags -= FLAG_PENDING;
		results = null;
	}

	/**
	 * rows must be non-empty because its last row is used. menu and rows are stored even when
	 * this returns false.
	 */
	public boolean queryRanking(String room, LabelWithValues[] rows, ButtonGroup menu) {
		this.menu = menu;
		this.rows = rows;
		if (peer != null && isConnected()) {
			results = null;
			peer.setRoom(room);
			// The last row is made focusable before the reply. onResults may turn it off again
			// when it sends the follow-up query.
			rows[rows.length - 1].setFocusable(true);
			peer.queryRange(userName, -7, 7, "{i}$${p}$${u}$${s}", "o", 0);
			this.awaitingList = true;
			pendingRequests++;
			return true;
		} else
			return false;
	}

	/**
	 * menu.setPage runs for every event, so queryRanking must have set menu first.
	 */
	public void onResults(int event, String[] data) {
		switch (event) {
			case 0:
				results = data;
				if (results != null && rows != null) {
					int count = results.length;
					// On the first reply after queryRanking, an empty list or one whose second entry
					// is not 1 triggers a further query. results[1] must parse as an int.
					if (awaitingList) {
						if (results.length == 0) {
							peer.query(1, 1, "{i}$${p}$${u}$${s}", "o", 0);
							pendingRequests++;
						} else if (results.length > 1) {
							if (Integer.parseInt(results[1]) != 1) {
								rows[rows.length - 1].setFocusable(false);
								peer.query(1, 1, "{i}$${p}$${u}$${s}", "o", 0);
								pendingRequests++;
							}
						}
					}
					awaitingList = false;
					// Entries come in groups of four; the last one is a time in milliseconds.
					for (int i = 0; i < count; i += 4) {
						// Example: a time of 83456 gives mins 1, sec 83 - 60 = 23, and hundredths
						// (83456 - 60000 - 23000) / 10 = 45, shown as "1:23.45". Seconds and
						// hundredths are padded to two digits.
						long time = Long.parseLong(results[i + 3]);
						int mins = (int) time / 60000;
						int sec = (int) time / 1000 - mins * 60;
						int hundredths = (int) ((time - mins * 60000 - sec * 1000) / 10);
						String timeText = "" + mins + ":";
						if (sec < 10)
							timeText += "0" + sec + ".";
						else
							timeText += "" + sec + ".";
						if (hundredths < 10)
							timeText += "0";
						timeText += "" + hundredths;
						// Groups are written from the last row upward, so group k fills
						// rows[rows.length - 1 - k]. There must be no more groups than rows.
						// Entries 1 and 0 form the title, and entry 2 plus the formatted time form
						// the values.
						rows[rows.length - 1 - (i / 4)].setTitle(results[i + 1], results[i]);
						rows[rows.length - 1 - (i / 4)].setValues(results[i + 2], timeText);
					}
				}
				break;
			// Reply code 114 sends a further query, seven entries wide, and counts it as pending.
			case 114:
				peer.query(-1, 7, "{i}$${p}$${u}$${s}", "o", 0);
				pendingRequests++;
				break;
		}
		menu.setPage(2);
		if (pendingRequests > 0)
			pendingRequests--;
	}

	public void onToggle(int event, boolean data) {
	}

	public void onPacket(int event, byte res, byte user, String[] data, byte[] meta) {
	}

	public void onTextEvent(int event, String data, byte user) {
	}

	public void onState(int event) {
	}

	public String[] history;
	public boolean historyChanged;

	/**
	 * For CODE_LIST, history works as a fixed window of four. Every entry shifts down one slot,
	 * which drops index 0. The string stored under byte key 0x0B goes into the last slot, and
	 * historyChanged tells readers there is new text.
	 */
	public void onHistory(int event, Hashtable data) {
		Enumeration keys = data.keys();
		switch (event) {
			default:
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
				}
				break;
			case CODE_LIST:
				for (int i = 1; i < this.history.length; i++) {
					history[i - 1] = history[i];
				}
				history[history.length - 1] = (String) data.get(new Byte((byte) 0x0B));
				historyChanged = true;
				break;
		}
	}

	public void onShort(int event, short info) {
	}

	public void onStrings(int event, String[] data) {
	}

	public void onEvent(int event) {
	}

	public void onList(int event, String[] data) {
	}

	public void onIntPair(int event, int data) {
	}

	public void clearPending(int event) {
		pendingRequests = 0;
	}

	/**
	 * Event 200 also deactivates the peer. Both 200 and 202 set FLAG_ABORTED and drop every
	 * pending request.
	 */
	public void onStatus(int event, int data) {
		switch (event) {
			case 200:
				peer.setActive(false);
				if ((this.flags & this.FLAG_ABORTED) == 0)
					this.flags = this.flags | this.FLAG_ABORTED;
				pendingRequests = 0;
				break;
			case 202:
				if ((this.flags & this.FLAG_ABORTED) == 0)
					this.flags = this.flags | this.FLAG_ABORTED;
				pendingRequests = 0;
				break;
		}
	}

	public void onRefresh(int event) {
		switch (event) {
			case 0:
				peer.connection.refresh();
				break;
		}
	}

	public void onSignal(int event) {
	}

	public void onBytes(byte[] data) {
	}

	public void onCounter(int event) {
	}

	public void onAck(int event) {
	}

	public void onReply(int event, String data) {
		if (pendingRequests > 0)
			pendingRequests--;
	}

	public void onPair(int event, int data) {
	}

	public void onMode(int event) {
		switch (event) {
			default:
				return;
		}
	}

	public void onNotice(int event) {
	}

	public boolean isConnected() {
		if ((flags & FLAG_CONNECTED) == 0)
			return false;
		return true;
	}

	public boolean isPending() {
		if ((flags & FLAG_PENDING) == 0)
			return false;
		return true;
	}

	public boolean isActive() {
		if ((flags & FLAG_ACTIVE) == 0)
			return false;
		return true;
	}

	/**
	 * Resets the network layer and runs one service pass straight away, without waiting for
	 * tickService.
	 */
	public void resetGame() {
		NetConfig.reset();
		NetConfig.service();
	}
}
