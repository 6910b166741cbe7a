/*
 * Adds a shared set of device and game parameters, and a signature, to outgoing OkHttp requests.
 * intercept passes multipart requests through untouched and sends every other request through
 * setParams. setParams adds two headers and, for GET or POST only, merges the values from
 * getCommonParams into the query string or the form body. The merged name/value pairs are then
 * collected into a map, joined into one string by createLinkStringByValue and signed with the app
 * key, and the result is appended as a "sign" parameter. Requests with any other method get the
 * headers but no parameters or signature.
 */
package com.gs.android.base.interceptors;

import com.gs.android.base.model.GSConstants;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.net.NetConstants;
import com.gs.android.base.utils.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    /**
     * Parameter names sent to the server; getCommonParams fills in their values from GameModel and
     * GSConstants.
     */
    private static final String game_id = "game_id";
    private static final String server_id = "server_id";
    private static final String merchant_id = "merchant_id";
    private static final String app_ver = "app_ver";
    private static final String sdk_ver = "sdk_ver";
    private static final String channel_id = "channel_id";
    private static final String platform = "platform";
    private static final String platform_type = "platform_type";
    private static final String net = "net";
    private static final String operators = "operators";
    private static final String model = "model";
    private static final String pf_ver = "pf_ver";
    private static final String udid = "udid";
    private static final String dp = "dp";
    private static final String lang = "lang";
    private static final String sdk_log_type = "sdk_log_type";
    private static final String timestamp = "timestamp";
    private static final String ad_ext = "ad_ext";
    private static final String is_root = "isRoot";

    private static final String trace_id = "trace_id";

    private static final String sign = "sign";
    private static final String api_version = "Api-Version";
    private static final String user_agent = "User-Agent";
    private static final String content_type = "Content-Type";
    private static final String DOMAIN = "domain";
    private static final String ITEM_NAME = "item_name";
    private static final String ITEM_DESC = "item_desc";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody requestBody = originalRequest.body();
        if (requestBody != null && requestBody instanceof MultipartBody) {
            //multipart请求不添加公共参数
            return chain.proceed(originalRequest);
        } else {
            Request request = setParams(originalRequest);
            return chain.proceed(request);
        }

    }

    /**
     * Builds a fresh map on each call, so timestamp holds the current time in milliseconds for
     * each request. Values may be null; the callers drop those rather than send them.
     */
    private Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put(game_id, GameModel.getApp_id());
        params.put(server_id, GameModel.getServer_id());
        params.put(merchant_id, GameModel.getMerchant_id());
        params.put(app_ver, GameModel.getApp_ver());
        params.put(sdk_ver, GSConstants.getSdk_ver());
        params.put(channel_id, GameModel.getChannel_id());
        params.put(platform, GameModel.getPlatform());
        params.put(platform_type, GameModel.getPlatform_type());
        params.put(net, GameModel.getNet());
        params.put(operators, GameModel.getOperators());
        params.put(model, GameModel.getModel());
        params.put(pf_ver, GameModel.getPf_ver());
        params.put(udid, GameModel.getUdid());
        params.put(dp, GameModel.getDp());
        params.put(lang, GameModel.getLang());
        params.put(sdk_log_type, GameModel.getSdk_log_type());
        params.put(timestamp, String.valueOf(System.currentTimeMillis()));
        params.put(ad_ext, GameModel.getAd_ext());
        params.put(is_root,GameModel.getIsRoot());
        return params;
    }

    private Request setParams(Request original) {
        Request.Builder requestBuilder = original.newBuilder();
        // addHeader appends rather than replaces, so a request that already carries User-Agent or
        // Api-Version ends up with both values.
        requestBuilder.addHeader(user_agent, NetConstants.getUser_agent());
        requestBuilder.addHeader(api_version, NetConstants.getApi_version());

        if (METHOD_GET.equals(original.method())) {
            HttpUrl.Builder urlBuilder = original.url().newBuilder();
            Map<String, String> commonParams = getCommonParams();
            // Entries with a null key or value are skipped, so they are neither sent nor signed.
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
            }
            // The URL is built once so the merged query can be read back before the signature is
            // computed over all of it, including any parameters the original URL already had.
            HttpUrl httpUrl = urlBuilder.build();
            Set<String> paramKeys = httpUrl.queryParameterNames();
            Map<String, String> queryMap = new HashMap<>();
            // queryParameter returns the decoded first value for each name, so for a repeated name
            // only its first value enters the signature.
            for (String key : paramKeys) {
                String value = httpUrl.queryParameter(key);
                queryMap.put(key, value);
            }
            String sign = appendSigned2QueryMap(queryMap);
            // The signature is added last and is not part of the signed map. urlBuilder still
            // holds every earlier parameter, so the rebuilt URL has them all plus sign.
            urlBuilder.addEncodedQueryParameter("sign", sign);
            httpUrl = urlBuilder.build();
            requestBuilder.url(httpUrl);
        } else if (METHOD_POST.equals(original.method())) {
            // A new form body is always built. When the original body is a FormBody, its
            // already-encoded pairs are copied first; any other body, such as JSON, is replaced by
            // the common parameters alone.
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (original.body() instanceof FormBody) {
                FormBody oldFormBody = (FormBody) original.body();
                for (int i = 0; i < oldFormBody.size(); ++i) {
                    String key = oldFormBody.encodedName(i);
                    String value = oldFormBody.encodedValue(i);
                    if (key != null && value != null) {
                        formBodyBuilder.addEncoded(key, value);
                    }
                }
            }

            Map<String, String> commonParams = getCommonParams();
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    formBodyBuilder.addEncoded(entry.getKey(), entry.getValue());
                }
            }
            FormBody formBody = formBodyBuilder.build();

            // The map uses decoded names and values. When a name appears twice, for example when
            // the original form already has game_id, the later entry (the common parameter) is the
            // one signed.
            Map<String, String> queryMap = new HashMap<>();
            for (int i = 0; i < formBody.size(); ++i) {
                queryMap.put(formBody.name(i), formBody.value(i));
            }
            String sign = appendSigned2QueryMap(queryMap);

            // Reusing the builder keeps all earlier fields, so the final body holds the signed
            // fields followed by sign.
            formBodyBuilder.addEncoded("sign", sign);
            formBody = formBodyBuilder.build();
            requestBuilder.post(formBody);
        }

        return requestBuilder.build();
    }

    /**
     * Only computes the signature; the caller is the one that adds it to the request.
     */
    private String appendSigned2QueryMap(Map<String, String> queryMap) {
        return buildRequestSign(queryMap);
    }

    private String buildRequestSign(Map<String, String> sPara) {
        String prestr = createLinkStringByValue(sPara);
        // The concatenated values and the app key from GameModel are combined by MD5.sign into the
        // signature string.
        return MD5.sign(prestr, GameModel.getApp_key());
    }

    /**
     * Sorts the keys in natural String order, which is case-sensitive so uppercase names come
     * first. It then concatenates only the values, with no separators, skipping item_name and
     * item_desc in any case. Example: {b=2, a=1, item_name=x} sorts to a, b, item_name and yields
     * "12"; an empty map gives "".
     */
    private String createLinkStringByValue(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder prestr = new StringBuilder();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (key != null && !key.equalsIgnoreCase(ITEM_NAME) && !key.equalsIgnoreCase(ITEM_DESC)) {
                String value = params.get(key);
                prestr.append(value);
            }
        }
        return prestr.toString();
    }

}
