/*
 * GET and multipart POST each open a connection and pass it to one shared reader. The reader
 * checks the status, gathers the body as UTF-8 text and parses it as a JSON object, and the
 * connection is disconnected whatever happens.
 */
package zw.co.c2.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches and posts JSON over HTTP. Both calls return null on any failure (no connection, a status
 * other than 2xx, a body that is not JSON), which callers read as "could not load".
 */
public class JSONUtils {

	public static JSONObject GetJSON(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posts the entity with its own Content-Type header, which carries the multipart boundary.
	 */
	public static JSONObject PostJSON(String url, MultipartEntity entity) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// setDoOutput must be set before getOutputStream, which connects and lets the entity
			// stream its parts straight into the request body.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			// Closing the stream ends the body; read then asks for the response code, which waits
			// for the server's reply.
			out.close();
			return read(connection);
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
		try {
			// Integer division groups codes by hundreds: 200 and 204 give 2 and go on, 304 gives 3
			// and 404 gives 4, and both of those return null.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so a newline is put back; JSON treats it as
				// whitespace.
				body.append(line).append('\n');
			}
			// An empty body or a top-level array throws JSONException, which both public callers
			// turn into null.
			return new JSONObject(body.toString());
		} finally {
			connection.disconnect();
		}
	}
}
