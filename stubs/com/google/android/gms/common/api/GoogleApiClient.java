/*
 * Stand-in for Google Play services' API client (not served by Maven Central): the type that
 * GameHelper hands out. No Play services can be reached here, so it never connects.
 */
package com.google.android.gms.common.api;

/**
 * Empty and concrete here, unlike Play services, where it is abstract.
 */
public class GoogleApiClient {
}
