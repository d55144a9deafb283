/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (never thrown here:
 * services always report available).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
