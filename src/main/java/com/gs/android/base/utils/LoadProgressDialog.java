/*
 * Builds a waiting dialog that uses the gs_Dialog style and the gs_layout_loadprogress layout,
 * both looked up by name through ResourceUtil.
 */
package com.gs.android.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 
 * program:线程等待对话框
 */
public class LoadProgressDialog extends Dialog{

	private boolean canCancel;
	private Context mContext;
	
	public LoadProgressDialog(Context context, boolean canCanCancel) {
		super(context, ResourceUtil.getStyleId(context, "gs_Dialog"));
		canCancel = canCanCancel;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(mContext, "gs_layout_loadprogress"));
		// One flag controls both back-key cancelling and touch-outside dismissal.
		setCancelable(canCancel);
		setCanceledOnTouchOutside(canCancel);
	}
}
