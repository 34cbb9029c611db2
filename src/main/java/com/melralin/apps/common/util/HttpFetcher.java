package com.melralin.apps.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fetches a URL by HTTP GET and answers its body, or one of two sentences on failure.
 */
public class HttpFetcher
{
	/**
	 * These sentences are returned in place of a body, so callers can tell failure only by
	 * comparing against this exact text.
	 */
	private static final String NO_CONNECTION = "No data connection. Turn off Airplane mode or enable Wifi.";
	private static final String UNAVAILABLE = "Unable to retrieve information. Please try again later.";
	/**
	 * Fifteen seconds to connect and, separately, fifteen seconds for each read wait.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Answers the body of a 200 reply; "No data connection..." when the host can't be reached by
	 * name or route, "Unable to retrieve information..." on any other failure.
	 */
	public String fetch(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// This call sends the request. Any status but 200 gives the UNAVAILABLE sentence.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				AppLog.error("HttpFetcher", url + " answered " + conn.getResponseCode());
				return UNAVAILABLE;
			}
			// The body is decoded as UTF-8, regardless of the charset the reply declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1)
				body.append(buffer, 0, n);
			reader.close();
			return body.toString();
		}
		catch (UnknownHostException e)
		{
			// A failed name lookup usually means no data connection, so it is reported as being
			// offline.
			AppLog.error("HttpFetcher", "no data connection: " + e.getMessage());
			return NO_CONNECTION;
		}
		catch (NoRouteToHostException e)
		{
			AppLog.error("HttpFetcher", "no data connection: " + e.getMessage());
			return NO_CONNECTION;
		}
		catch (Exception e)
		{
			// Everything else, timeouts and malformed URLs included, is reported as the server
			// being unavailable.
			AppLog.error("HttpFetcher", "fetch failed: " + e.getMessage());
			return UNAVAILABLE;
		}
		finally
		{
			// conn is still null when the URL could not be parsed or opened.
			if (conn != null)
				conn.disconnect();
		}
	}
}
