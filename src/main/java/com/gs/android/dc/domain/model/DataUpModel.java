/*
 * Mutable record of everything a report carries: caller parameters, device details, session ids, a
 * counter and fixed defaults. DataCollect keeps one instance and hands clones to the upload
 * service, and ApiManager turns its fields into request parameters. The device fields share their
 * names with DeviceInfoModel.
 */
package com.gs.android.dc.domain.model;

import com.gs.android.dc.domain.interfaces.RequestParamsField;

import java.util.Locale;
import java.util.UUID;

/**
 *         需要收集的信息
 */
public class DataUpModel implements Cloneable {
    @RequestParamsField
    private String udid;            // 设备的唯一标识
    @RequestParamsField
    private String channel_id;        // 渠道号
    @RequestParamsField
    private String dp;                // 分辨率
    @RequestParamsField
    private String mid;
    @RequestParamsField
    private String merchant_id;
    @RequestParamsField
    private String server_id;        // 服务器ID
    @RequestParamsField
    private String model;            // 设备型号
    @RequestParamsField
    private int operators;            // 运营商标志
    @RequestParamsField
    private String pf_ver;            // 平台版本
    @RequestParamsField
    private int net;                // 网络状态
    @RequestParamsField
    private String ver;                // 游戏客户端版本号
    @RequestParamsField
    private String report_time;        // 当前时间戳
    @RequestParamsField
    private String uid;
    @RequestParamsField
    private String login_uuid;        // 用户登录uuid
    @RequestParamsField
    private String client_request_uuid;
    /**
     * Integer.valueOf(1) is unboxed, so this is simply 1; DataCollect sets 1 again at init.
     */
    @RequestParamsField
    private int sdk_log_type = Integer.valueOf(1);
    @RequestParamsField
    private String sdk_ver = "1.0.0";
    /**
     * The initializer gives 4, but the constructor runs after it and sets 1, so every new model
     * starts at 1.
     */
    @RequestParamsField
    private int current_env = Integer.valueOf(4);
    @RequestParamsField
    private int platform = 3;
    @RequestParamsField
    private String idfa = "0";
    /**
     * Default action; requestConfig sets "config" only on its own copy.
     */
    @RequestParamsField
    private String action_name = "heartbeat";
    @RequestParamsField
    private boolean real_time = true;
    /**
     * Reset to 0 by newLogin_uuid and by DataCollect when the user or server changes;
     * clientCountIncrease adds 1.
     */
    @RequestParamsField
    private long client_count = 0;
    /**
     * 2 * 60 * 1000 = 120000.
     */
    @RequestParamsField
    private long interval_time = 2 * 60 * 1000;


    /**
     * The only field without the RequestParamsField annotation.
     */
    private int id;
    @RequestParamsField
    private String app_id;            // 游戏APPID

    public DataUpModel() {
        current_env = 1;
    }

    public void clientCountIncrease() {
        client_count++;
    }

    @Override
    public DataUpModel clone() throws CloneNotSupportedException {
        return (DataUpModel) super.clone();
    }

    public String getAction_name() {
        return action_name;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public long getClient_count() {
        return client_count;
    }

    public String getClient_request_uuid() {
        return client_request_uuid;
    }

    public int getCurrent_env() {
        return current_env;
    }

    public String getDp() {
        return dp;
    }

    public int getId() {
        return id;
    }

    public String getIdfa() {
        return idfa;
    }

    public long getInterval_time() {
        return interval_time;
    }

    public String getLogin_uuid() {
        return login_uuid;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getMid() {
        return mid;
    }

    public String getModel() {
        return model;
    }

    public int getNet() {
        return net;
    }

    public int getOperators() {
        return operators;
    }

    public String getPf_ver() {
        return pf_ver;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Returns the same value as isReal_time.
     */
    public boolean getReal_time() {
        return real_time;
    }

    public String getReport_time() {
        return report_time;
    }

    public int getSdk_log_type() {
        return sdk_log_type;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    public String getVer() {
        return ver;
    }

    public boolean isReal_time() {
        return real_time;
    }

    public void newLogin_uuid() {
        // Upper-cased with the device locale; starting a new login also restarts client_count at
        // 0.
        login_uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        client_count = 0;
    }

    public void newReport_time() {
        // Current time in milliseconds since the epoch, as a decimal string.
        report_time = String.valueOf(System.currentTimeMillis());
    }

    public void newRequest_uuid() {
        // A new upper-case random UUID on each call, independent of login_uuid.
        client_request_uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setClient_count(long client_count) {
        this.client_count = client_count;
    }

    public void setClient_request_uuid(String client_request_uuid) {
        this.client_request_uuid = client_request_uuid;
    }

    public void setCurrent_env(int current_env) {
        this.current_env = current_env;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setInterval_time(long interval_time) {
        this.interval_time = interval_time;
    }

    public void setLogin_uuid(String login_uuid) {
        this.login_uuid = login_uuid;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public void setOperators(int operators) {
        this.operators = operators;
    }

    public void setPf_ver(String pf_ver) {
        this.pf_ver = pf_ver;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setReal_time(boolean real_time) {
        this.real_time = real_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public void setSdk_log_type(int sdk_log_type) {
        this.sdk_log_type = sdk_log_type;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
