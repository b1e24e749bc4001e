/*
 * Volley request that decodes the response body as JSON into an instance of a given class with
 * Gson. Volley's worker thread runs parseNetworkResponse, and the decoded object or a ParseError
 * then goes to the listener or error listener given at construction.
 */
package com.ixsarex.getmerated.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {

	private final Gson mGson;
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;

	public GsonRequest(int method, String url, Class<T> pClazz, Response.Listener<T> pListener, Response.ErrorListener pErrorListener) {
		super(method, url, pErrorListener);
		this.mClazz = pClazz;
		this.mListener = pListener;
		// A new Gson for each request; the other constructor lets callers pass a configured
		// instance instead.
		this.mGson = new Gson();
	}

	public GsonRequest(int method, String url, Class<T> pClazz, Response.Listener<T> pListener, Response.ErrorListener pErrorListener,
			Gson pGsonInstance) {
		super(method, url, pErrorListener);
		this.mClazz = pClazz;
		this.mListener = pListener;
		this.mGson = pGsonInstance;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		Response<T> gsonDataReponse = null;
		try {
			// The charset comes from the Content-Type header, with HttpHeaderParser's default when
			// none is named; both caught failures become a ParseError, which Volley passes to the
			// error listener.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			gsonDataReponse = Response.success(mGson.fromJson(jsonString, mClazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			gsonDataReponse = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			gsonDataReponse = Response.error(new ParseError(e));
		}

		return gsonDataReponse;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

}
