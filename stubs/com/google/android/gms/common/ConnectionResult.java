/*
 * Stand-in for Google Play services: the result of a failed connection. The stand-in LocationClient
 * never fails to connect, so none is ever made here.
 */
package com.google.android.gms.common;

/**
 * Empty here, unlike Play services' ConnectionResult, which carries an error code and a
 * resolution.
 */
public class ConnectionResult {
}
