/*
 * Shows the signed-in user's account center: user id, account type, registration time and a grid
 * of actions. onCreate sets no layout. It calls the user-detail endpoint with the stored access
 * key, and the layout, views and click listener are built only when a non-null UserDetail comes
 * back. getAccountType turns that detail into a numeric login type. updateAccountType uses it to
 * choose the menu entries and the type label. A failed request closes the screen, and error code
 * -101 also clears the stored user. Grid clicks are debounced to one per second and open
 * reset-password, customer service, role deletion, tourist upgrade or logout.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.usercenterlib.adapter.AccountMenuAdapter;
import com.gs.android.usercenterlib.model.AccountMenuItem;
import com.gs.android.usercenterlib.model.ThirdAccount;
import com.gs.android.usercenterlib.model.UserDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/userCenter/UserCenterActivity")
public class UserCenterActivity extends BaseActivity {

    private TextView gs_id_tv_user_center_uid;
    private View gs_id_user_center_divider;
    private TextView gs_id_tv_user_center_account_type;
    private TextView gs_id_tv_user_center_registration_time;
    /**
     * Container of the account-type label, hidden when getLoginTypeName has no name for the login
     * type.
     */
    private View gs_id_tv_user_center_at_layout;

    private AccountMenuAdapter accountMenuAdapter;

    private GridView menuGridView;

    /**
     * Null until the detail request succeeds; the change-password entry does nothing while it is
     * null.
     */
    private UserDetail userDetail;

    /**
     * The same list instance is handed to the adapter in initView, so entries appended in
     * updateAccountType show after notifyDataSetChanged.
     */
    private List<AccountMenuItem> menuItemList = new ArrayList<>();

    private User user;

    /**
     * Time in milliseconds of the last accepted grid click; 0 means no click has been accepted
     * yet.
     */
    private long firstClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is deferred until the detail request succeeds.
        getUserDetail();
    }

    /**
     * 返回
     */
    public void close(View view) {
        finish();
    }
    /**
     * Must run after setContentView in the success callback, because every lookup resolves against
     * gs_activity_user_center.
     */
    private void initView() {
        menuGridView = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_gridview"));
        gs_id_tv_user_center_uid = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_uid"));
        gs_id_user_center_divider = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_divider"));
        gs_id_tv_user_center_account_type = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_account_type"));
        gs_id_tv_user_center_registration_time = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_registration_time"));
        gs_id_tv_user_center_at_layout = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_at_layout"));
        accountMenuAdapter = new AccountMenuAdapter(menuItemList, mContext);
        menuGridView.setAdapter(accountMenuAdapter);
    }

    private void setEvent() {
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Debounce example: a click accepted at 5000 ms blocks one at 5600 ms, and the
                // next at 6000 ms is accepted. Ignored clicks do not move the timestamp.
                if (firstClicked == 0 || System.currentTimeMillis() - firstClicked >= 1000) {
                    firstClicked = System.currentTimeMillis();
                    // The ids tested here are the same numbers passed to the AccountMenuItem
                    // constructors in updateAccountType.
                    if (id == 1) { // 修改密码
                        // Email takes precedence: when both exist, only email is passed and tel
                        // stays an empty string.
                        if (userDetail != null) {
                            String email = "";
                            String tel = "";
                            if (!TextUtils.isEmpty(userDetail.getEmail())) {
                                email = userDetail.getEmail();
                            } else if (!TextUtils.isEmpty(userDetail.getTel())) {
                                tel = userDetail.getTel();
                            }
                            Router.getInstance().build("/userCenter/UserCenterResetPwdActivity")
                                    .withString("access_key", user.getAccess_key())
                                    .withString("email", email)
                                    .withString("tel", tel)
                                    .navigation();
                        }
                    } else if (id == 2) { // 客服
                        Router.getInstance().build("/web/CustomerServiceActivity")
                                .navigation();
                    } else if (id == 3) { // 删除角色
                        Router.getInstance().build("/userCenter/UserCenterDeleteRoleActivity")
                                .navigation();
                    } else if (id == 4) { // 退出登录
                        // Logout ends the server session, clears the cached role id and name,
                        // notifies the game, then closes this screen.
                        new LogoutTask().logout();
                        GameModel.setRole_id(null);
                        GameModel.setRole_name(null);
                        GSCallbackHelper.onLogout();
                        UserCenterActivity.this.finish();
                    } else if (id == 0) { // 游客升级
                        Router.getInstance().build("/userCenter/UserCenterTouristUpgradeActivity")
                                .withBoolean("from_user_center", true)
                                .navigation();
                    }
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserDetail() {
        // Kept in a field so the uid display and the reset-password click reuse the same user. A
        // user with an access key must already be stored, because the key is read directly.
        user = UserModel.getInstance().getUser();
        NetworkUtil.execute(Host.loginHost, "/gapi/client/query.user.detail",
                ParamsBuilder.builder()
                        .newParam("access_key", user.getAccess_key())
                        .build(),
                new SimpleHttpCallback<UserDetail>(UserDetail.class, this) {
                    @Override
                    public void onRequestSuccess(UserDetail data) {
                        if (data != null) {
                             // The layout is installed only here, so a response with a null body
                             // leaves the screen without content.
                             UserCenterActivity.this.setContentView(ResourceUtil.getLayoutId(UserCenterActivity.this.mContext, "gs_activity_user_center"));
                             UserCenterActivity.this.initView();
                             UserCenterActivity.this.setEvent();
                             // Assigned after setEvent, but clicks are handled later on the same
                             // thread, so they see the value.
                             userDetail = data;
                             gs_id_tv_user_center_uid.setText(user.getUid());
                             int loginType = getAccountType(userDetail);
                             updateAccountType(loginType);
                             gs_id_tv_user_center_registration_time.setText(userDetail.getReg_time());
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> data) {
                        // 账号失效
                        if (code == -101) {
                            // Code -101 drops the stored user and reports the account as invalid.
                            // Every failure then shows the server message and closes the screen.
                            UserModel.getInstance().clearUser();
                            GSCallbackHelper.onAccountInvalid();
                        }
                        ToastUtils.showToast(message);
                        UserCenterActivity.this.finish();
                    }
                });
    }

    /**
     * Builds all five possible entries, then appends only those allowed for the login type to the
     * list shared with the adapter. It is called once per successful response.
     */
    private void updateAccountType(int loginType) {
        AccountMenuItem accountMenuItemResetPwd = new AccountMenuItem(1);
        accountMenuItemResetPwd.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_modify"));
        accountMenuItemResetPwd.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_reset_pwd")));
        AccountMenuItem accountMenuItemCustomService = new AccountMenuItem(2);
        accountMenuItemCustomService.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_service"));
        accountMenuItemCustomService.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_customer_service")));
        AccountMenuItem accountMenuItemDelete = new AccountMenuItem(3);
        accountMenuItemDelete.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_deleteact"));
        accountMenuItemDelete.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_role_delete")));
        AccountMenuItem accountMenuItemLogout = new AccountMenuItem(4);
        accountMenuItemLogout.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_logout"));
        accountMenuItemLogout.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_logout")));
        AccountMenuItem accountMenuItemTouristUpgrade = new AccountMenuItem(0);
        accountMenuItemTouristUpgrade.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_bind"));
        accountMenuItemTouristUpgrade.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_title_tourist_upgrade")));
        menuGridView.setNumColumns(2);
        gs_id_user_center_divider.setVisibility(View.GONE);
        // Example: a tourist (3) gets upgrade, customer service and logout. Email (0) with the
        // revoke switch on gets reset password, customer service, delete and logout. Facebook (2)
        // and unknown (-1) fall to the last branch.
        if (loginType == 3) { // 游客 gv+升级绑定+客服+退出登陆
            menuItemList.add(accountMenuItemTouristUpgrade);
            menuItemList.add(accountMenuItemCustomService);
            menuItemList.add(accountMenuItemLogout);
        } else if (loginType == 6 || loginType == 0) { // 手机/邮箱 gv+修改密码+客服+注销+退出登陆
            menuItemList.add(accountMenuItemResetPwd);
            menuItemList.add(accountMenuItemCustomService);
            // The delete entry depends on the server-side revoke switch in the SDK config.
            if (GSData.sdkConfig.getConfig_account_revoke_switch()) {
                menuItemList.add(accountMenuItemDelete);
            }
            menuItemList.add(accountMenuItemLogout);
        } else if (loginType == 1 || loginType == 5) { // 第三方 gv+客服+注销+退出登陆
            menuItemList.add(accountMenuItemCustomService);
            if (GSData.sdkConfig.getConfig_account_revoke_switch()) {
                menuItemList.add(accountMenuItemDelete);
            }
            menuItemList.add(accountMenuItemLogout);
        } else { // gv+客服+退出登陆
            menuItemList.add(accountMenuItemCustomService);
            menuItemList.add(accountMenuItemLogout);
        }
        accountMenuAdapter.notifyDataSetChanged();
        // A null name, for example from login type -1, hides the whole type row.
        String accountType = getLoginTypeName(loginType);
        if (accountType == null) {
            gs_id_tv_user_center_at_layout.setVisibility(View.GONE);
        } else {
            gs_id_tv_user_center_at_layout.setVisibility(View.VISIBLE);
            gs_id_tv_user_center_account_type.setText(accountType);
        }
    }

    /**
     * Maps each login type produced by getAccountType to a localized label. Only 0, 6, 1, 5, 2 and
     * 3 have names, and any other value returns null.
     */
    private String getLoginTypeName(int loginType) {
        if (loginType == 0) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_email"));
        } else if (loginType == 6) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_tel"));
        } else if (loginType == 1) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_google"));
        } else if (loginType == 5) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_apple"));
        } else if (loginType == 2) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_facebook"));
        } else if (loginType == 3) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_tourist"));
        }
        return null;
    }

    /**
     * Chooses one login type by fixed precedence: a non-empty email gives 0, then a non-empty tel
     * gives 6, then a linked third-party account, then the tourist flag gives 3. Otherwise,
     * including a null detail, it returns -1. A tourist with an email therefore reports 0.
     */
    private int getAccountType(UserDetail userDetail) {
        int loginType = -1;
        if (userDetail != null) {
            String email = userDetail.getEmail();
            System.out.println(email);
            if (!TextUtils.isEmpty(userDetail.getEmail())) { // 邮箱
                return 0;
            } else if (!TextUtils.isEmpty(userDetail.getTel())) { // 手机
                return 6;
            } else {
                // Each channel is searched over the whole list before the next one. A list with
                // channel types "2" and "4" therefore returns 5, because "4" is checked before
                // "2".
                List<ThirdAccount> thirdAccountList = userDetail.getThird_account_list();
                if (thirdAccountList != null) {
                    for (ThirdAccount thirdAccount : thirdAccountList) {
                        if ("1".equals(thirdAccount.getChannel_type())) { // google
                            return 1;
                        }
                    }
                    for (ThirdAccount thirdAccount : thirdAccountList) {
                        if ("4".equals(thirdAccount.getChannel_type())) { // apple
                            return 5;
                        }
                    }
                    for (ThirdAccount thirdAccount : thirdAccountList) {
                        if ("2".equals(thirdAccount.getChannel_type())) { // facebook
                            return 2;
                        }
                    }
                }
                // Reached only when no email, tel or matching channel was found.
                if (userDetail.isIs_tourist()) {
                    return 3;
                }
            }
        }
        return loginType;
    }
}
