// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): told when the publisher is enabled or disabled.
package com.cybeto.sdk.common;

public interface OnEnableChangeListener {
	void onEnableChange(boolean enable);
}
