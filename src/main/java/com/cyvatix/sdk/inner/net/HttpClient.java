/*
 * Sends a form-encoded POST and returns the response body as a string. The work runs on a new
 * thread while the caller blocks until it finishes. A static initializer creates the shared
 * instance that getInstance returns. A request that throws becomes JSON text with state code -1
 * instead of an exception. A non-200 status yields an empty string.
 */
package com.cyvatix.sdk.inner.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.cyvatix.sdk.inner.log.Logger;

import org.json.JSONObject;

public class HttpClient {
    public static HttpClient instance;

    public HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Returns one of four things: the joined body lines, "" for a non-200 reply, the error JSON if
     * the request throws, or null if waiting on the task fails.
     */
    public String post(final String url, final Map<String, String> params) {
        // Shared with the callable: the worker thread fills it, and it is read only inside call
        // before the result is returned.
        final StringBuilder response = new StringBuilder();
        // The request runs on a separate thread; this call blocks until it finishes
        FutureTask<String> future = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    URL urlObj = new URL(url);
                    connection = (HttpURLConnection)urlObj.openConnection();
                    connection.setRequestMethod("POST");
                    // Connecting, and each blocking read, give up after 15000 ms; the timeout
                    // exception then lands in the catch block and yields the error JSON.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Charset", "utf-8");
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    StringBuilder sb = new StringBuilder();
                    // Builds a form body such as "a=1&b=x+y"; only values are URL-encoded, so
                    // keys must already be form-safe.
                    Iterator<String> keys = params.keySet().iterator();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        // A null value makes URLEncoder.encode throw, which lands in the catch
                        // block and returns the error JSON.
                        sb.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&");
                    }

                    // Drops the trailing '&'. With an empty map, sb is empty and substring(0, -1)
                    // throws, which the catch also turns into the error JSON.
                    String p = sb.substring(0, sb.length() - 1);
                    // Uses error level, so the request parameters appear only while Logger.enabled
                    // is true.
                    Logger.error("request params:" + p);
                    os.writeBytes(p);
                    os.flush();
                    os.close();
                    // Any status other than 200 skips reading, so the method returns "" and not
                    // the server's error body.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(is));

                        String line;
                        while((line = reader.readLine()) != null) {
                            // readLine strips line breaks, so a multi-line body comes back as a
                            // single line.
                            response.append(line);
                        }
                    }

                    return response.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("Exception:" + e);
                    // Produces text shaped like
                    // {"state":{"code":-1,"msg":"<message><exception>"}}, with the exception's
                    // text appended to the message.
                    JSONObject reply = new JSONObject();
                    JSONObject state = new JSONObject();
                    state.put("code", -1);
                    state.put("msg", "連接服務器失敗:" + e);
                    reply.put("state", state);

                    return reply.toString();
                } finally {
                    // Runs after either return. If close throws, the exception escapes call, so
                    // future.get throws and post returns null.
                    if (reader != null) {
                        reader.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                }
            }
        });
        (new Thread(future)).start();

        String result;
        try {
            // Blocks the calling thread until the worker ends, which can take up to the timeouts
            // above; calling this on a UI thread freezes it for that long.
            result = future.get();
        } catch (Exception e) {
            // Reached on interruption or when call itself throws, for example from the finally
            // block; the method then returns null.
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    static {
        // Created eagerly when the class loads. The public constructor still allows other,
        // separate instances.
        instance = new HttpClient();
    }
}
