/*
 * Stand-in for the network client library's listener interface (net.client.core.api, no registry
 * serves it): the callbacks GameSession implements, with its signatures. The in-process service
 * (NetService) calls handleKey, onResults, onReceive, onReply and onHistory.
 */
package net.client.core.api;

import java.util.Hashtable;

public interface NetListener {
	void onReceive(int event, byte[] data);
	void onIdle();
	void handleKey(int event);
	void onResults(int event, String[] data);
	void onToggle(int event, boolean data);
	void onPacket(int event, byte res, byte user, String[] data, byte[] meta);
	void onTextEvent(int event, String data, byte user);
	void onState(int event);
	void onHistory(int event, Hashtable data);
	void onShort(int event, short info);
	void onStrings(int event, String[] data);
	void onEvent(int event);
	void onList(int event, String[] data);
	void onIntPair(int event, int data);
	void clearPending(int event);
	void onStatus(int event, int data);
	void onRefresh(int event);
	void onSignal(int event);
	void onBytes(byte[] data);
	void onCounter(int event);
	void onAck(int event);
	void onReply(int event, String data);
	void onPair(int event, int data);
	void onMode(int event);
	void onNotice(int event);
}
