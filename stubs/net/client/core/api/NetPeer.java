/*
 * Stand-in for the network client library's peer (net.client.core.api): the calls GameSession
 * makes. Every request is passed to the in-process service (NetService), whose reply is queued and
 * delivered by NetConfig.service(); no address is contacted.
 */
package net.client.core.api;

import javax.microedition.midlet.MIDlet;

public class NetPeer {
	public static boolean initialized;
	public NetConnection connection = new NetConnection();
	NetListener listener;
	/** Logged-in account name, or null. */
	String user;
	/** Ranking room set by setRoom, read by the later queries, fetches and uploads. */
	String room;

	public NetPeer(MIDlet midlet, String urlPrefix, byte[] address, String app, String key, NetListener listener) {
		this.listener = listener;
		initialized = true;
	}

	/** Nothing to open: the service is in-process. */
	public void open(String url) {
	}

	public void setRoom(String room) {
		this.room = room;
	}

	/** Reply handleKey: 0 logged in, 117 empty name or password, 101 unknown name, 102 wrong password. */
	public void login(String name, String password, String region) {
		NetService.login(this, name, password);
	}

	/** Reply handleKey: 0 account created and logged in, 117 empty name or password, 103 name taken. */
	public void register(String name, String password, String region) {
		NetService.register(this, name, password);
	}

	/** Drops this peer's queued replies; reply onReply(0, ""). */
	public void logout() {
		NetService.logout(this);
	}

	/** No reply. */
	public void configure(byte a, byte b, byte c) {
	}

	/** Reply onResults(0, list): up to 7 entries around user's place in the room (id, rank, name, ms). */
	public void queryRange(String user, int from, int to, String format, String order, int flags) {
		NetService.queryRange(this, user, from, to);
	}

	/** Reply onResults(0, list): ranks from..to of the room (from below 1 counts as 1), up to 7 entries. */
	public void query(int from, int to, String format, String order, int flags) {
		NetService.query(this, from, to);
	}

	/** Reply onReceive(0, recording) of the room's entry id, or onReceive(1, null) if there is none. */
	public void fetch(String id) {
		NetService.fetch(this, id);
	}

	/** Stores time (ms) and recording for the logged-in user in the room; reply onReply(0, id). */
	public void sendData(long time, byte[] data, byte kind, String[] keys, String text) {
		NetService.store(this, time, data);
	}

	/** Nothing to pause in-process. */
	public void setActive(boolean active) {
	}
}
