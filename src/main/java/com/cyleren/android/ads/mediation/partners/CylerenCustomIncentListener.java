/*
 * Callback that receives a virtual-currency balance as a long, or an error text when no balance
 * can be had.
 */
package com.cyleren.android.ads.mediation.partners;

/**
 * Told the wallet's balance after each change or query, or why there is none.
 */
public interface CylerenCustomIncentListener {
	void onUpdateVirtualCurrency(long amount);

	void onUpdateFailedVirtualCurrency(String error);
}
