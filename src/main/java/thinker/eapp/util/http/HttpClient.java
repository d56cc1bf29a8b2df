/*
 * Builds a UTF-8 form body from the map, opens a fresh HttpURLConnection for each call, sends the
 * headers and body, and reads a 200 answer fully into a string. I/O failures come back as
 * HttpClientException, and once the connection is open the finally block disconnects it.
 */
package thinker.eapp.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form fields to the API server and returns the body of its answer.
 */
public class HttpClient {
	/**
	 * setHttpHeaders replaces this whole map rather than merging. The passed map itself is kept,
	 * so later changes to it affect later requests.
	 */
	private HashMap<String, String> httpHeaders = new HashMap<String, String>();

	public void setHttpHeaders(HashMap<String, String> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	/**
	 * Posts postData form-encoded as UTF-8 (a null value is sent empty) with the headers set.
	 * A failed connection or an answer other than 200 throws HttpClientException.
	 */
	public String getString(String url, HashMap<String, Object> postData) throws HttpClientException {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> field : postData.entrySet()) {
				// An '&' goes before every field except the first; for example, a=1 and b="x y"
				// become a=1&b=x+y, in the map's iteration order.
				if (form.length() > 0) {
					form.append('&');
				}
				Object value = field.getValue();
				form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
				// A header with a null value is skipped instead of being sent.
				if (header.getValue() != null) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode completes the request and waits for the status line.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpClientException("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				data.write(buffer, 0, read);
			}
			in.close();
			// The response body is decoded as UTF-8 whatever charset the server declares.
			return data.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpClientException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
