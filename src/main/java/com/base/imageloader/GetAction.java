/*
 * Action subtype built with a null target and fixed default arguments; its complete and error
 * handlers do nothing.
 */
package com.base.imageloader;

import android.graphics.Bitmap;

class GetAction extends Action<Void> {
	GetAction(ImageLoader imageLoader, Request data, int memoryPolicy, int networkPolicy, Object tag, String key) {
		super(imageLoader, null, data, memoryPolicy, networkPolicy, 0, null, key, tag, false);
	}

	@Override
	void complete(Bitmap result, ImageLoader.LoadedFrom from) {
	}

	@Override
	public void error(Exception e) {
	}
}
