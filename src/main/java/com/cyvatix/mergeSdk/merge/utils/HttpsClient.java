/*
 * Sends a JSON body as an HTTPS POST and returns the response text. post runs the request on a new
 * thread wrapped in a FutureTask, blocks the caller until it finishes, and turns failures into a
 * JSON error string. Sockets for the request are limited to TLS 1.2 through Tls12SocketFactory.
 * useDefaultSslSocketFactory separately resets the process-wide default socket factory.
 */
package com.cyvatix.mergeSdk.merge.utils;

import com.cyvatix.mergeSdk.merge.log.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpsClient {

    /**
     * Defers to whatever default verifier HttpsURLConnection holds when verify is called, not when
     * this field is created.
     */
    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslsession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
        }
    };

    /**
     * Returns the body lines joined without line breaks on HTTP 200, an empty string on any other
     * status, a JSON object with state.code -1 and an error message when the request throws, and
     * null if waiting on the task fails.
     */
    public static String post(final String url, final JSONObject json,final String authToken) {
        StringBuilder resultBuff = new StringBuilder();
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                URL requestUrl = null;
                HttpsURLConnection connection = null;
                BufferedReader result = null;


                try {
                    requestUrl = new URL(url);

                    // The protocol comparison ignores case; a URL whose connection is not an
                    // HttpsURLConnection fails the cast and takes the error path below.
                    if (requestUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                        HttpsURLConnection https = (HttpsURLConnection) requestUrl.openConnection();
                        https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                        connection = https;
                    } else {
                        connection = (HttpsURLConnection) requestUrl.openConnection();
                    }
                    // the request itself goes over a freshly opened connection
                    connection = (HttpsURLConnection) requestUrl.openConnection();

                    // Wraps the connection's current factory so every socket it opens allows only
                    // TLS 1.2.
                    connection.setSSLSocketFactory(new Tls12SocketFactory(connection.getSSLSocketFactory()));
                    connection.setRequestMethod("POST");
                    // Connecting and each read both give up after 15 seconds.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Charset", "utf-8");
                    connection.setRequestProperty("Accept-Language", "zh-CN");
                    connection.setRequestProperty("contentType", "utf-8");
                    connection.setRequestProperty("AUTH6KW", authToken);

                    // Opening the output stream sends the request headers, so every
                    // setRequestProperty call must come before this line.
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    LogUtil.e("request params:" + json.toString());
                    // The body is the JSON text encoded as UTF-8, matching the declared charset.
                    out.write(json.toString().getBytes("UTF-8"));
                    out.flush();
                    out.close();

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        // No charset is given, so the response is decoded with the platform
                        // default.
                        result = new BufferedReader(new InputStreamReader(is));
                        String readLine = null;
                        while ((readLine = result.readLine()) != null) {
                            resultBuff.append(readLine);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errMsg = "連接服務器失敗:" + e;

                    LogUtil.e("Exception:" + e);

                    JSONObject errResult = new JSONObject();
                    JSONObject errMessage = new JSONObject();
                    errMessage.put("code", -1);
                    errMessage.put("msg", errMsg);
                    errResult.put("state", errMessage);

                    return errResult.toString();
                } finally {
                    // Runs on both the normal and the error return, closing the reader and
                    // releasing the connection.
                    if (result != null) {
                        result.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return resultBuff.toString();
            }
        });

        // The network I/O runs off the calling thread, but the caller still waits for it through
        // get below.
        new Thread(task).start();

        String result = null;
        try {
            // get blocks until call returns; an interruption, or an exception thrown out of call,
            // lands in the catch and leaves result null.
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.e("result:" + result);
        return result;
    }


    /**
     * Replaces the default socket factory for every later HttpsURLConnection that does not set its
     * own; null key and trust managers make the context use the platform defaults.
     */
    public static void useDefaultSslSocketFactory() {
        SSLContext sc;

        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
