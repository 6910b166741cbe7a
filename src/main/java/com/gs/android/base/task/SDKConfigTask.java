/*
 * Loads the SDK configuration on a background thread in two stages. First the copy cached by
 * SimpleDataModel, if there is one, is parsed and applied to GSData.sdkConfig and Host. Then a
 * fresh copy is requested from the config endpoint. A successful response replaces the global
 * config, updates Host again and is saved back as JSON, so the next launch starts from the latest
 * server values. The cached stage runs first because it decides the protocol order of the hosts
 * tried.
 */
package com.gs.android.base.task;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.SDKConfig;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.SimpleHttpCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

//config
public class SDKConfigTask {

    public void doGetConfig(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                SimpleDataModel simpleDataModel = new SimpleDataModel(context);
                String config = simpleDataModel.getSDKConfig();

                // With no cached config, GSData.sdkConfig must already hold a value, because it is
                // read right after this block.
                if (!TextUtils.isEmpty(config)) {
                    SDKConfig sdkConfig = new Gson().fromJson(config, SDKConfig.class);
                    if (sdkConfig != null) {
                        GSData.sdkConfig = sdkConfig;
                        Host.updateHost(sdkConfig);
                    }
                }

                List<String> configHost = new ArrayList<String>();

                // config_https decides only the order. When it is true the default HTTPS hosts
                // come first and the HTTP hosts follow; otherwise the order is reversed. Both sets
                // are always in the list.
                if (GSData.sdkConfig.getConfig_https()) {
                    configHost.addAll(new ArrayList<String>(Arrays.asList(Host.getDefaultBaseHttpsHost())));
                    configHost.addAll(new ArrayList<String>(Arrays.asList(Host.getDefaultBaseHttpHost())));
                } else {
                    configHost.addAll(new ArrayList<String>(Arrays.asList(Host.getDefaultBaseHttpHost())));
                    configHost.addAll(new ArrayList<String>(Arrays.asList(Host.getDefaultBaseHttpsHost())));
                }

                NetworkUtil.execute(configHost, "/gapi/client/config", null, new SimpleHttpCallback<SDKConfig>(SDKConfig.class) {


                    @Override
                    public void onRequestSuccess(final SDKConfig response) {
                        // A null parsed response is ignored: the current config and cache stay
                        // untouched and nothing is logged.
                        if (response != null) {
                            CollectionApi.simpleLogWithAction("config", true, 0, "");
                            GSData.sdkConfig = response;
                            Host.updateHost(response);
                            SimpleDataModel simpleDataModel = new SimpleDataModel(GameModel.getApplicationContext());
                            Gson json = new Gson();
                            String config = json.toJson(response);
                            simpleDataModel.saveSDKConfig(config);
                        }
                    }

                    @Override
                    public void onRequestFailed(int statusCode, String message, Map<String, Object> byteData) {
                        CollectionApi.simpleLogWithAction("config", false, statusCode, message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });

            }
        }.start();
    }
}
