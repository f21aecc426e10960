/*
 * Keeps an incentive-ad virtual-currency balance in SharedPreferences as an AES-encrypted decimal
 * string, under a key that is generated once and stored in the same preferences file. Awarding and
 * spending decrypt the stored balance, adjust it, re-encrypt it through storeCurrency and report
 * the result to the current listener. getTotalVirtualCurrency asks CylerenMediationSelector for
 * the balance when app ids are saved in a second preferences file; otherwise it reports the local
 * value. getInstance hands out one shared object and rebinds it to the latest context and listener
 * on every call.
 */
package com.cyleren.android.ads.mediation.partners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.cyleren.android.ads.mediation.CylerenMediationSelector;
import com.cyleren.android.ads.util.Constants;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class IncentAds implements Constants.DebugTags{

	/**
	 * Hold the last amounts passed to awardVirtualCurrency and setSpendVirtualCurrency.
	 */
	public long awardVirtualCurrency;
	public long spendVirtualCurrency;
	public long totalVirtualCurrency;

	private String incentPrefsName = "cyleren_incent";
	private String currencyPrefKey = "cyleren_currency";
	/**
	 * aesKeyPrefKey names the preference holding the Base64 AES key, and aesKey caches that text
	 * after each read.
	 */
	private String aesKeyPrefKey = "key", aesKey = "value";
	private String tapjoyPrefsName = "cyleren_tapjoy";

	private CylerenCustomIncentListener listener;
	private SharedPreferences prefs,tapjoyPrefs;
	private Context context;
	/**
	 * Counts the answers received by the multi-app-id path in getTotalVirtualCurrency, and is
	 * reset at the start of each call.
	 */
	private int callbackCount = 0;
	private static IncentAds instance = null;

	public IncentAds(Context context,CylerenCustomIncentListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		// From Honeycomb on, MODE_MULTI_PROCESS makes the file reload its content across
		// processes, while older releases fall back to MODE_PRIVATE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){							
			this.prefs = this.context.getSharedPreferences(incentPrefsName, Context.MODE_MULTI_PROCESS);
		}
		else{
			this.prefs = this.context.getSharedPreferences(incentPrefsName, Context.MODE_PRIVATE);
		}
	}
	
	
	private void storeCurrency(long currency){
		// If key creation failed, the contains check below skips the write, so the stored balance
		// stays as it was.
		getOrCreateSecretKey();
		try {
			Cipher cipher = Cipher.getInstance("AES");
			if(prefs.contains(aesKeyPrefKey)){
				aesKey = prefs.getString(aesKeyPrefKey, "");
				byte[] rawKey = Base64.decode(aesKey, Base64.DEFAULT);
				SecretKeySpec skeySpec = new SecretKeySpec(rawKey, 0, rawKey.length, "AES");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				// The balance is encrypted as its decimal text, so 250 becomes the bytes of "250"
				// before Base64 encoding.
				byte[] encrypted = cipher.doFinal(String.valueOf(currency).getBytes("UTF-8"));
				String encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
				prefs.edit().putString(currencyPrefKey, encryptedString).commit();	
			}			
		} catch (Exception e) {
			Log.i("adsdk","AES encryption error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when no key exists, decryption throws or the text is empty or unparsable, so a
	 * zero result can't be told apart from an empty wallet.
	 */
	private long decryptCurrency(String encryptedCurrency){
		long currency = 0;
		byte[] encrypted = null;
		String currencyS = "";
		getOrCreateSecretKey();
		try {			
			if(prefs.contains(aesKeyPrefKey)){
				aesKey = prefs.getString(aesKeyPrefKey, "");
				Cipher cipher = Cipher.getInstance("AES");
				byte[] rawKey = Base64.decode(aesKey, Base64.DEFAULT);
				SecretKeySpec skeySpec = new SecretKeySpec(rawKey, 0, rawKey.length, "AES");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				encrypted = cipher.doFinal(Base64.decode(encryptedCurrency, Base64.DEFAULT));
				currencyS = new String(encrypted,"UTF-8");
				if(!currencyS.equals("")){
					currency = Long.parseLong(currencyS);	
				}
			}			
		} catch (Exception e) {
			Log.e("adsdk","AES decryption error");
			e.printStackTrace();
		}	
		return currency;
	}

	/**
	 * On an exception, nothing is stored, so the next call tries to generate a key again.
	 */
	private String getOrCreateSecretKey(){
		String encodedKey = "";
		if(prefs.contains(aesKeyPrefKey)){
			aesKey = prefs.getString(aesKeyPrefKey, "");
			encodedKey =  aesKey;
		}else{
			try {
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
				KeyGenerator kgen = KeyGenerator.getInstance("AES");
				kgen.init(128, sr);
				SecretKey skey = kgen.generateKey();
				byte[] key = skey.getEncoded();
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
				encodedKey = Base64.encodeToString(skeySpec.getEncoded(), Base64.DEFAULT);
				prefs.edit().putString(aesKeyPrefKey, encodedKey).commit();	
			} catch (Exception e) {
				Log.e("adsdk","AES secret key spec error");
				e.printStackTrace();
			}
		}
		return encodedKey;
	}

	/**
	 * The instance is created only once, but each call replaces its context and listener, so
	 * earlier callers stop receiving callbacks.
	 */
	public static IncentAds getInstance(Context context,CylerenCustomIncentListener listener) {
        if (instance == null) {
            instance = new IncentAds(context,listener);
        }
        instance.context = context;
        instance.listener = listener;
        return instance;
	}

	public void awardVirtualCurrency(long amount) {
		try {
			long currency = 0;
			awardVirtualCurrency = amount;
			if(prefs.contains(currencyPrefKey)){
				currency = decryptCurrency(prefs.getString(currencyPrefKey, "0"));
				// The sum must stay positive: with a balance of Long.MAX_VALUE-5, an award of 10
				// wraps to a negative number, and a balance of 100 with an award of -100 gives 0.
				// Both leave the balance unchanged and just re-report it.
				if(currency < Long.MAX_VALUE && (currency+awardVirtualCurrency > 0)){
					currency = currency + awardVirtualCurrency;
					storeCurrency(currency);
					listener.onUpdateVirtualCurrency(currency);					
				}else{
					listener.onUpdateVirtualCurrency(currency);					
				}
			}else{
				// The first award creates the wallet with the amount as given, with no range
				// check.
				storeCurrency(awardVirtualCurrency);
				listener.onUpdateVirtualCurrency(awardVirtualCurrency);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getTotalVirtualCurrency() {
		callbackCount = 0;
		try {
			long currency = 0;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){							
				tapjoyPrefs = context.getSharedPreferences(tapjoyPrefsName, Context.MODE_MULTI_PROCESS);
			}
			else{
				tapjoyPrefs = context.getSharedPreferences(tapjoyPrefsName, Context.MODE_PRIVATE);
			}
			if(tapjoyPrefs.contains("appid")){
				String appIds = tapjoyPrefs.getString("appid", null);
				String secretKeys = tapjoyPrefs.getString("secretkey", null); 
				CylerenMediationSelector mediationSelector = new CylerenMediationSelector(context,null,null,null);
				// Each app id is paired by index with the secretkey entry at the same position.
				if(appIds.indexOf(',') != -1){
					String[] appId = appIds.split(",");
					String[] secretKey = secretKeys.split(",");
					for (int i = 0; i < appId.length; i++) {
						mediationSelector.getCurrency(new CylerenCustomIncentListener() {	
							@Override
							public void onUpdateVirtualCurrency(long amount) {
								// Only the Nth answer of either kind reaches the listener. For
								// example, with three app ids the third callback reports its own
								// amount and the earlier amounts are dropped.
								callbackCount++;
								if(callbackCount == appId.length){
									listener.onUpdateVirtualCurrency(amount);
								}
							}	
							@Override
							public void onUpdateFailedVirtualCurrency(String error) {
								callbackCount++;
								if(callbackCount == appId.length){
									// When the final answer is a failure, the code falls back to
									// the local balance and reports the error only if that
									// decrypts to 0.
									String currencyS = prefs.getString(currencyPrefKey, "0");
									long value = decryptCurrency(currencyS);
									if (value == 0) {
										listener.onUpdateFailedVirtualCurrency(error);
									}
									else{
										listener.onUpdateVirtualCurrency(value);
									}
								}
							}
						}, appId[i], secretKey[i]);
					}
				}else{
					if(listener != null){
						mediationSelector.getCurrency(listener, appIds, secretKeys);	
					}
				}
			}else{
				// With no saved app id, the local balance is reported, or "Wallet is Empty." is
				// sent if no balance was ever stored.
				if(prefs.contains(currencyPrefKey)){
					currency = decryptCurrency(prefs.getString(currencyPrefKey, "0"));
					listener.onUpdateVirtualCurrency(currency);
				}else{
					listener.onUpdateFailedVirtualCurrency("Wallet is Empty.");					
				}
			}
		} catch (Exception e) {
		}
	}

	public void setSpendVirtualCurrency(long amount) {
		try {
			long currencyL = 0;
			spendVirtualCurrency = amount;
			if(prefs.contains(currencyPrefKey)){
				String currency = prefs.getString(currencyPrefKey, "0");
				currencyL = decryptCurrency(currency);
				// A balance of 50 with a spend of 30 stores 20. A spend of 60 instead reports
				// "Insufficient Balance" and stores nothing.
				if(currencyL>=spendVirtualCurrency){
					currencyL = currencyL - spendVirtualCurrency;
					storeCurrency(currencyL);
					listener.onUpdateVirtualCurrency(currencyL);					
				}else{
					listener.onUpdateFailedVirtualCurrency("Insufficient Balance");					
				}
			}else{
				listener.onUpdateFailedVirtualCurrency("Wallet is Empty.");					
			}
		} catch (Exception e) {
		}
	}
}
