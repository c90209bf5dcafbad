/*
 * Signals a failed location fetch, tagged with one of the three location codes in
 * VALID_ERROR_CODES; either constructor rejects any other code.
 */
package app.ads.collector;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The exception which indicate location fetch errors.
 */
public class LocationException extends Exception {
    public final static Set<LocationErrorCode> VALID_ERROR_CODES = Collections.unmodifiableSet(
            EnumSet.of(LocationErrorCode.LOCATION_DISABLED, LocationErrorCode.LOCATION_TIMEOUT,
                    LocationErrorCode.LOCATION_FAILED));

    public LocationErrorCode errorCode;

    public LocationException(LocationErrorCode errorCode, String detailMessage) {
        super(detailMessage); validateErrorCode(errorCode); this.errorCode = errorCode; }

    public LocationException(LocationErrorCode errorCode, Throwable throwable) {
        super(throwable); validateErrorCode(errorCode); this.errorCode = errorCode; }

    /**
     * A null code fails too, because EnumSet.contains(null) is false. For example, NETWORK_TIMEOUT
     * throws IllegalArgumentException after the super constructor has already run.
     */
    public final void validateErrorCode(LocationErrorCode errorCode) { if
            (!VALID_ERROR_CODES.contains(errorCode)) throw new IllegalArgumentException(
                "Invalid error code: " + errorCode); }
}
