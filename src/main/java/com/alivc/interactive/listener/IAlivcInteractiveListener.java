/*
 * Marker interface with no methods, grouping the interactive-module listener types.
 */
package com.alivc.interactive.listener;

public interface IAlivcInteractiveListener {
}
