/*
 * Thread pool for image loading that sizes itself to the network and runs queued BitmapHunter
 * tasks by priority. It starts with three threads, and adjustThreadCount resets the core and
 * maximum sizes from the connection type. submit wraps each hunter in a comparable future so the
 * priority queue orders waiting work: higher priority first, then earlier sequence.
 */
package com.base.imageloader;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ImageLoaderExecutorService extends ThreadPoolExecutor {

	private static final int DEFAULT_THREAD_COUNT = 3;

	ImageLoaderExecutorService() {
		super(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>(), new Utils.ImageLoaderThreadFactory());
	}

	void adjustThreadCount(NetworkInfo info) {
		// With no network info, or a connection that is neither up nor coming up, the pool falls
		// back to the default of 3 threads.
		if (info == null || !info.isConnectedOrConnecting()) {
			setThreadCount(DEFAULT_THREAD_COUNT);
			return;
		}
		// For example, Wi-Fi gives 4 threads, LTE 3, UMTS 2 and EDGE 1; an unlisted mobile subtype
		// or any other connection type gives 3.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
		case ConnectivityManager.TYPE_ETHERNET:
			setThreadCount(4);
			break;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_LTE: // 4G
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				setThreadCount(3);
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				setThreadCount(2);
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
			case TelephonyManager.NETWORK_TYPE_EDGE:
				setThreadCount(1);
				break;
			default:
				setThreadCount(DEFAULT_THREAD_COUNT);
			}
			break;
		default:
			setThreadCount(DEFAULT_THREAD_COUNT);
		}
	}

	private void setThreadCount(int threadCount) {
		// Core and maximum sizes are kept equal so the pool stays fixed at the chosen size.
		setCorePoolSize(threadCount);
		setMaximumPoolSize(threadCount);
	}

	@Override
	public Future<?> submit(Runnable task) {
		// Only BitmapHunter tasks may be submitted here; any other Runnable fails the cast.
		ImageLoaderFutureTask ftask = new ImageLoaderFutureTask((BitmapHunter) task);
		execute(ftask);
		return ftask;
	}

	private static final class ImageLoaderFutureTask extends FutureTask<BitmapHunter>
			implements Comparable<ImageLoaderFutureTask> {
		private final BitmapHunter hunter;

		ImageLoaderFutureTask(BitmapHunter hunter) {
			super(hunter, null);
			this.hunter = hunter;
		}

		@Override
		public int compareTo(ImageLoaderFutureTask other) {
			ImageLoader.Priority p1 = hunter.getPriority();
			ImageLoader.Priority p2 = other.hunter.getPriority();

			// When priorities differ, p1 with ordinal 2 and p2 with ordinal 0 give -2, so the
			// higher ordinal leaves the queue first. Equal priorities fall back to sequence, and
			// the lower sequence goes first.
			return (p1 == p2 ? hunter.sequence - other.hunter.sequence : p2.ordinal() - p1.ordinal());
		}
	}
}
