/*
 * Checked exception with the four usual constructor forms: none, message, cause, and message plus
 * cause, each passed straight to Exception.
 */
package org.elnetra.utils.net;

public class GetHttpClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public GetHttpClientException() {
		super();
	}

	public GetHttpClientException(String pMessage) {
		super(pMessage);
	}

	public GetHttpClientException(Exception e) {
		super(e);
	}

	public GetHttpClientException(String pMessage, Exception e) {
		super(pMessage, e);
	}

}
