/*
 * Sends blocking GET requests and form-encoded POST requests over HttpURLConnection and returns
 * the response body as a UTF-8 string. Both entry points open their connection through open, which
 * sets the connect and read timeouts. They then pass it to readBody, which rejects any status
 * outside 2xx. Every connection is disconnected in a finally block, and any IOException is printed
 * and turned into null, so callers only ever get text or null.
 */
package be.ixvedor.httpslib;

import be.ixvedor.httpslib.classes.HttpsParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Plain HTTP(S) requests returning the response body as text, or null on any failure or non-2xx status.
 */
public class HttpsWorker {

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s between reads. Going past either
	 * raises an IOException, which the callers turn into null.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static String doGetToString(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			return readBody(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Sends the parameters form-encoded (application/x-www-form-urlencoded, UTF-8).
	 */
	public static String doPostToString(String url, ArrayList<HttpsParameter> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (HttpsParameter p : params) {
				// The '&' goes only between pairs, so [a=1, b=2] becomes a=1&b=2 with no separator
				// at either end; an empty list sends an empty body.
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(p.name, "UTF-8")).append('=').append(URLEncoder.encode(p.value, "UTF-8"));
			}
			// The body is built before the connection opens, so an encoding exception leaves
			// connection null and there is nothing to disconnect.
			connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Writing the body sends the request; the status is read only afterwards, in readBody.
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readBody(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		// Integer division keeps only the hundreds digit, so 200 to 299 pass, while 302 or 404
		// return null without reading a body.
		if (connection.getResponseCode() / 100 != 2) return null;
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Reads in 8 KB chunks until end of stream and copies only the n bytes that each read
		// returned.
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
