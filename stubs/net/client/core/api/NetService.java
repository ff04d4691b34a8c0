/*
 * Stand-in for the online game service behind the network client library (its server can't be
 * had): runs in-process and keeps, for the run of the program, the accounts (name -> password) and
 * one ranking per room (the room is the URL given to NetPeer.setRoom). Requests are answered from
 * what it holds; the replies are queued and delivered by NetConfig.service() on the game thread.
 */
package net.client.core.api;

import java.util.Hashtable;
import java.util.Vector;

class NetService {
	/** One ranking entry; rankings are kept sorted by time, best first. */
	static class Entry {
		String id;
		String name;
		long time;
		byte[] data;
	}

	/** One queued callback. */
	static class Reply {
		NetPeer peer;
		int kind;
		int code;
		Object data;
		long due;
	}

	static final int KEY = 0, RESULTS = 1, RECEIVE = 2, REPLY = 3, HISTORY = 4;
	static final int MAX_ENTRIES = 7;
	/** A reply comes this many ms after its request, as over a network, so a user can cancel. */
	static final int ROUND_TRIP = 500;

	static Hashtable accounts = new Hashtable();
	static Hashtable rooms = new Hashtable();
	/** Logged-in peers, which get the record announcements. */
	static Vector peers = new Vector();
	static Vector queue = new Vector();
	static int nextId = 1;

	static void queue(NetPeer peer, int kind, int code, Object data) {
		Reply r = new Reply();
		r.peer = peer;
		r.kind = kind;
		r.code = code;
		r.data = data;
		r.due = System.currentTimeMillis() + ROUND_TRIP;
		queue.addElement(r);
	}

	/** Delivers the replies that are due, oldest first; replies queued meanwhile are not yet due. */
	static void deliver() {
		long now = System.currentTimeMillis();
		while (queue.size() > 0 && ((Reply) queue.elementAt(0)).due <= now) {
			Reply r = (Reply) queue.elementAt(0);
			queue.removeElementAt(0);
			NetListener l = r.peer.listener;
			switch (r.kind) {
				case KEY:
					l.handleKey(r.code);
					break;
				case RESULTS:
					l.onResults(r.code, (String[]) r.data);
					break;
				case RECEIVE:
					l.onReceive(r.code, (byte[]) r.data);
					break;
				case REPLY:
					l.onReply(r.code, (String) r.data);
					break;
				case HISTORY:
					l.onHistory(r.code, (Hashtable) r.data);
					break;
			}
		}
	}

	static void setUser(NetPeer peer, String name) {
		peer.user = name;
		if (!peers.contains(peer))
			peers.addElement(peer);
	}

	static boolean blank(String s) {
		return s == null || s.length() == 0;
	}

	static void login(NetPeer peer, String name, String password) {
		int code;
		if (blank(name) || blank(password))
			code = 117;
		else if (!accounts.containsKey(name))
			code = 101;
		else if (!accounts.get(name).equals(password))
			code = 102;
		else {
			code = 0;
			setUser(peer, name);
		}
		queue(peer, KEY, code, null);
	}

	static void register(NetPeer peer, String name, String password) {
		int code;
		if (blank(name) || blank(password))
			code = 117;
		else if (accounts.containsKey(name))
			code = 103;
		else {
			code = 0;
			accounts.put(name, password);
			setUser(peer, name);
		}
		queue(peer, KEY, code, null);
	}

	/** Drops the peer's queued replies (their requests end with the session) and answers onReply. */
	static void logout(NetPeer peer) {
		for (int i = queue.size() - 1; i >= 0; i--)
			if (((Reply) queue.elementAt(i)).peer == peer)
				queue.removeElementAt(i);
		peer.user = null;
		peers.removeElement(peer);
		queue(peer, REPLY, 0, "");
	}

	static Vector ranking(String room) {
		Vector v = (Vector) rooms.get(room == null ? "" : room);
		if (v == null) {
			v = new Vector();
			rooms.put(room == null ? "" : room, v);
		}
		return v;
	}

	/** Flat list of entries start..end-1 (0-based places): id, rank, name, time in ms. */
	static String[] list(Vector v, int start, int end) {
		if (start < 0)
			start = 0;
		if (end > v.size())
			end = v.size();
		if (end > start + MAX_ENTRIES)
			end = start + MAX_ENTRIES;
		if (end < start)
			end = start;
		String[] out = new String[(end - start) * 4];
		for (int i = start; i < end; i++) {
			Entry e = (Entry) v.elementAt(i);
			int k = (i - start) * 4;
			out[k] = e.id;
			out[k + 1] = "" + (i + 1);
			out[k + 2] = e.name;
			out[k + 3] = "" + e.time;
		}
		return out;
	}

	static int placeOf(Vector v, String name) {
		for (int i = 0; i < v.size(); i++)
			if (((Entry) v.elementAt(i)).name.equals(name))
				return i;
		return -1;
	}

	/**
	 * A window of at most 7 entries (and at most to - from + 1) centred on the user's place; a user
	 * without an entry is placed after the last one.
	 */
	static void queryRange(NetPeer peer, String user, int from, int to) {
		Vector v = ranking(peer.room);
		int place = placeOf(v, user);
		if (place < 0)
			place = v.size();
		int size = to - from + 1;
		if (size > MAX_ENTRIES)
			size = MAX_ENTRIES;
		int start = place - size / 2;
		if (start > v.size() - size)
			start = v.size() - size;
		queue(peer, RESULTS, 0, list(v, start, start + size));
	}

	static void query(NetPeer peer, int from, int to) {
		if (from < 1)
			from = 1;
		queue(peer, RESULTS, 0, list(ranking(peer.room), from - 1, to));
	}

	static void fetch(NetPeer peer, String id) {
		Vector v = ranking(peer.room);
		for (int i = 0; i < v.size(); i++) {
			Entry e = (Entry) v.elementAt(i);
			if (e.id.equals(id)) {
				queue(peer, RECEIVE, 0, e.data);
				return;
			}
		}
		queue(peer, RECEIVE, 1, null);
	}

	/**
	 * Keeps the user's better time with its recording, re-sorts the room, answers onReply(0, id),
	 * and when the entry changed announces it to every logged-in peer with onHistory(114, table).
	 */
	static void store(NetPeer peer, long time, byte[] data) {
		if (peer.user == null) {
			queue(peer, REPLY, 0, "");
			return;
		}
		Vector v = ranking(peer.room);
		int place = placeOf(v, peer.user);
		Entry e;
		if (place < 0) {
			e = new Entry();
			e.id = "" + nextId++;
			e.name = peer.user;
		} else {
			e = (Entry) v.elementAt(place);
			if (e.time <= time) {
				queue(peer, REPLY, 0, e.id);
				return;
			}
			v.removeElementAt(place);
		}
		e.time = time;
		e.data = data;
		int i = 0;
		while (i < v.size() && ((Entry) v.elementAt(i)).time <= time)
			i++;
		v.insertElementAt(e, i);
		queue(peer, REPLY, 0, e.id);

		String room = peer.room == null ? "" : peer.room;
		Hashtable news = new Hashtable();
		news.put(new Byte((byte) 0x0B), "#" + (i + 1) + " " + e.name + " " + clock(time) + " " + room.substring(room.lastIndexOf('-') + 1));
		for (int p = 0; p < peers.size(); p++)
			queue((NetPeer) peers.elementAt(p), HISTORY, 114, news);
	}

	/** m:ss.hh like the ranking rows. */
	static String clock(long ms) {
		long sec = ms / 1000 % 60;
		long hs = ms / 10 % 100;
		return (ms / 60000) + ":" + (sec < 10 ? "0" : "") + sec + "." + (hs < 10 ? "0" : "") + hs;
	}
}
