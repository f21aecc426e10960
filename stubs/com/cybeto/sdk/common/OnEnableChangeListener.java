// Stand-in for the Bee7 publisher SDK (com.cybeto.sdk): told when the publisher is enabled or disabled.
package com.cybeto.sdk.common;

public interface OnEnableChangeListener {
	void onEnableChange(boolean enable);
}
