/*
 * Stand-in for Google Play services' Api (stubs/): a token naming an API for GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
