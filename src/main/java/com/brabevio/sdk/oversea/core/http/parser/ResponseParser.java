package com.brabevio.sdk.oversea.core.http.parser;

import java.io.IOException;

import okhttp3.Response;

public abstract class ResponseParser<T> {

	/**
	 * Status code of the last handled response.
	 */
	protected int code;

	public int getCode() {
		return code;
	}

	/**
	 * Stores the status code of the response, then parses it.
	 */
	public T handleResponse(Response response) throws IOException {

		// The code is stored before parsing, so getCode() reports this response even when
		// parseResponse throws.
		code = response.code();
		return parseResponse(response);

	}

	protected abstract T parseResponse(Response resp) throws IOException;
}
