/*
 * Sends GET or form-encoded POST requests, with a new DefaultHttpClient for every call. The String
 * methods use BasicResponseHandler, which returns the body and throws HttpResponseException, an
 * IOException, for statuses of 300 and above. Such answers therefore also come back as null.
 */
package com.velvobex.http.response;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The web service calls every screen makes. Each returns null when the call fails.
 */
public class CustomHttpResponse {

	public static String getResponseGetMethod(String url) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			return httpClient.execute(new HttpGet(url), responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getResponsePostMethod(String url,
			ArrayList<NameValuePair> params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// Parameters are URL-encoded as UTF-8 into an application/x-www-form-urlencoded body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			return httpClient.execute(httpPost, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static HttpResponse getHttpResponsePostMethod(String url) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Returns the raw response whatever its status; the caller reads its entity, for
			// example through CustomDocumentBuilder.getDocument.
			return httpClient.execute(new HttpPost(url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
