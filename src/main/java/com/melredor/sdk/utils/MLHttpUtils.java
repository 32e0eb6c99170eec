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
	 * Encodes only values, with UTF-8; keys are appended as they stand, and a null value yields
	 * "key=" with nothing after it. Pairs come out in the map's own iteration order. A null map
	 * gives "".
	 */
	private static String MapChangeUrlEncode(Map map) {
		if (map == null) {
			return "";
		}

		try {

			StringBuffer params = new StringBuffer();
			Iterator s = map.keySet().iterator();

			while (s.hasNext()) {
				String key = (String) s.next();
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

			String encoded = params.toString();
			return encoded;
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Builds "k1=v1&k2=v2&...&" sorted by key through the TreeMap, appends key with no separator,
	 * then passes the whole string to MLFunc.getSolnomexSign. Entries with a null or empty value
	 * are dropped. Only Param keys are lowercased and its values trimmed; header keys and values
	 * go in unchanged.
	 */
	public static String Sign(Map headParam, Map Param, String key) {
		TreeMap param = new TreeMap();
		Iterator pTemp = headParam.entrySet().iterator();

		while(pTemp.hasNext()) {
			Map.Entry str = (Map.Entry)pTemp.next();
			if (str.getValue() != null && ((String)str.getValue()).length() > 0) {
				param.put((String)str.getKey(), (String)str.getValue());
			}
		}

		// Param is read after headParam, so a Param entry whose lowercased key matches a header
		// key overwrites that header's value.
		pTemp = Param.entrySet().iterator();

		while(pTemp.hasNext()) {
			Map.Entry str1 = (Map.Entry)pTemp.next();
			if (str1.getValue() != null && ((String)str1.getValue()).length() > 0) {
				param.put(((String)str1.getKey()).toLowerCase(), ((String)str1.getValue()).trim());
			}
		}

		StringBuilder builder = new StringBuilder();
		Iterator iterator = param.entrySet().iterator();

		while(iterator.hasNext()) {
			Map.Entry s = (Map.Entry)iterator.next();
			if (s.getValue() != null && ((String)s.getValue()).length()>0) {
				builder.append((String) s.getKey()).append("=").append((String) s.getValue()).append("&");
			}
		}

		// The trailing "&" from the loop stays in the string, so with a=1 and key K the signed
		// text is "a=1&K".
		builder.append(key);
		String sign = builder.toString();
		sign = MLFunc.getSolnomexSign(sign);
		return sign;
	}

	public static Map getHeaderParams() {
		HashMap headers = new HashMap();
		String ch = Integer.toString(MLSDK.getInstance().getCurrChannel());
		// Takes the last two digits of the channel number: channel 1033 gives "33" and 1002 gives
		// "02". A channel below 10 is taken whole.
		String chs = ch.substring(Math.max(0, ch.length() - 2), ch.length());
		// Checks for 33 first, so a channel ending in 33 gets the overseas headers even when
		// isOverseasChannel is false.
		if (Integer.valueOf(chs).intValue() == 33 || MLSDK.getInstance().isOverseasChannel()) {

			headers.put("X-App-AdvId", MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext()));
			headers.put("X-App-Solnomex", "haiwai");
		} else if (Integer.valueOf(chs).intValue() == 2) {
			// The key casing here is "SolnoMex", unlike "Solnomex" in the branch above, so the two
			// branches send different header names.
			headers.put("X-App-SolnoMex", "solnomex");
		}
		headers.put("X-App-AndroidId", MLSDKTools.getAndroidID(MLSDK.getInstance().getContext()));
		headers.put("X-App-MAC", MLSDKTools.getMac());
		headers.put("X-App-DeviceId", MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		headers.put("X-App-DeviceModel", android.os.Build.MODEL);
		headers.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
		headers.put("X-App-OS", "Android");
		headers.put("X-App-OSVersion", android.os.Build.VERSION.RELEASE);
		headers.put("X-App-NetType", MLSDKTools.GetNetworkType(MLSDK.getInstance().getContext()));
		// Adds the SDK's getCurTime value to the local clock in milliseconds before sending it.
		headers.put("X-App-Time", new StringBuilder(String.valueOf(System.currentTimeMillis()+MLSDK.getInstance().getCurTime())).toString());
		String info = MLSDK.getInstance().getExtInfo();
		if (info != null && info.length() > 0) {
			headers.put("X-App-ExtInfo", info);
		}

		headers.put("X-App-Vists", new StringBuilder(String.valueOf(MLSDK.getInstance().getVists())).toString());
		headers.put("X-App-IMEI",MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		return headers;
	}
	
	/**
	 * Returns "" for a null or empty url and null when the request fails. When url already
	 * contains "?", param is appended after an "&".
	 */
	public static String httpGet(String url, Map pa) {
		if (url != null && url.length() != 0) {
			String param = "";
			if (pa != null) {
				param = MapChangeUrlEncode(pa);
			}

			String link;
			if (url.indexOf("?") != -1) {
				link = new StringBuilder(String.valueOf(url)).append(param.length() == 0 ? "" : "&").append(param)
						.toString();
			} else {
				link = new StringBuilder(String.valueOf(url)).append("?").append(param)
						.toString();
			}

			String result = null;

			try {
				// This sets process-wide HttpsURLConnection defaults, so every later HTTPS
				// connection in the app uses this socket factory and verifier, not only this
				// request. The defaults must be in place before openConnection below.
				SSLContext connection = SSLContext.getInstance("TLS");
				connection.init(null,
						new TrustManager[] { new MyX509TrustManager() },
						new SecureRandom());
				HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String s, SSLSession sslsession) {
						// Delegates to the platform verifier captured at class load. The defaults
						// are replaced on every call, and the captured one stays the platform
						// verifier, so this never wraps itself.
						return DEFAULT_HOSTNAME_VERIFIER.verify(s, sslsession);
					}
				});
				HttpsURLConnection.setDefaultSSLSocketFactory(connection
						.getSocketFactory());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			HttpURLConnection connection1 = null;
			InputStreamReader isr1 = null;

			try {
				connection1 = (HttpURLConnection) (new URL(link))
						.openConnection();
				// Only the connect timeout is set, so reading the response can block with no
				// limit.
				connection1.setConnectTimeout(12000);
				isr1 = new InputStreamReader(connection1.getInputStream());
				BufferedReader ex = new BufferedReader(isr1);
				StringBuffer buffer = new StringBuffer();

				while (true) {
					String line = ex.readLine();
					if (line == null) {
						// Lines are joined without their line breaks.
						result = buffer.toString();
						break;
					}

					buffer.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection1 != null) {
					connection1.disconnect();
				}

				if (isr1 != null) {
					try {
						isr1.close();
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
	 * rather than null. hd must not be null, or the NullPointerException is caught and reported
	 * the same way.
	 */
	public static String sendPost(String url, Map param, Map hd) {
		String paramStr = "";
		if (param != null) {
			paramStr = MapChangeUrlEncode(param);
		}

		Locale df = Locale.getDefault();
		// Builds a value such as "en-US" from the default locale. When the country is empty it
		// becomes "en-".
		String connection = new StringBuilder(String.valueOf(df.getLanguage())).append("-").append(df.getCountry()).toString();
		HttpURLConnection isr = null;
		InputStreamReader streamReader = null;

		try {
			SSLContext out = SSLContext.getInstance("TLS");
			out.init(null,
					new TrustManager[] { new MyX509TrustManager() },
					new SecureRandom());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String s, SSLSession sslsession) {
					return DEFAULT_HOSTNAME_VERIFIER.verify(s, sslsession);
				}
			});
			HttpsURLConnection.setDefaultSSLSocketFactory(out.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		String result = null;

		try {
			isr = (HttpURLConnection) (new URL(url)).openConnection();
			Iterator e = hd.keySet().iterator();

			while (e.hasNext()) {
				String reader = (String) e.next();
				// Caller headers are set first, so the Content-Type and Accept-Language set below
				// replace any caller values for those names.
				isr.setRequestProperty(reader, (String) hd.get(reader));
			}

			isr.setDoInput(true);
			isr.setDoOutput(true);
			isr.setUseCaches(false);
			isr.setConnectTimeout(12000);
			isr.setRequestMethod("POST");
			isr.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			isr.setRequestProperty("Accept-Language", connection);
			DataOutputStream out1 = new DataOutputStream(isr.getOutputStream());
			// writeBytes keeps only the low byte of each char. That is enough here because
			// URL-encoding leaves the body ASCII, as long as the map keys are ASCII too.
			out1.writeBytes(paramStr);
			out1.flush();
			out1.close();
			streamReader = new InputStreamReader(isr.getInputStream());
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
			result = "sdkerror1:" + e.getMessage();
		} finally {
			if (isr != null) {
				isr.disconnect();
			}

			if (streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failure while closing replaces a response that was already read.
					result = "sdkerror1:" + e.getMessage();
				}
			}

		}

		return result;
	}

	/**
	 * Checks that the leaf certificate is within its dates, then requires every platform X509
	 * trust manager to accept the chain. Any failure is reported as a single CertificateException.
	 */
	public static class MyX509TrustManager implements X509TrustManager {
		public MyX509TrustManager() {
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// A null or empty chain throws IllegalArgumentException here, before the try block, so
			// it is not turned into a CertificateException.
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
					factory.init((KeyStore) null);
					for (TrustManager manager : factory.getTrustManagers()) {
						if (manager instanceof X509TrustManager) {
							((X509TrustManager) manager).checkServerTrusted(chain, authType);
						}
					}
				} catch (Exception e) {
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
