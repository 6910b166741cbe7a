package com.gs.android.dc.net;

import android.net.Uri;
import android.text.TextUtils;

import com.gs.android.dc.api.ApiClient;
import com.gs.android.dc.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SchemaHostInterceptor implements Interceptor {

  /**
   * 依次返回各个Host的无效
   *
   * @throws IOException
   */
  @Override
  public Response intercept(Chain chain) throws IOException {
    final ApiClient clients = ApiClient.getInstance();
    final SchemaHostList schemaHostList1 = clients.getHostConfig();
    CirculationManager mCirculationMananger = new CirculationManager();

    final ArrayList mList = schemaHostList1.getSchemaHostList();

    Request request = chain.request();

    // The first attempt uses the request's own URL; list entries replace it only after i has been
    // advanced.
    int i = 0;
    do {
      try {
        Response response = chain.proceed(request);

        // Only exactly 200 counts as success, so other 2xx codes also lead to a retry.
        if (response.code() == 200) {
          final HttpUrl url = request.url();
          String schema = url.scheme();
          String host = url.host();

          schemaHostList1.sortSchemaHosts(schema, host);

          return response;
        }

        // E.g. with three hosts, a non-200 response at i = 2 is returned to the caller unclosed.
        if (i >= mList.size() - 1) {
          return response;
        }

        // The abandoned response is closed before proceed is called again, so its connection is
        // released.
        response.close();
        i++;
        i = mCirculationMananger.nextIndex(i, mList);
        request = rebuildRequest((String) mList.get(i), request);
      } catch (IOException e) {
        if (i >= mList.size() - 1) {
          throw e;
        } else {
          i++;
          i = mCirculationMananger.nextIndex(i, mList);
          request = rebuildRequest((String) mList.get(i), request);
        }
      }
    } while (i < mList.size());
    return null;
  }

  /**
   * 重新构建请求
   */
  private Request rebuildRequest(String schemaHost, Request oldRequest) {
    // Only scheme and host come from schemaHost; port, path, query, method and headers of the old
    // request are kept. An empty entry leaves the request unchanged.
    if (!TextUtils.isEmpty(schemaHost)) {
      Uri mUri = Uri.parse(schemaHost);
      if (null != mUri) {
        final HttpUrl newUrl =
            oldRequest.url().newBuilder().scheme(mUri.getScheme()).host(mUri.getHost()).build();
        oldRequest = oldRequest.newBuilder().url(newUrl).build();
      }
    }
    return oldRequest;
  }
}
