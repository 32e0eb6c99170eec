/*
 * Sends HTTP GET and form-encoded POST requests and returns the response body as one string, and
 * builds the request signature and the device header map. Both request methods first build a TLS
 * context whose trust manager checks the server chain against the platform trust store. They also
 * install a hostname verifier that defers to the platform one. These are set as process-wide
 * HttpsURLConnection defaults on every call, so they also apply to HTTPS connections opened
 * elsewhere afterwards. Query strings and POST bodies come from MapChangeUrlEncode, and sendPost
 * copies whatever header map it is given onto the connection.
 */
package com.melredor.sdk.utils;

import com.solnomex.account.MLFunc;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MLHttpUtils {

	// Platform hostname verifier, captured before the defaults are replaced
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Joins entries as key=value in the map's own iteration order, so a HashMap gives no fixed
	 * order. Keys are appended raw and only values are URL-encoded as UTF-8, so {a:"x y"} gives
	 * "a=x+y". A null value yields "key=", and an empty map gives "". Keys and non-null values
	 * must be Strings or the casts throw ClassCastException.
	 */
	private static String MapChangeUrlEncode(Map map) {
		if (map == null) {
			return "";
		}

		try {

			StringBuffer params = new StringBuffer();
			Iterator keys = map.keySet().iterator();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				// The separator goes before every entry but the first, so the result never ends
				// with "&".
				if (params.length() != 0) {
					params.append("&");
				}
				if (map.get(key) == null) {
					params.append(key).append("=");
				} else {
					params.append(key).append("=")
							.append(URLEncoder.encode((String) map.get(key), "utf-8"));
				}
			}

			return params.toString();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Builds "k1=v1&k2=v2&...&" sorted by key through the TreeMap, appends key with no separator,
	 * then passes the whole string to MLFunc.getSolnomexSign. Entries with a null or empty value
	 * are dropped. Only header keys are lowercased and their values trimmed; param keys and
	 * values go in unchanged.
	 */
	public static String Sign(Map params, Map headers, String key) {
		// TreeMap orders keys by case-sensitive String order, which fixes the signed string
		// regardless of the input maps' order.
		TreeMap signed = new TreeMap();
		// A null params or headers map throws NullPointerException here or when the headers are
		// read.
		Iterator entries = params.entrySet().iterator();

		while(entries.hasNext()) {
			Map.Entry entry = (Map.Entry)entries.next();
			// Values are cast to String, so a non-String value throws ClassCastException.
			if (entry.getValue() != null && ((String)entry.getValue()).length() > 0) {
				signed.put((String)entry.getKey(), (String)entry.getValue());
			}
		}

		// The headers are read after the params, so a header whose lowercased name matches a
		// param key overwrites that param's value.
		entries = headers.entrySet().iterator();

		while(entries.hasNext()) {
			Map.Entry entry = (Map.Entry)entries.next();
			if (entry.getValue() != null && ((String)entry.getValue()).length() > 0) {
				// For example "X-App-Time" is stored as "x-app-time", so header keys sort among
				// the param keys by their lowercase form.
				signed.put(((String)entry.getKey()).toLowerCase(), ((String)entry.getValue()).trim());
			}
		}

		StringBuilder builder = new StringBuilder();
		Iterator iterator = signed.entrySet().iterator();

		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			if (entry.getValue() != null && ((String)entry.getValue()).length()>0) {
				// Worked example: params {b:"2", a:"1"}, no headers and key "K" give "a=1&b=2&K"
				// before it is passed to the signing call.
				builder.append((String) entry.getKey()).append("=").append((String) entry.getValue()).append("&");
			}
		}

		// The key follows the last "&" directly; with no usable entries the signed string is just
		// the key.
		builder.append(key);
		return MLFunc.getSolnomexSign(builder.toString());
	}

	/**
	 * Builds a new HashMap on each call from the MLSDK singleton, MLSDKTools and android.os.Build,
	 * so a value is null wherever one of those calls returns null.
	 */
	public static Map getHeaderParams() {
		HashMap headers = new HashMap();
		String channel = Integer.toString(MLSDK.getInstance().getCurrChannel());
		// Takes the last two digits of the channel number: channel 1033 gives "33" and 1002 gives
		// "02". A channel below 10 is taken whole.
		String channelSuffix = channel.substring(Math.max(0, channel.length() - 2), channel.length());
		// The two tests are joined by OR, so a suffix of 33 adds this pair even when
		// isOverseasChannel() is false.
		if (Integer.valueOf(channelSuffix).intValue() == 33 || MLSDK.getInstance().isOverseasChannel()) {

			headers.put("X-App-AdvId", MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext()));
			headers.put("X-App-Solnomex", "haiwai");
		} else if (Integer.valueOf(channelSuffix).intValue() == 2) {
			// The key casing here is "SolnoMex", unlike "Solnomex" in the branch above, so the two
			// branches send different header names.
			headers.put("X-App-SolnoMex", "solnomex");
		}
		headers.put("X-App-AndroidId", MLSDKTools.getAndroidID(MLSDK.getInstance().getContext()));
		headers.put("X-App-MAC", MLSDKTools.getMac());
		// The same getImei value is also sent under X-App-IMEI below.
		headers.put("X-App-DeviceId", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		headers.put("X-App-DeviceModel", android.os.Build.MODEL);
		headers.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
		headers.put("X-App-OS", "Android");
		headers.put("X-App-OSVersion", android.os.Build.VERSION.RELEASE);
		headers.put("X-App-NetType", MLSDKTools.GetNetworkType(MLSDK.getInstance().getContext()));
		// The timestamp is the device clock in milliseconds plus getCurTime(), written as a
		// decimal string.
		headers.put("X-App-Time", String.valueOf(System.currentTimeMillis()+MLSDK.getInstance().getCurTime()));
		String info = MLSDK.getInstance().getExtInfo();
		// When the ext info is null or empty the X-App-ExtInfo header is left out entirely, not
		// sent blank.
		if (info != null && info.length() > 0) {
			headers.put("X-App-ExtInfo", info);
		}

		headers.put("X-App-Vists", String.valueOf(MLSDK.getInstance().getVists()));
		headers.put("X-App-IMEI",MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		return headers;
	}
	
	/**
	 * Returns "" for a null or empty url and null when the request fails. When url already
	 * contains "?", param is appended after an "&".
	 */
	public static String httpGet(String url, Map params) {
		if (url != null && url.length() != 0) {
			String query = "";
			// With null params the query stays "".
			if (params != null) {
				query = MapChangeUrlEncode(params);
			}

			String link;
			// Example: "h/p?x=1" with {a:"b"} gives "h/p?x=1&a=b". Without a "?" one is always
			// added, so "h/p" with no params becomes "h/p?".
			if (url.indexOf("?") != -1) {
				link = url + (query.length() == 0 ? "" : "&") + query;
			} else {
				link = url + "?" + query;
			}

			String result = null;

			// A TLS setup failure is only logged, and the request still goes out with whatever
			// defaults were already installed.
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null,
						new TrustManager[] { new MyX509TrustManager() },
						new SecureRandom());
				HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String s, SSLSession sslsession) {
						return DEFAULT_HOSTNAME_VERIFIER.verify(s, sslsession);
					}
				});
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
						.getSocketFactory());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			HttpURLConnection connection = null;
			InputStreamReader streamReader = null;

			try {
				// The cast holds for http and https URLs. Any failure from here on is caught below
				// and leaves result null.
				connection = (HttpURLConnection) (new URL(link))
						.openConnection();
				// Only the connect timeout is set (12 seconds), so reading uses the connection's
				// default read timeout.
				connection.setConnectTimeout(12000);
				streamReader = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuffer buffer = new StringBuffer();

				// readLine drops line terminators, so a multi-line body comes back joined with no
				// newlines.
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						result = buffer.toString();
						break;
					}

					buffer.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}

				if (streamReader != null) {
					try {
						streamReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			return result;
		} else {
			return "";
		}
	}

	/**
	 * On any exception the result becomes "sdkerror1:" plus the message, so callers get that text
	 * rather than null. headers must not be null, or the NullPointerException is caught and reported
	 * the same way.
	 */
	public static String sendPost(String url, Map param, Map headers) {
		String paramStr = "";
		if (param != null) {
			paramStr = MapChangeUrlEncode(param);
		}

		// For example an English US locale gives "en-US"; a locale with no country gives "en-".
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage() + "-" + locale.getCountry();
		HttpURLConnection connection = null;
		InputStreamReader streamReader = null;

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null,
					new TrustManager[] { new MyX509TrustManager() },
					new SecureRandom());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String s, SSLSession sslsession) {
					return DEFAULT_HOSTNAME_VERIFIER.verify(s, sslsession);
				}
			});
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		String result = null;

		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			// Caller headers are set first, so the fixed Content-Type and Accept-Language below
			// replace any caller value for those names.
			Iterator names = headers.keySet().iterator();

			while (names.hasNext()) {
				String name = (String) names.next();
				connection.setRequestProperty(name, (String) headers.get(name));
			}

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(12000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setRequestProperty("Accept-Language", language);
			// writeBytes writes only the low byte of each char, which matches the ASCII output of
			// the URL encoding of values.
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes(paramStr);
			out.flush();
			out.close();
			streamReader = new InputStreamReader(connection.getInputStream());
			BufferedReader reader = new BufferedReader(streamReader);
			StringBuffer buffer = new StringBuffer();

			while (true) {
				String line = reader.readLine();
				if (line == null) {
					result = buffer.toString();
					break;
				}

				buffer.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null exception message gives "sdkerror1:null".
			result = "sdkerror1:" + e.getMessage();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

			if (streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failure while closing replaces even a body already read with this error
					// text.
					result = "sdkerror1:" + e.getMessage();
				}
			}

		}

		return result;
	}

	/**
	 * Accepts a server chain only when the first certificate is inside its validity period and
	 * every X509 trust manager from the default factory accepts the chain.
	 */
	public static class MyX509TrustManager implements X509TrustManager {
		public MyX509TrustManager() {
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// A null or empty chain throws IllegalArgumentException rather than
			// CertificateException, since these checks sit outside the try.
			if (chain == null) {
				throw new IllegalArgumentException(
						"checkServerTrusted: X509Certificate array is null");
			} else if (chain.length <= 0) {
				throw new IllegalArgumentException(
						"checkServerTrusted: X509Certificate is empty");
			} else {
				try {
					chain[0].checkValidity();
					// Verify the chain against the system trust store
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// Passing a null KeyStore makes the factory load the platform's default trust
					// store.
					factory.init((KeyStore) null);
					for (TrustManager manager : factory.getTrustManagers()) {
						if (manager instanceof X509TrustManager) {
							((X509TrustManager) manager).checkServerTrusted(chain, authType);
						}
					}
				} catch (Exception e) {
					// Any failure, whether an expired certificate or an untrusted chain, becomes
					// this one CertificateException and the cause is not attached.
					throw new CertificateException(
							"Certificate not valid or trusted.");
				}
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
}
