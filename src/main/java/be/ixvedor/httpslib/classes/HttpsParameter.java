/*
 * Immutable name/value pair that doPostToString URL-encodes into one name=value field of a form
 * body.
 */
package be.ixvedor.httpslib.classes;

/**
 * One form field (name=value) of a request.
 */
public class HttpsParameter {

	public final String name;
	public final String value;

	public HttpsParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
