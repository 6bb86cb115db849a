package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;

/**
 * HTTP 401 from the API: the token is no longer accepted and must be renewed.
 */
public class TokenExpiredException extends HttpResponseException {

	/**
	 * The superclass takes the status code, message and headers from the response.
	 */
	public TokenExpiredException(HttpResponse response) {
		super(response);
	}
}
