// Stand-in for Google Play services: thrown when Play services need an update or repair.
package com.google.android.gms.common;

/**
 * Carries no connection status code or repair intent, unlike Play services' class.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
