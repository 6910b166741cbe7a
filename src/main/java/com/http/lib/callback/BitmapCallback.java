/*
 * Turns a response into a Bitmap by decoding the body's byte stream on the OkHttp thread.
 */
package com.http.lib.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 图片回调
 */
public class BitmapCallback extends AbsCallback<Bitmap> {

    /**
     * Null when the body is missing or cannot be decoded.
     */
    @Override
    public Bitmap convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
        // Closing only after decodeStream has read the stream frees the connection; closing first
        // would cut the stream off.
        response.close();
        return bitmap;
    }
}
