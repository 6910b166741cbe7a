/*
 * Tells the login host which server and role the player entered by sending the six arguments to
 * notify.zone as request parameters. The result is logged under the action "notify_zone", with
 * status 0 on success or the failure's status code and message.
 */
package com.gs.android.base.task;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;

import java.util.HashMap;
import java.util.Map;

//notify_zone
public class NotifyZoneTask {

    public void notifyZone(final String server_name, final String role_id, final String role_name,
                           final String cp_server_id, final String cp_server_name, final String access_key) {
        // Each key is put once, so the map always carries exactly these six entries, null values
        // included.
        Map<String, String> params = new HashMap<>();
        params.put("server_name", server_name);
        params.put("role_id", role_id);
        params.put("role_name", role_name);
        params.put("access_key", access_key);
        params.put("cp_server_id", cp_server_id);
        params.put("cp_server_name", cp_server_name);

        NetworkUtil.execute(Host.loginHost, "/gapi/client/notify.zone", params, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                CollectionApi.simpleLogWithAction("notify_zone", true, 0, "");
            }

            @Override
            public void onRequestFailed(int statusCode, String message) {
                CollectionApi.simpleLogWithAction("notify_zone", false, statusCode, message);
            }
        });
    }
}
