/*
 * Sends form-encoded HTTP POST requests and keeps the last response body in a static field that
 * callers read through getResult() after sendPost returns true. sendPost turns the params map into
 * a URL-encoded query with buildQuery, installs a fresh TLS socket factory and a
 * PlatformHostnameVerifier as process-wide HttpsURLConnection defaults, and sets the caller's
 * headers before its own Content-Type and Accept-Language. It then reads the whole reply. All
 * state is static, so concurrent posts share and overwrite one result.
 */
package com.solnomex.utils;

import com.melredor.sdk.MLSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * http请求proxy
 */
@SuppressWarnings({ "rawtypes" })
public class HttpProxy {
	private static int timeout = 10000;
	private static String result;
	// Evaluated once when the class is initialised, so a later change to MLSDK's main URL is not
	// seen here.
	private static String baseUrl = MLSDK.getInstance().getMainURL()+"/v2/";
	private static String userPath = "User";
	/**
	 * build query string
	 * 
	 * @param params
	 * @return url-encoded query, or "" when params is null
	 */
	private static String buildQuery(Map params) {
		if (params == null) {
			return "";
		}
		try {
			StringBuffer query = new StringBuffer();
			Set set = params.keySet();
			// Pairs follow the map's iteration order; for example {a:"1 2", b:null} gives
			// "a=1+2&b=", since URLEncoder turns a space into "+".
			for (Iterator ite = set.iterator(); ite.hasNext();) {
				String key = (String) ite.next();
				if (query.length() != 0) {
					query.append("&");
				}
				// A null value yields "key=" with an empty value; a value that is not a String
				// throws ClassCastException, which the catch below does not handle.
				if (params.get(key) != null) {
					query.append(key).append("=").append(URLEncoder.encode((String) params.get(key), "utf-8"));
				} else {
					query.append(key).append("=");
				}
			}
			System.out.print(query.toString());
			return query.toString();
		} catch (UnsupportedEncodingException e) {
		}
		// Reached only when the UTF-8 encoding is reported as unsupported.
		return "";
	}
	
	/**
	 * login api url
	 */
	public static String getLoginUrl() {
		return baseUrl + userPath;
	}
	
	/**
	 * result string of the last successful sendPost
	 */
	public static String getResult() {
		return result;
	}
	
	/**
	 * Posts the form-encoded params with the given headers; the response body is kept for getResult().
	 */
	public static boolean sendPost(String path, Map params, Map headers) {
		String query = "";
		if (params != null) {
			query = buildQuery(params);
		}
		Locale locale = Locale.getDefault();
		// For example "en-US"; a locale with no country gives "en-".
		String acceptLanguage = locale.getLanguage() + "-" + locale.getCountry();
		HttpURLConnection httpconn = null;
		InputStreamReader inputStreamReader = null;
		try {
			// The defaults set here apply to every HttpsURLConnection opened afterwards in the
			// process. If setup fails, the error is only logged and the request goes ahead with
			// the previous defaults.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (KeyManagementException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			URL url = new URL(path);
			httpconn = (HttpURLConnection) url.openConnection();
			// A null headers map throws NullPointerException, which is caught below and makes
			// sendPost return false.
			Set set = headers.keySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				httpconn.setRequestProperty(key, (String) headers.get(key));
			}
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setConnectTimeout(12000);
			httpconn.setRequestMethod("POST");
			// Set after the caller's headers, so these two values replace any Content-Type or
			// Accept-Language the caller passed.
			httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			httpconn.setRequestProperty("Accept-Language", acceptLanguage);
			DataOutputStream dos = new DataOutputStream(httpconn.getOutputStream());
			dos.writeBytes(query);
			dos.flush();
			dos.close();
			// For 4xx and 5xx statuses getInputStream throws, so error replies return false and
			// leave the previous result unchanged.
			inputStreamReader = new InputStreamReader(httpconn.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuffer stringBuffer = new StringBuffer();
			// readLine drops line terminators, so a multi-line body is stored joined with no
			// separators.
			for (String line = null; (line = bufferedReader.readLine()) != null;) {
				stringBuffer.append(line);
			}
			result = stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block runs before both returns; an IOException on close turns a
			// completed read into false even though result has already been updated.
			if (httpconn != null) {
				httpconn.disconnect();
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
}
