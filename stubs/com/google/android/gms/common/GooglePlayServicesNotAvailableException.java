// Stand-in for Google Play services: thrown when Play services are missing.
package com.google.android.gms.common;

/**
 * Has no errorCode, unlike Play services' class, which carries one.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
