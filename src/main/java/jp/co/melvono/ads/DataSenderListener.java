package jp.co.melvono.ads;

/**
 * Receives the result of one request to the ads server.
 */
public interface DataSenderListener {

    /**
     * Called with the response body of a 2xx answer.
     */
    void onResponse(String response);

    /**
     * Called with an error code when the request could not be sent; 3 means no location fix.
     */
    void onFailed(int code);
}
