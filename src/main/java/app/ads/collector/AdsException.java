package app.ads.collector;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Carries only network error codes; any other code, or null, throws IllegalArgumentException from
 * the constructor.
 */
public class AdsException extends Exception {

	public final LocationErrorCode errorCode;

	public static final Set<LocationErrorCode> networkErrors = Collections
			.unmodifiableSet(EnumSet.of(LocationErrorCode.NETWORK_TIMEOUT,
					LocationErrorCode.NETWORK_PROBLEM_ERROR,
					LocationErrorCode.NETWORK_RETRIABLE_ERROR,
					LocationErrorCode.NETWORK_UNRETRIABLE));

	public AdsException(LocationErrorCode errorCode, Throwable throwable) {
		super(throwable);
		// Checked before assignment, so an invalid code never produces an instance.
		this.checkErrorCode(errorCode);
		this.errorCode = errorCode;
	}

	public AdsException(LocationErrorCode errorCode) {
		this.checkErrorCode(errorCode);
		this.errorCode = errorCode;
	}

	public final void checkErrorCode(LocationErrorCode errorCode) {
		if (!AdsException.networkErrors.contains(errorCode)) {
			throw new IllegalArgumentException("Invalid error code: "
					+ errorCode);
		}
	}
}
