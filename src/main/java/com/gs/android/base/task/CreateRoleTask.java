/*
 * Reports a newly created game role to the login host's create.role endpoint. The outcome is
 * recorded through CollectionApi.createRole: status 0 and an empty message on success, or the
 * server's status code and message on failure.
 */
package com.gs.android.base.task;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;

import java.util.HashMap;
import java.util.Map;

// create_role
public class CreateRoleTask {

    public  void createRole(final String role_id, final String role_name, final String cp_server_id, final String cp_server_name) {
        Map<String, String> params = new HashMap<>();
        params.put("role_id", role_id);
        // The role name is sent under the key "role", while NotifyZoneTask uses "role_name" for
        // the same value.
        params.put("role", role_name);
        params.put("cp_server_id", cp_server_id);
        params.put("cp_server_name", cp_server_name);
        NetworkUtil.execute(Host.loginHost, "/gapi/client/create.role", params, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                CollectionApi.createRole(true, role_id, role_name, 0, "");
            }

            @Override
            public void onRequestFailed(int statusCode, String message) {
                CollectionApi.createRole(false, role_id, role_name, statusCode, message);
            }
        });
    }
}
