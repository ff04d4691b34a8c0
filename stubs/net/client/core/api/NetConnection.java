/*
 * Stand-in for the network client library's connection object (NetPeer.connection). The service
 * runs in-process (NetService), so there is no link to refresh.
 */
package net.client.core.api;

public class NetConnection {
	public void refresh() {
	}
}
