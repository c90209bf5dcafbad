/*
 * Names the possible outcomes of a location fetch, covering both location and network failures.
 */
package app.ads.collector;

public enum LocationErrorCode {
    SUCCESS,
    LOCATION_DISABLED,
    LOCATION_TIMEOUT,
    LOCATION_FAILED,
    NETWORK_TIMEOUT,
    NETWORK_PROBLEM_ERROR,
    NETWORK_RETRIABLE_ERROR,
    NETWORK_UNRETRIABLE
}
