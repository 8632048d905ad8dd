package com.belmebex.tradeanywhere.httptradingserver;

import jcifs.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Parses the request lines read from a client socket ("GET /Group/Service?k=v&... HTTP/1.0", the
 * headers and an optional form-encoded body) and builds the HTTP/1.0 responses the server writes.
 * The first two path segments are the parameters "ServiceGroup" and "Service". Parameter names are
 * matched without regard to case. Values are form-decoded ('+' is a space, %XX a byte), as the
 * clients' URLEncoder writes them.
 */
public class ParseHTTPRequest {

	private List lines = null;
	private TreeMap<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private String errorMessage = null;
	private int errorNum = 0;

	public ParseHTTPRequest(List lines) {
		this.lines = lines;
	}

	public boolean parse() {
		if (lines == null || lines.size() == 0) {
			return error("Bad Request", 400);
		}
		StringTokenizer st = new StringTokenizer(lines.get(0).toString(), " ");
		// The HTTP version token is optional, but a line with only a method gets 400.
		if (st.countTokens() < 2)
			return error("Bad Request", 400);
		String method = st.nextToken();
		String uri = st.nextToken();
		if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("POST"))
			return error("Not Implemented", 501);

		int i = 1;
		for (; i < lines.size(); i++) {
			String line = lines.get(i).toString();
			if (line.trim().length() == 0)
				break;
			int index = line.indexOf(':');
			// Lines with no name before ':' are skipped, and a repeated header keeps the last
			// value.
			if (index > 0)
				headers.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
		// a form-encoded body follows the blank line of a POST
		for (i++; i < lines.size(); i++)
			addParameters(lines.get(i).toString().trim());

		// a request through a proxy carries the whole URL
		if (uri.regionMatches(true, 0, "http://", 0, 7)) {
			int index = uri.indexOf('/', 7);
			uri = index == -1 ? "/" : uri.substring(index);
		}
		// Body parameters were added first and a name keeps its first value, so a body value wins
		// over the same name in the query string.
		int index = uri.indexOf('?');
		if (index != -1) {
			addParameters(uri.substring(index + 1));
			uri = uri.substring(0, index);
		}
		// Empty segments are skipped and segments after the second are ignored. This put
		// overwrites any ServiceGroup or Service sent as a parameter.
		StringTokenizer path = new StringTokenizer(uri, "/");
		if (path.hasMoreTokens())
			parameters.put("ServiceGroup", decode(path.nextToken()));
		if (path.hasMoreTokens())
			parameters.put("Service", decode(path.nextToken()));
		return true;
	}

	private void addParameters(String query) {
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int index = pair.indexOf('=');
			String name = decode(index == -1 ? pair : pair.substring(0, index));
			if (name.length() > 0 && !parameters.containsKey(name))
				parameters.put(name, index == -1 ? "" : decode(pair.substring(index + 1)));
		}
	}

	private static String decode(String value) {
		value = value.replace('+', ' ');
		if (value.indexOf('%') == -1)
			return value;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A '%' not followed by two hex digits stays as it is, so "100%" decodes to "100%".
			if (c == '%' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
				out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes();
				out.write(b, 0, b.length);
			}
		}
		// Bytes are turned into text with the platform default charset.
		return new String(out.toByteArray());
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) != -1;
	}

	private boolean error(String message, int num) {
		errorMessage = message;
		errorNum = num;
		return false;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * The Host header ("ip:port"), used in the links of the status pages.
	 */
	public String getHost() {
		return headers.get("Host");
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorNum() {
		return errorNum;
	}

	private static String getHeader(int code, String message) {
		return "HTTP/1.0 " + code + " " + message + "\r\n"
				+ "Server: HTTPTradingServer\r\n"
				+ "Content-Type: text/html\r\n";
	}

	/**
	 * Status line and headers, then the body; more data may follow until the socket closes.
	 */
	public static String getOkResponse(String body) {
		return getHeader(200, "OK") + "\r\n" + body;
	}

	public static String getErrorResponse(String message, int code) {
		return getHeader(code, message) + "\r\n" + message;
	}

	/**
	 * Response for a connection that stays open: the length tells the client where the reply ends
	 * and the stream begins. The reply is sent trimmed.
	 */
	public static String getKeepAliveResponse(String body) {
		body = body.trim();
		// Content-Length counts bytes in the default charset, not characters.
		return getHeader(200, "OK") + "Connection: Keep-Alive\r\n"
				+ "Content-Length: " + body.getBytes().length + "\r\n\r\n" + body;
	}

	/**
	 * Body as Base64 of its GZIP form, with the uncompressed length in Custom-Compression.
	 */
	public static String getCompressedResponse(String body) {
		byte[] data = body.getBytes();
		String compressed;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			gzip.close();
			compressed = Base64.encode(out.toByteArray());
		} catch (Exception e) {
			// On a compression failure the body goes out uncompressed, without Custom-Compression.
			return getOkResponse(body);
		}
		return getHeader(200, "OK") + "Custom-Compression: " + data.length + "\r\n\r\n" + compressed;
	}
}
