package soltetec.anysdk.api.purchase.bean;

/**
 * Stand-in for the host framework's purchase request: what the game sends to DPSAPI.pay.
 */
public class PayParams {
    private String roleId;
    private String sign;
    private String roleLevel;
    private String appId;
    private int payTime;
    private int payMoney;
    private String serverId;
    private String productId;
    private String roleName;
    private String productDesc;
    private String uid;
    private String notifyUrl;
    private String merchantId;
    private String productName;
    private String serverName;
    private String tradeNo;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
