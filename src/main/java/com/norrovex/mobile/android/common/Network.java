/*
 * Runs HTTP GET and POST requests on Env.BACKGROUND and hands the response body, parsed as a
 * JSONObject, to a callback; any failure gives null. The public overloads differ in the extra
 * headers they send (sign, Cookie, Content-Type) and in how the result is delivered. An
 * ApiBackgroundCallback runs on the pool thread, while an ApiMainCallback is posted through
 * Env.HANDLER. Every path goes through http(), which sets the Env.http_context headers and then
 * the per-call headers, requires status 200, and stores a PHPSESSID cookie through LoginUtil. That
 * stored cookie is what getWithPhpCookie later sends.
 */
package com.norrovex.mobile.android.common;

import android.util.Log;

import com.norrovex.mobile.android.util.IOUtil;
import com.norrovex.mobile.android.util.LoginUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Network {
    private static final String TAG = Network.class.getSimpleName();

    /**
     * The callback runs on the pool thread that performed the request, immediately after http()
     * returns.
     */
    public static void get(final String url, final ApiBackgroundCallback apiBackgroundCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = get(url);
                apiBackgroundCallback.runCallback(json);
            }
        });
    }

    /**
     * json is final so that the posted Runnable can hand it to the callback on Env.HANDLER's
     * thread after the request finishes.
     */
    public static void get(final String url, final ApiMainCallback apiMainCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = get(url);
                Env.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        apiMainCallback.runCallback(json);
                    }
                });
            }
        });
    }

    /**
     * The sign goes out as an HTTP request header named "sign", not as a query parameter, because
     * http() passes every params entry to setRequestProperty.
     */
    public static void get(final String url, final String sign, final ApiBackgroundCallback apiBackgroundCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("sign", sign);

                JSONObject json = get(url, params);
                apiBackgroundCallback.runCallback(json);
            }
        });
    }

    /**
     * Unlike the four-argument post, this sends the sign even when it is empty.
     */
    public static void get(final String url, final String sign, final ApiMainCallback apiMainCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("sign", sign);
                final JSONObject json = get(url, params);
                Env.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        apiMainCallback.runCallback(json);
                    }
                });
            }
        });
    }

    /**
     * Reads the whole body into memory in 1024-byte chunks and decodes it with the platform
     * default charset. It is only called after a 200 status.
     */
    private static String getContent(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] array = new byte[1024];
        int len = 0;
        while ((len = in.read(array)) != -1) {
            buffer.write(array, 0, len);
        }
        in.close();
        buffer.close();
        return new String(buffer.toByteArray());
    }


    // 获取带cookie信息的url
    public static void getWithPhpCookie(final String url, final ApiBackgroundCallback apiBackgroundCallback) {
        Log.d(TAG, "getWithPhpCookie," + url);
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("Cookie", LoginUtil.getPhpSessionId());

                JSONObject json = get(url, params);
                apiBackgroundCallback.runCallback(json);
            }
        });
    }

    /**
     * Returns null for a null url, an unsupported method, any status other than 200, or any
     * exception; otherwise it returns the body parsed as a JSON object.
     */
    private static JSONObject http(String method, String url, String body, Map<String, String> params) {
        Log.d(TAG, "http," + method + "," + url);
        JSONObject json = null;
        if (url == null) {
            return null;
        }

        // Replacing null with an empty map lets the header loop and the Cookie check below run
        // without null checks.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        HttpURLConnection httpConn = null;
        OutputStream os = null;

        try {
            URL u = new URL(url);
            httpConn = (HttpURLConnection) u.openConnection();

            // Taking more than 5 s to connect or 10 s to read throws, which the catch block turns
            // into a null result.
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(10000);
            httpConn.setRequestMethod(method);

            for (Map.Entry<String, String> p : Env.http_context.entrySet()) {
                httpConn.setRequestProperty(p.getKey(), p.getValue());
            }

            // Per-call headers are set after the shared ones, so setRequestProperty overwrites a
            // shared header that has the same name.
            for (Map.Entry<String, String> p : params.entrySet()) {
                httpConn.setRequestProperty(p.getKey(), p.getValue());
            }

            switch (method) {
                case "GET":
                    httpConn.connect();
                    break;
                case "POST":
                    // setDoOutput must come before getOutputStream. The body is encoded with the
                    // default charset, and a null body throws inside the try, so the call ends as
                    // null.
                    httpConn.setDoOutput(true);

                    os = httpConn.getOutputStream();
                    os.write(body.getBytes());
                    break;

                // The finally block still runs for this early return, as it does for the other
                // returns in the try.
                default:
                    Log.d(TAG, "http," + method + "," + url + ",return not support method");
                    return null;
            }

            // Any other status, including other 2xx codes such as 204, gives null without reading
            // the body.
            int rc = httpConn.getResponseCode();
            if (rc != 200) {
                Log.d(TAG, "http," + method + "," + url + ",return !200");
                return null;
            }

            String content = getContent(httpConn);
            // A request that carries a Cookie header skips both JSON parsing and cookie capture;
            // only the presence of the login page title decides the result.
            if (params.containsKey("Cookie")) {
                Log.d(TAG, "http," + method + ", " + url + " ," + rc + " ,return cookie, " + content);
                // 如果返回页面是登录，则返回null
                if (content.contains("<title>示例 - 登录</title>")) {
                    return null;
                } else {
                    return new JSONObject();
                }
            }

            Map<String, List<String>> headerFields = httpConn.getHeaderFields();

            // Only the first Set-Cookie value that starts with PHPSESSID is stored, and it is
            // stored as the whole header string, attributes included.
            List<String> cookies = headerFields.get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    if (cookie.startsWith("PHPSESSID")) {
                        LoginUtil.putPhpSessionId(cookie);
                        break;
                    }
                }
            }

            // The cookie is stored before parsing, so a body that is HTML or a JSON array still
            // updates the session but throws here and returns null.
            json = new JSONObject(content);

            Log.d(TAG, "http," + method + ", " + url + " ,return json");

        } catch (Exception e) {
            Log.e(TAG, "url=" + url, e);
            json = null;
        } finally {
            // Runs on every path, including the early returns, so the output stream is closed and
            // the connection released each time.
            IOUtil.close(os);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        if (json == null) {
            Log.d(TAG, "http," + method + "," + url + ",return null");
        }
        return json;
    }

    /**
     * Passes an empty map instead of null; http() would also accept null.
     */
    private static JSONObject get(String url) {
        return get(url, new HashMap<String, String>());
    }

    private static JSONObject get(String url, Map<String, String> params) {
        return http("GET", url, "", params);
    }

    private static JSONObject post(String url, String data, Map<String, String> params) {
        return http("POST", url, data, params);
    }

    /**
     * Sends no extra headers beyond Env.http_context and delivers the result through Env.HANDLER.
     */
    public static void post(final String url, final String data, final ApiMainCallback apiMainCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = post(url, data, new HashMap<String, String>());
                Env.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        apiMainCallback.runCallback(json);
                    }
                });
            }
        });
    }

    public static void post(final String url, final String data, final ApiBackgroundCallback apiBackgroundCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = post(url, data, new HashMap<String, String>());
                apiBackgroundCallback.runCallback(json);
            }
        });
    }

    /**
     * sign is added only when it is non-null and non-empty, while Content-Type is always set. With
     * sign "", the only per-call header sent is Content-Type.
     */
    public static void post(final String url, final String sign, final String data, final ApiMainCallback apiMainCallback) {
        Env.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                if (sign != null && !"".equals(sign)) {
                    params.put("sign", sign);
                }
                params.put("Content-Type", "application/json; charset=utf-8");
                final JSONObject json = post(url, data, params);
                Env.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        apiMainCallback.runCallback(json);
                    }
                });
            }
        });
    }
}
