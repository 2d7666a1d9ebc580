/*
 * Asks the pay server for the state of an order that RequestPayTask has already created, and
 * reports exactly one status code to the listener per run. doInBackground signs the order id and
 * app key with the app secret into a GET query string. It reads the body only on HTTP 200. It then
 * maps the outcome to a code: the server's own status when success is true, 3 when the body is
 * empty or success is false, 4 when the JSON cannot be read, and 5 when reading the body times
 * out. publishStatus calls the listener directly on the worker thread, so listener has to be set
 * before the task runs.
 */
package com.ixvevio.pay;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns null from doInBackground; every result reaches the caller only as an int code through
 * listener.
 */
public final class OrderStatusTask extends AsyncTask<Void, Integer, Void> {

    /**
     * 查询订单状态的地址
     */
    private final String statusUrl = "https://pay.store.example/api/order-status";
    /**
     * 订单状态变化的回调
     */
    OrderStatusListener listener;
    /**
     * 我们创建的订单
     */
    private PayInfo order;
    /**
     * SDK认证的凭据
     */
    private Credentials config;

    /**
     * 创建任务
     *
     * @param order  订单
     * @param config 接口秘钥
     */
    public OrderStatusTask(PayInfo order, Credentials config) {
        this.order = order;
        this.config = config;
    }

    @Override
    protected final Void doInBackground(Void... arg0) {
        HttpClient client = SignUtil.createHttpClient();
        HttpGet get = new HttpGet();
        String signValue = null;
        // The query string is exactly what SignUtil.sign returns, placed after the '?'.
        StringBuilder buffer = new StringBuilder(statusUrl)
                .append("?");
        if (config != null && order != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // order_id is read from getReturnUrl because RequestPayTask stores the server's
            // order_id there on success, so this task only makes sense after that one has
            // succeeded.
            params.put("order_id", order.getReturnUrl());
            params.put("key", config.appKey);
            signValue = SignUtil.sign(params, config.appSecret);
        }
        buffer.append(signValue);
        URI uri = URI.create(buffer.toString());
        get.setURI(uri);
        HttpResponse response = null;
        // A failed or timed-out connection is only logged and leaves response null; that path ends
        // with code 3 below, not the timeout code 5.
        try {
            response = client.execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder content = new StringBuilder();
        // 读取响应超时
        boolean timedOut = false;
        InputStream stream = null;
        BufferedReader reader = null;
        // Any status other than 200 skips reading, so content stays empty and 3 is reported.
        if (response != null &&
                response.getStatusLine() != null &&
                response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                stream = response.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline back, so a body that is a single blank line is
                    // non-empty here, fails as JSON and gives 4.
                    content.append(line + "\n");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // Only a timeout while reading the body sets this flag; it takes precedence over
                // parsing and reports 5.
                timedOut = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally keeps an exception mid-read from leaving the response stream
                // open.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (timedOut) {
            this.publishStatus(5);
            return null;
        }
        boolean parseJsonFailed = false;
        // Trace: {"success":true,"data":{"status":2}} publishes 2; {"success":false} publishes 3;
        // {"success":true} has no data, throws, and publishes 4.
        if (!TextUtils.isEmpty(content.toString())) {
            try {
                JSONObject obj = new JSONObject(content.toString());
                if (obj.getBoolean("success")) {
                    JSONObject detail = obj.getJSONObject("data");
                    int status = detail.getInt("status");
                    this.publishStatus(status);
                } else {
                    // 订单查询失败
                    this.publishStatus(3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parseJsonFailed = true;
            }
        } else {
            this.publishStatus(3);
        }

        // Set only by the JSON catch, where nothing has been published yet, so 4 is the only code
        // sent on that path.
        if (parseJsonFailed) {
            this.publishStatus(4);
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Integer... status) {
        this.publishStatus(status);
    }

    private void publishStatus(Integer... status) {
        // Only the first value is used; an empty array or a missing listener makes this do
        // nothing.
        if (status != null && status.length > 0) {
            int statusValue = status[0];
            if (this.listener != null) {
                this.listener.onStatus(statusValue);
            }
        }
    }

    /**
     * code is the server's status value, or 3, 4 or 5 as chosen in doInBackground.
     */
    public interface OrderStatusListener {
        /**
         * 订单状态回调
         *
         * @param code 状态码
         */
        void onStatus(int code);
    }
}
