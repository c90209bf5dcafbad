package app.ads.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.co.melvono.ads.DataSenderListener;

/**
 * Sends one JSON POST per call; the response body reaches the listener only for 2xx codes.
 */
public class HttpPoster {

	//POST先パス
	public String path = "";

	/** レスポンス取得用のリスナ */
	public DataSenderListener listener = null;

	/**
	 * コンストラクタ
	 * @param path POST先パス
	 */
	public HttpPoster(String path) {
		this.path = path;
	}

	/**
	 * POST先URLの構築
	 * @return string
     */
	public final String buildUrl() {
		return System.getProperty("ads.host.url", AdsConstants.ADS_SDK_HOST_URL) + path;
	}

	/**
	 * POST処理
	 * @param message request json
	 * @param connectionTimeout connection timeout value
	 * @param readTimeout read timeout value
     */
	public void post(String message, int connectionTimeout, int readTimeout) throws AdsException {
		HttpURLConnection conn = null;
		PrintStream ps = null;
		BufferedReader reader = null;
		try {
			String url = buildUrl();
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection)requestUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("Accept", "application/json; charset=utf-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			// The body is written as UTF-8 and the stream closed before getResponseCode, which
			// sends the request and reads the status.
			ps = new PrintStream(conn.getOutputStream(), false, "UTF-8");
			ps.print(message);
			ps.close();

			int responseCode = conn.getResponseCode();

			// エラー応答では入力ストリームが取得できないため、先にステータスで判定する
			if (responseCode < HttpURLConnection.HTTP_OK || HttpURLConnection.HTTP_MULT_CHOICE <= responseCode) {
				// 500 to 599 are retriable; any other non-2xx code, including 3xx and 4xx, is
				// unretriable.
				if (HttpURLConnection.HTTP_INTERNAL_ERROR <= responseCode && responseCode < 600) {
					throw new AdsException(LocationErrorCode.NETWORK_RETRIABLE_ERROR);
				}
				throw new AdsException(LocationErrorCode.NETWORK_UNRETRIABLE);
			}

			// Lines are rejoined with "\n", so a non-empty body always ends with a newline and CR
			// LF endings arrive as LF.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			StringBuilder buf = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				buf.append(line);
				buf.append("\n");
			}

			if (listener != null) {
				listener.onResponse(buf.toString());
			}
		} catch (SocketTimeoutException exp) {
			// This catch must precede the IOException one, since SocketTimeoutException is a
			// subclass of it.
			throw new AdsException(LocationErrorCode.NETWORK_TIMEOUT, exp);
		} catch (IOException exp) {
			throw new AdsException(LocationErrorCode.NETWORK_RETRIABLE_ERROR, exp);
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}

	}

}
