/*
 * Merges the reconnect and connection callbacks into one type; their identical reconnect methods
 * are implemented once.
 */
package com.alivc.live.room.listener;

public interface IAlivcNetworkListener extends IAlivcReconnectListener, IAlivcConnectionListener {
}
