/*
 * Sends form-encoded POST requests and returns the response body as a string. post runs the
 * request on a new thread through a FutureTask, but it then blocks on get, so the calling thread
 * still waits for the whole exchange, up to the 15-second connect and read timeouts. Failures
 * inside the request come back as a JSON error string, not as an exception.
 */
package com.cyvatix.sdk.pay.inner.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.cyvatix.sdk.pay.inner.log.Logger;

import org.json.JSONObject;

public class HttpRequester {
	
    public static HttpRequester instance = new HttpRequester();

    public HttpRequester() {
    }

    public static HttpRequester getInstance() {
        return instance;
    }

    // 在背景執行緒送出POST請求，並等待結果返回
    public String post(final String url, final Map<String,String> params){
        final StringBuilder result = new StringBuilder();
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                BufferedReader in = null;
                HttpURLConnection httpConnection = null;
                try {
                    httpConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setConnectTimeout(15000);//聯接超时控制
                    httpConnection.setReadTimeout(15000);//请求到服务器后，读取内容的超时
                    httpConnection.setDoOutput(true);
                    httpConnection.setDoInput(true);
                    httpConnection.setUseCaches(false);
                    httpConnection.setInstanceFollowRedirects(true);
                    httpConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    httpConnection.setRequestProperty("Charset", "utf-8");
                    DataOutputStream out = new DataOutputStream(httpConnection
                            .getOutputStream());//输出到服务端。
                    StringBuilder ps = new StringBuilder();
                    for(String key:params.keySet()) {
                        // Keys are added as they are and only values are URL-encoded; for example
                        // {a: "x y"} becomes "a=x+y&". A null value makes encode throw, and the
                        // catch below handles that.
                        ps.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&");
                    }
                    // Drops the trailing '&'. With an empty map the length is 0, so substring(0,
                    // -1) throws and the catch returns the failure JSON.
                    ps = new StringBuilder(ps.substring(0, ps.length() - 1));
                    Logger.error("request params:" + ps);
                    out.writeBytes(ps.toString());
                    out.flush();
                    out.close();
                    // Any status other than 200 skips reading, and the caller then gets an empty
                    // string.
                    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {//连成功了。
                        InputStream i = httpConnection.getInputStream();//获取InputStream
                        in = new BufferedReader(new InputStreamReader(i));
                        String temp;
                        // readLine strips line breaks, so a body with several lines comes back
                        // joined into one line.
                        while ((temp = in.readLine()) != null) {//逐行读取服务器返回的内容
                            result.append(temp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("Exception:" + e);
                    // Returns a string of the form {"state":{"code":-1,"msg":"..."}} in place of
                    // throwing.
                    JSONObject reply=new JSONObject();
                    JSONObject state=new JSONObject();
                    state.put("code", -1);
                    state.put("msg", "連接服務器失敗:" + e);
                    reply.put("state", state);
                    return reply.toString();
                } finally {
                    if (null != in) {
                        in.close();
                    }
                    if(null != httpConnection) {
                        httpConnection.disconnect();
                    }
                }
                return result.toString();

            }
        });

        new Thread(task).start();//启动
        String res = null;
        try {
            // Blocks until the task ends. If get throws, for example on interruption or an
            // exception from closing in the finally block, post returns null.
            res = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return res;
    }
}
