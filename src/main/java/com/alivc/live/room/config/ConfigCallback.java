/*
 * Interface with no methods, so implementing it adds no obligations.
 */
package com.alivc.live.room.config;

public interface ConfigCallback {

}
