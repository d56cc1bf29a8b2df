/*
 * Checked exception that carries only a message string, with no cause.
 */
package thinker.eapp.util.http;

public class HttpClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpClientException(String message) {
		super(message);
	}

}
