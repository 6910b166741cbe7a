package com.sy37.sdk.library.res;

public final class R {

  private R() {}

  public static final class string {
    
      private string() {}
    
    public static final int dpsanysdk_cencel = 2131427402;
    public static final int dpsanysdk_permission_ok = 2131427403;
    public static final int dpsanysdk_permission_write = 2131427404;
    public static final int dpsanysdk_tip_cencel = 2131427405;
    public static final int dpsanysdk_tip_permission_ok = 2131427406;
    public static final int dpsanysdk_tip_permission_write = 2131427407;
  }
}
