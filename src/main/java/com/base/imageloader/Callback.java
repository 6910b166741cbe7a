package com.base.imageloader;

import android.graphics.Bitmap;

/** A callback for loading an image into a target. */
public interface Callback {
	/** Called when the resource is successfully loaded and set on the target. */
	void onSuccess(Bitmap bitmap);

	/** Called when an exception occurs and the resource cannot be displayed. */
	void onError(Exception e);

	/** A callback which does nothing. Useful if you are not interested in all callback methods. */
	class EmptyCallback implements Callback {
		/**
		 * Both methods ignore their arguments, so callers can override only the one they need.
		 */
		@Override
		public void onSuccess(Bitmap bitmap) {

		}

		@Override
		public void onError(Exception e) {

		}
	}
}
