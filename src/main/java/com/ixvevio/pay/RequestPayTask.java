/*
 * Creates a payment order on the pay server and hands the result back through RequestPayListener.
 * doInBackground signs the order fields with the app key and secret into a form-encoded POST body,
 * and reads the reply only on HTTP 200. On success it writes the returned pay url into the order's
 * description and the server's order_id into its return url, where RequestPayResultHandler and
 * OrderStatusTask later read them. Each outcome becomes one code sent with publishProgress: 1 for
 * success, 3 when success is false, and 2 for an empty reply or unreadable JSON. onProgressUpdate
 * then passes the code and the same PayInfo to the listener on the UI thread, unless the task was
 * cancelled.
 */
package com.ixvevio.pay;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayTask extends AsyncTask<Void, Integer, Void> {

    private final String requestUrl = "https://pay.store.example/api/request-pay";
    private final String logTag = "PayTask";
    /**
     * 回调
     */
    RequestPayListener listener;
    /**
     * The listener receives this same object, so the fields written under the task's lock in
     * doInBackground are what the listener reads.
     */
    private PayInfo order;
    private Credentials config;

    /**
     * 创建任务
     *
     * @param payInfo    支付信息
     * @param credential 必要的凭据
     */
    public RequestPayTask(PayInfo payInfo, Credentials credential) {
        this.order = payInfo;
        this.config = credential;
    }

    @Override
    protected final Void doInBackground(Void... arg0) {
        HttpClient client = SignUtil.createHttpClient();
        HttpPost post = new HttpPost();
        URI uri = URI.create(requestUrl);
        post.setURI(uri);
        // The signed string is sent as the whole body, so the header declares it as form fields.
        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
        try {
            String signValue = null;
            if (this.config != null && order != null) {
                HashMap<String, String> params = new HashMap<>();
                // The server's field names map to the PayInfo getters exactly as written here; the
                // public app key goes into the params, while the app secret is passed only to
                // SignUtil.sign.
                params.put("name", order.getOrderId());
                params.put("price", String.valueOf(order.getAmount()));
                params.put("quantity", String.valueOf(order.getCount()));
                params.put("payment_type", order.getType() + "");
                params.put("notify_url", order.getProductName());
                // getExtra() must not return null, since toString is called on it.
                params.put("custom_data", order.getExtra().toString());
                params.put("key", config.appKey);
                signValue = SignUtil.sign(params, config.appSecret);

            }
            StringEntity entity = new StringEntity(signValue);
            Log.d("storepay", signValue);
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpResponse response = null;
        try {
            // Connection errors are only logged; response stays null and the run ends with code 2.
            response = client.execute(post);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder content = new StringBuilder();
        // Replies other than 200 are not read, which also ends with code 2.
        if (response != null &&
                response.getStatusLine() != null &&
                response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            InputStream stream = null;
            BufferedReader reader = null;
            try {
                stream = response.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line + "\n");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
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
        Log.d("jdoe", "result " + content.toString());
        boolean parseJsonFailed = false;
        if (!TextUtils.isEmpty(content.toString())) {
            try {
                JSONObject obj = new JSONObject(content.toString());
                // Trace: {"success":true,"data":{"url":"u","order_id":"7"}} sets description to u
                // and return url to 7, then publishes 1; if url or order_id is missing, the read
                // throws before either field is set, giving code 2.
                if (obj.getBoolean("success")) {
                    JSONObject detail = obj.getJSONObject("data");
                    String payUrl = detail.getString("url");
                    String orderId = detail.getString("order_id");
                    // Locked on the task, as in onProgressUpdate, so the listener on the UI thread
                    // sees both fields once it is called.
                    synchronized (this) {
                        order.setDescription(payUrl);
                        order.setReturnUrl(orderId);
                    }
                    this.publishProgress(1);
                } else {
                    // 请求订单失败，订单处理失败
                    obj.getString("msg");
                    // Reached only when msg is present; a reply with success false and no msg
                    // throws above and ends as code 2 instead.
                    this.publishProgress(3);
                }
            } catch (JSONException e) {
                parseJsonFailed = true;
                e.printStackTrace();
            }
        } else {
            // An empty reply gives 2, and so does a reply never read because of a connection error
            // or a status other than 200.
            this.publishProgress(2);
        }
        // Set only by the JSON catch, which fires before any code has been published, so 2 is the
        // only code on that path.
        if (parseJsonFailed) {
            this.publishProgress(2);
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Integer... status) {
        // Once the task is cancelled, every code is dropped and the listener is never called.
        if (!isCancelled()) {
            if (status != null && status.length > 0) {
                int statusValue = status[0];
                // Uses the same lock as the writes in doInBackground; the listener gets the very
                // PayInfo this task was built with.
                synchronized (this) {
                    if (this.listener != null) {
                        this.listener.onRequestResult(statusValue, order);
                    }
                }
            }
        }
    }

    /**
     * code is 1, 2 or 3 as published by doInBackground; RequestPayResultHandler treats 1 as
     * success.
     */
    public interface RequestPayListener {
        /**
         * 用于通知支付的结果
         *
         * @param code 支付情况
         */
        void onRequestResult(int code, PayInfo info);
    }
}
