/*
 * Fluent builder that turns a URL, a method and a parameter map into an OkHttp Request. For GET on
 * a URL without '?', parameters become an encoded query string; for POST they become a form body.
 * Otherwise the parameters are ignored and the URL is used as given. A null or empty URL yields
 * null.
 */
package com.gs.android.dc.net;

import android.net.Uri;
import android.text.TextUtils;

import com.gs.android.dc.domain.model.HttpMethod;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {

  private String url;

  private HttpMethod method;

  private Map params;

  public RequestBuilder method(HttpMethod method) {
    this.method = method;
    return this;
  }

  public RequestBuilder url(String url) {
    this.url = url;
    return this;
  }

  public RequestBuilder params(Map params) {
    this.params = params;
    return this;
  }

  public Request build() {
    Request request = null;
    if (!TextUtils.isEmpty(url)) {
      Request.Builder builder = new Request.Builder();
      final StringBuilder mQuery = new StringBuilder(url);
      if (null != params && !params.isEmpty()) {
        if (method == HttpMethod.GET && !url.contains("?")) {
          Iterator iterator;
          mQuery.append('?');
          // The loop update appends '&' after every pair, leaving one trailing '&'; e.g. {a=1, b=x
          // y} gives "?a=1&b=x%20y&". Values go through String.valueOf, so null becomes "null",
          // and pairs follow the map's iteration order.
          for (iterator = this.params.entrySet()
              .iterator(); iterator.hasNext(); mQuery.append('&')) {
            Map.Entry entry = (Map.Entry) iterator.next();
            mQuery.append(Uri.encode((String) entry.getKey())).append('=');
            mQuery.append(Uri.encode(String.valueOf(entry.getValue())));
          }

          // params is non-empty here, so the last character is the '&' added after the final pair.
          int i = mQuery.length();
          mQuery.deleteCharAt(i - 1);
        } else if (method == HttpMethod.POST) {
          final FormBody.Builder mFormBody = new FormBody.Builder();
          Iterator iterator;
          for (iterator = this.params.entrySet()
              .iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys must be Strings or the cast throws; null values are sent as the text "null".
            mFormBody.add((String) entry.getKey(), String.valueOf(entry.getValue()));
          }

          RequestBody mBody = mFormBody.build();
          builder.post(mBody);
        }
      }
      // Without a POST body OkHttp's builder defaults to GET, so other methods, and POST with no
      // params, go out as GET.
      builder.url(mQuery.toString());
      request = builder.build();
    }
    return request;
  }
}
