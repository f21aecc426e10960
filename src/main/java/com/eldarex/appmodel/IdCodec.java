/*
 * Derives a decimal code string from a numeric device id and a multiplier.
 */
package com.eldarex.appmodel;

public class IdCodec {

	public IdCodec() {
	}

	public String computeCode(String deviceId, int flag) {
		return String.valueOf(Integer.valueOf(deviceId) * Integer.valueOf("116")
					* flag + 12345000 + 108642000 + 19285); 
	}
}
