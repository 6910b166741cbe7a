/*
 * Tests ImageLoader against a MockWebServer. The server returns a 120 by 40 PNG for /captcha.png
 * and a 404 for every other path. Each test starts a load into an ImageView with a Result
 * callback. Result.await then drives the main looper until one outcome arrives. The test checks
 * which callback ran, on which thread, and what the view ends up holding.
 */
package com.base.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The image is built with ImageIO on the JVM; only its width and height are checked later.
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] captcha = png.toByteArray();
        server = new MockWebServer();
        // The dispatcher picks a response by request path, so one server covers both the image and
        // the missing case.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/captcha.png".equals(request.getPath())) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(captcha));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the server down after each test releases its port for the next setUp.
        server.shutdown();
    }

    /** A captcha image is downloaded, set on the view and handed to the callback on the main thread. */
    @Test
    public void deliversTheBitmapOnTheMainThread() throws Exception {
        ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
        Result result = new Result();

        ImageLoader.getInstance(RuntimeEnvironment.getApplication())
                .load(server.url("/captcha.png").toString())
                .into(imageView, result);
        // await() must run the main looper itself, because the callback is delivered there.
        result.await();

        assertNull(result.error);
        assertTrue(result.onMainThread);
        assertEquals(120, result.bitmap.getWidth());
        assertEquals(40, result.bitmap.getHeight());
        // assertSame proves the view's drawable wraps the very bitmap handed to onSuccess.
        assertSame(result.bitmap, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }

    /** A missing image, or a url that is not one, ends in onError and leaves the view alone. */
    @Test
    public void reportsAnErrorForAMissingImage() throws Exception {
        // Two failing inputs are tried: a path the server answers with 404, and the empty string,
        // which is not a url.
        for (String url : new String[]{server.url("/missing.png").toString(), ""}) {
            ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
            Result result = new Result();

            ImageLoader.getInstance(RuntimeEnvironment.getApplication()).load(url).into(imageView, result);
            result.await();

            assertNull(result.bitmap);
            assertTrue(result.error != null);
            assertTrue(result.onMainThread);
            // After a failure the view is left with no drawable.
            assertNull(imageView.getDrawable());
        }
    }

    /**
     * Records one load's outcome and whether it arrived on the main looper's thread.
     */
    private static class Result implements Callback {
        Bitmap bitmap;
        Exception error;
        boolean onMainThread;
        /**
         * done is volatile and written last in each callback, so a reader that sees it true also
         * sees the fields set before it.
         */
        volatile boolean done;

        @Override
        public void onSuccess(Bitmap bitmap) {
            this.bitmap = bitmap;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        void await() throws InterruptedException {
            // The deadline is 10000 ms from now; once it passes, the assertion fails the test with
            // "nothing was delivered".
            long end = System.currentTimeMillis() + 10000;
            while (!done) {
                assertFalse("nothing was delivered", System.currentTimeMillis() > end);
                // Each pass sleeps 10 ms to let the loader work, then idles the main looper so
                // callbacks posted there run.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
