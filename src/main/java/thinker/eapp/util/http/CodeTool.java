package thinker.eapp.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text encoding for what is posted to the server or stored.
 */
public class CodeTool {

	/**
	 * URL-encodes the text as UTF-8.
	 */
	public static String urlEncoder(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
