/*
 * Stand-in for the network client library's global settings and pump (net.client.core.api).
 * service() delivers the replies the in-process service (NetService) has queued, on the calling
 * (game) thread.
 */
package net.client.core.api;

public class NetConfig {
	/** Kept only; nothing connects. */
	public static int connectTimeout;
	public static int readTimeout;

	/** Delivers the replies that are due; replies queued meanwhile wait for a later call. */
	public static void service() {
		NetService.deliver();
	}

	/** No connection state to reset in-process; queued replies and logins are kept. */
	public static void reset() {
	}
}
