package com.belmebex.tradeanywhere.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.ConnectionPool;

/** A service run for the tests as Services runs it, on a parsed GET request. */
class ServiceCall {

	/** Runs a service on a request with the given name=value pairs and returns the reply body, uncompressed. */
	static String call(BaseServices service, ConnectionPool pool, Hashtable globals, String... pairs) throws Exception {
		String reply = reply(service, pool, globals, pairs);
		if (!reply.startsWith("HTTP/"))
			return reply;
		String body = reply.substring(reply.indexOf("\r\n\r\n") + 4);
		if (reply.indexOf("Custom-Compression:") < 0)
			return body;
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body)));
		return new String(in.readAllBytes());
	}

	/** Runs a service on a request with the given name=value pairs and returns the whole reply as written. */
	static String reply(BaseServices service, ConnectionPool pool, Hashtable globals, String... pairs) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			query.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1], "UTF-8").replace("+", "%20"));
		ParseHTTPRequest request = new ParseHTTPRequest(Arrays.asList("GET /Services/x?" + query + " HTTP/1.0", ""));
		request.parse();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.setParameters(request.getParameter("userID"), request, out, null, pool, null, globals, new IniReader(), null, null);
		service.execute();
		return out.toString();
	}
}
