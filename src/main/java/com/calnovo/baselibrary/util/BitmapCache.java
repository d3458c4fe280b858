/*
 * Loads local image files into ImageViews off the main thread, downsampling each file and caching
 * the result in a byte-sized LRU cache keyed by path. displayBmp serves a cached bitmap at once;
 * on a miss it records the wanted path for the view in theadsCache and queues a runnable. The
 * runnable runs only if that view still wants the same path, then checks the cache again, decodes,
 * caches and posts the bitmap through myHandler. freeCache shuts both pools down, so displayBmp
 * must not be called after it.
 */
package com.calnovo.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 位图缓冲区
 * 
 */
public class BitmapCache {

	public final String TAG = getClass().getSimpleName();

	private static final int BITMAP_CACHE_THUMB_WIDTH = 128;
	private static final int BITMAP_CACHE_THUMB_HEIGHT = 128;

	public static int LIMIT_SIZE_LARGE = 1024;
	public static int LIMIT_SIZE_NORAL = 512;
	public static int LIMIT_SIZE_SMALL = 128;
	public static int LIMIT_SIZE_SMALLER = 64;

	private LruCache<String, Bitmap> mLruCache = null;
	private ExecutorService displayExecutor ;
	private ExecutorService resizerExecutor ;
	private Handler myHandler ;
	private HashMap<ImageView, String> theadsCache = new HashMap<ImageView, String>();
	
	public BitmapCache() {

		// Files that exist at originalPath and files that exist only at thumbPath go to separate
		// pools of the same size, so one kind of load does not queue behind the other.
		displayExecutor = Executors.newFixedThreadPool(getNumCores());
		resizerExecutor = Executors.newFixedThreadPool(getNumCores());
		// The no-argument Handler binds to the calling thread's Looper, so every bitmap delivery
		// runs on the thread that built this cache.
		myHandler = new Handler();
		
		//容量大小：剩余内存的1/4与系统内存的1/8中的较小值，且不小于2MB
		long maxMemory = (Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory()+Runtime.getRuntime().freeMemory())/4;
		long suggestMemory = Runtime.getRuntime().maxMemory() / 8;
		// Example: max 256MB, total 64MB, free 16MB gives (256-64+16)/4 = 52MB against 256/8 =
		// 32MB, so the cache holds 32MB.
		int cacheSize = (int) Math.max(Math.min(maxMemory, suggestMemory), 2*1024*1024);
		mLruCache = new LruCache<String, Bitmap>(cacheSize){

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Capacity is counted in bytes, e.g. an RGB_565 bitmap of 128x96 costs 256 bytes
				// per row times 96 rows, which is 24576.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	
	/**
	 * 将文件中的图像宽高最终限制在 BITMAP_CACHE_THUMB_WIDTH x BITMAP_CACHE_THUMB_HEIGHT 范围内
	 */
	public static Bitmap revitionImageSize(String filePath) throws IOException {
		int n = 0;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(filePath)));
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, option);
		in.close();
		// Finds the smallest shift n that brings both sides within 128. Example: 1000x600 shifts
		// to 125x75 at n=3, giving inSampleSize 8.
		while (true) {
			option.inPreferredConfig = Bitmap.Config.RGB_565;
			if ((option.outWidth >> n) <= BITMAP_CACHE_THUMB_WIDTH && (option.outHeight >> n) <= BITMAP_CACHE_THUMB_HEIGHT)
				break;
			n++;
		}

		in = new BufferedInputStream(new FileInputStream(new File(filePath)));
		// The sample size is at least 2, so even a 100x100 image decodes at 50x50.
		option.inSampleSize = Math.max(2, 1 << n);
		option.inJustDecodeBounds = false;
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(in, null, option);
		} catch (Exception e) {
			LogUtil.e("", e.toString());
		} catch (OutOfMemoryError e) {
			// Running out of memory yields null instead of an error, and the finally block still
			// closes the stream.
			return null;
		} finally {
			in.close();
		}
		return bmp;
	}
	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or 1 if failed to get result
	 */
	private static int getNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					// The pattern allows exactly one digit after "cpu", so entries from cpu0 to
					// cpu9 are counted.
					return true;
				}
				return false;
			}
		}

		// If listFiles returns null, reading its length throws and the catch returns 1.
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			// Print exception
			e.printStackTrace();
			// Default to return 1 core
			return 1;
		}
	}

	public Bitmap loadLimitSizeImageFromLocal(String imgPathName, int limitS) {
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPathName, option);
			int sampleSize = 1;
			int outWidth = option.outWidth;
			int outHeight = option.outHeight;
			// Halves until both sides fit within limitS, unlike revitionImageSize, whose sample
			// size never drops below 2. Example with limitS 128: 1000x600 becomes 125x75 after
			// three halvings, so sampleSize is 8, while a 100x100 image keeps sampleSize 1.
			while ((outWidth > limitS) || (outHeight > limitS)) {
				outWidth = outWidth / 2;
				outHeight = outHeight / 2;
				sampleSize *= 2;

			}

			// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, so the cache holds more entries.
			option.inPreferredConfig = Bitmap.Config.RGB_565;
			option.inPurgeable = true;
			option.inInputShareable = true;
			option.inSampleSize = sampleSize;
			option.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(imgPathName, option);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		freeCache();
		super.finalize();
	}

	
	public void put(String path, Bitmap bmp) {
		// An empty path or a null bitmap is ignored, so the cache never holds such entries.
		if (!TextUtils.isEmpty(path) && bmp != null)
			mLruCache.put(path, bmp);
	}

	
	public Bitmap get(String path) {
		if (!TextUtils.isEmpty(path))
			return mLruCache.get(path);

		return null;
	}

	public void displayBmp(final ImageView iv, final String originalPath, final String thumbPath, final ImageCallback callback) {
		if (TextUtils.isEmpty(originalPath) && TextUtils.isEmpty(thumbPath)) {
			LogUtil.e(TAG, "no paths pass in");
			return;
		}

		final String path;
		boolean bLoadOriginal = false;
		// An existing original file wins over the thumbnail. If neither file exists, the method
		// returns and leaves the view unchanged.
		if (!TextUtils.isEmpty(originalPath) && new File(originalPath).exists()) {
			bLoadOriginal = true;
			path = originalPath;
		} else if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
			path = thumbPath;
		} else {
			return;
		}
		if (mLruCache.get(path) != null) {
			Bitmap bitmap = (Bitmap) mLruCache.get(path);
			// A load still pending for another path must not overwrite this view later.
			synchronized (theadsCache) {
				theadsCache.remove(iv);
			}
			if (callback != null) {
				callback.imageLoad(iv, bitmap, thumbPath);
			} else
				iv.setImageBitmap(bitmap);
			LogUtil.d(TAG, "hit cache " + thumbPath);
			return;
		} else {
			// Blanks the view so an old image does not show while the new one loads.
			iv.setImageBitmap(null);
			// A view that already waits for this same path gets no second job.
			if (inTheadCache(path, iv)) {
				return;
			} else {
				synchronized (theadsCache) {
					// Overwrites any earlier wanted path for this view, so a job still queued for
					// that old path will fail canContinue and do nothing.
					theadsCache.put(iv, path);
				}
			}
		}

		if (bLoadOriginal) {
			displayExecutor.execute(new DisplayBmpRunnable(iv, path, callback));
		} else {
			resizerExecutor.execute(new ResizerBmpRunnable(iv, path, callback));
		}

	}

	public void freeCache() {
		if (displayExecutor != null) {
			// shutdown lets queued jobs finish but makes later execute calls throw
			// RejectedExecutionException.
			displayExecutor.shutdown();
		}

		if (resizerExecutor != null) {
			resizerExecutor.shutdown();
		}

		if (mLruCache != null) {
			mLruCache.evictAll();
		}

		if (theadsCache != null) {
			theadsCache.clear();
		}
	}

	private boolean inTheadCache(String path, ImageView iv) {
		synchronized (theadsCache) {
			// The comparison ignores case, and a view with no entry gives null, which never
			// matches.
			if (path.equalsIgnoreCase(theadsCache.get(iv))) {
				return true;
			} else {
				return false;
			}
		}
	}

	public class DisplayBmpRunnable implements Runnable {
		protected ImageView iv;
		protected ImageCallback callback;
		protected String path;

		public DisplayBmpRunnable(ImageView iv, String path, ImageCallback callback) {
			this.iv = iv;
			this.callback = callback;
			this.path = path;
		}

		/**
		 * Another job may have cached the same path after this one was queued, so the decode is
		 * skipped on a hit.
		 */
		public boolean loadFromCache() {
			// check cache
			if (mLruCache.get(path) != null) {
				final Bitmap bmp = (Bitmap) mLruCache.get(path);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(iv, bmp, path);
						} else
							iv.setImageBitmap(bmp);
					}
				});

				LogUtil.d(TAG, "hit cache");
				return true;
			}
			return false;
		}

		public void run() {
			if (!canContinue())
				return;

			if (loadFromCache())
				return;

			loadFromFile();
		}

		private boolean canContinue() {
			synchronized (theadsCache) {
				if (path.equalsIgnoreCase(theadsCache.get(iv))) {
					// Removing the entry when the job starts means a later displayBmp with the
					// same view and path queues a new job instead of being dropped.
					theadsCache.remove(iv);
					return true;
				} else {
					return false;
				}
			}

		}

		protected void loadFromFile() {
			// Decodes the original file at a limit of 128 pixels per side and caches that reduced
			// bitmap under the original path.
			final Bitmap thumb = loadLimitSizeImageFromLocal(path, BITMAP_CACHE_THUMB_WIDTH);
			if (thumb == null) {
				LogUtil.e(TAG, "-------thumb------" + thumb);
				return;
			}

			put(path, thumb);

			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.imageLoad(iv, thumb, path);
					} else
						iv.setImageBitmap(thumb);
				}
			});
		}
	}

	/**
	 * Only the decode step differs. The check through canContinue and the cache lookup are
	 * inherited, and the thumbnail file is decoded through revitionImageSize.
	 */
	public class ResizerBmpRunnable extends DisplayBmpRunnable {

		public ResizerBmpRunnable(ImageView iv, String path, ImageCallback callback) {
			super(iv, path, callback);
		}

		protected void loadFromFile() {
			Bitmap bitmap = null;
			try {
				bitmap = revitionImageSize(path);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bitmap == null) {
				LogUtil.e(TAG, "-------thumb------" + bitmap);
				return;
			}

			put(path, bitmap);

			final Bitmap thumb = bitmap;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.imageLoad(iv, thumb, path);
					} else
						iv.setImageBitmap(thumb);
				}
			});
		}
	}

	/**
	 * The runnables pass the loaded path as the only extra argument. A cache hit in displayBmp
	 * passes thumbPath instead.
	 */
	public interface ImageCallback {
		public void imageLoad(ImageView iv, Bitmap bmp, Object... arg);
	}
}
