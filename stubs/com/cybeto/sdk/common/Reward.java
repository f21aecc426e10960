// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): a virtual-currency reward that the caller
// hands to DefaultPublisher.addReward and a claim returns.
package com.cybeto.sdk.common;

import java.net.URL;

public class Reward {
	public enum IconUrlSize {
		SMALL, LARGE
	}

	private final int virtualCurrencyAmount;
	private final URL smallIconUrl;
	private final URL largeIconUrl;

	public Reward(int virtualCurrencyAmount, URL smallIconUrl, URL largeIconUrl) {
		this.virtualCurrencyAmount = virtualCurrencyAmount;
		this.smallIconUrl = smallIconUrl;
		this.largeIconUrl = largeIconUrl;
	}

	public int getVirtualCurrencyAmount() {
		return virtualCurrencyAmount;
	}

	public URL getIconUrl(IconUrlSize size) {
		return size == IconUrlSize.LARGE ? largeIconUrl : smallIconUrl;
	}

	@Override
	public String toString() {
		return "Reward(" + virtualCurrencyAmount + ")";
	}
}
