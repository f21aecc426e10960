/*
 * Callback for changes in whether the game wall can show anything; true means available.
 */
package com.cybeto.gamewall;

/**
 * Told whether the wall has something to show: the publisher is enabled and holds offers.
 */
public interface OnAvailableChangeListener {
	void onAvailableChange(boolean available);
}
