package app.dalvofen;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * Builds a PrinterSource from the raw headers and body stream of one response.
 */
public interface ResponseParser {
	
	/**
	 * Parses the response headers and body from a device into a PrinterSource.
	 */
	public PrinterSource parse(Header[] headers, InputStream stream);

}
