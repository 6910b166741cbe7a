package com.base.kakaoshare;

/**
 * ライブラリ内で R.string を参照するための定義
 */
public final class R {
    public static final class string {
        public static final int app_name = com.gs.android.pub.R.string.app_name;
    }
}
