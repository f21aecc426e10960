/*
 * Checks the virtual-currency wallet of IncentAds through its listener. Every reported amount or
 * error lands in one list, so the test asserts the order of the callbacks along with their values.
 * A second instance over the same preferences shows that the balance survives, while its stored
 * form is not the plain number.
 */
package com.cyleren.android.ads.mediation.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncentAdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> updates = new ArrayList<String>();
    /**
     * Amounts are stored as strings so that they share one list with the error messages and keep
     * their relative order.
     */
    private final CylerenCustomIncentListener listener = new CylerenCustomIncentListener() {
        @Override
        public void onUpdateVirtualCurrency(long amount) {
            updates.add(String.valueOf(amount));
        }

        @Override
        public void onUpdateFailedVirtualCurrency(String error) {
            updates.add(error);
        }
    };

    @Test
    public void awardsSpendsRefusesOverdraftAndKeepsEncryptedBalance() {
        IncentAds wallet = new IncentAds(context, listener);
        // Spending before any award reports an empty wallet rather than a balance.
        wallet.setSpendVirtualCurrency(1);
        wallet.awardVirtualCurrency(100);
        wallet.awardVirtualCurrency(50);
        wallet.setSpendVirtualCurrency(30);
        // 100 + 50 − 30 leaves 120; spending 500 of it is refused, the balance stays 120, and the
        // fresh instance then reports 120.
        wallet.setSpendVirtualCurrency(500);
        new IncentAds(context, listener).getTotalVirtualCurrency();
        assertEquals(List.of("Wallet is Empty.", "100", "150", "120", "Insufficient Balance", "120"), updates);
        String stored = context.getSharedPreferences("cyleren_incent", 0).getString("cyleren_currency", "");
        // The stored string is non-empty, yet it never contains the digits of the balance.
        assertFalse(stored.isEmpty() || stored.contains("120"));
    }

    @Test
    public void sharedInstanceAnswersTheLatestCallersListener() {
        IncentAds.getInstance(context, null);
        IncentAds.getInstance(context, listener).getTotalVirtualCurrency();
        assertEquals(List.of("Wallet is Empty."), updates);
    }
}
