/*
 * Loads images for ImageViews from URLs or local files, keeps a copy of each downloaded image in a
 * cache directory and keeps the raw bytes of small files in a shared in-memory LRU cache. A public
 * loadDrawable call first tries the cache file on the calling thread, then registers an
 * ImageLoadJob per URL in the static imageViews map and starts one background thread per URL. That
 * thread runs a Loader, which picks a full or size-limited decode path, and posts the result to
 * the handler. The handler delivers the bitmap to every job queued for that URL. imageViews and
 * netOpts are static and shared by every instance and thread, so both are only touched under their
 * own locks.
 */
package com.calnovo.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class AsynImageLoader {
	private final static int DEFAULT_SAMPLE_SIZE_SCALE = 8;
	private final static int MIN_THUMB_SIZE = 50;
	private final static int MAXMEMONRY = (int) (Runtime.getRuntime()
			.maxMemory());
	private static String cacheDir;
	private static final String TAG = "AsynImageLoader";

	/**
	 * Byte threshold for loadImageFromLocal: files whose available() count reaches 1048576 are
	 * decoded straight from disk instead of being read into streamCache.
	 */
	private static int F1M = 1024 * 1024;

	/**
	 * Raw encoded file bytes keyed by file path, with sizeOf counting bytes so the budget is one
	 * eighth of the maximum heap; a 256 MB heap gives 32 MB of cached bytes. Holding encoded bytes
	 * rather than bitmaps lets each hit be decoded again with a fresh sample size.
	 */
	public static LruCache<String, byte[]> streamCache = new LruCache<String, byte[]>(
			AsynImageLoader.MAXMEMONRY / 8) {
		@Override
		protected int sizeOf(String key, byte[] stream) {
			return stream.length;
		}
	};

	private static BitmapFactory.Options imgReadOpts = new BitmapFactory.Options();

	static {
		imgReadOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		imgReadOpts.inPurgeable = true;
		imgReadOpts.inInputShareable = true;
		imgReadOpts.inSampleSize = DEFAULT_SAMPLE_SIZE_SCALE;
	}

	/**
	 * Decode options shared by decodeBytes and decodeFile; inSampleSize is rewritten per call, so
	 * every use must hold the netOpts lock.
	 */
	private static BitmapFactory.Options netOpts = new BitmapFactory.Options();
	static {
		netOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		netOpts.inPurgeable = true;
		netOpts.inInputShareable = true;
	}

	/**
	 * Pending jobs per URL: a list exists from the first request until the handler delivers that
	 * URL's result, and its first entry is the one that started the download thread. Guarded by
	 * its own monitor.
	 */
	private static HashMap<String, ArrayList<ImageLoadJob>> imageViews = new HashMap<String, ArrayList<ImageLoadJob>>();

	/**
	 * Longest-edge pixel limits for the limit-size decoders. SIZE_TYPE_SCALE_DEFAULT, like null,
	 * is never used as a limit; it selects the full loaders, which cap edges at 1024 through
	 * decodeBytes or decodeFile.
	 */
	public enum SizeType {
		SIZE_TYPE_SCALE_DEFAULT(1), SIZE_TYPE_SMALLER(128), SIZE_TYPE_SMALL(512), SIZE_TYPE_NORMAL(
				1024);
		private int size = 1;

		SizeType(int size) {
			this.size = size;
		}

		public int getLimitSize() {
			return this.size;
		}
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * Empty input leaves the current directory unchanged. A regular file at the path is deleted so
	 * the directory can be created in its place.
	 */
	public static void setCacheDir(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return;
		}
		cacheDir = dir;
		if (cacheDir.lastIndexOf("/") != 0) {
			cacheDir += "/";
		}
		File file = new File(cacheDir);
		if (file.isFile()) {
			file.delete();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void clean(String url) {
		clean(url, SizeType.SIZE_TYPE_SCALE_DEFAULT);
	}

	/**
	 * Drops the cached bytes for the given key; the key is a file path in streamCache, and
	 * sizeType does not affect the removal.
	 */
	public static void clean(String url, SizeType sizeType) {
		streamCache.remove(url);
	}

	public Bitmap loadDrawableFromNet(ImageView imageView, String url) {
		return this.loadDrawableFromNet(imageView, url,
				SizeType.SIZE_TYPE_SCALE_DEFAULT);
	}

	public Bitmap loadDrawableFromNet(ImageView imageView, String url,
			ImageCallback imageCallback) {
		return this.loadDrawableFromNet(imageView, url,
				SizeType.SIZE_TYPE_SCALE_DEFAULT, imageCallback);
	}

	public Bitmap loadDrawableFromNet(ImageView imageView, String url,
			SizeType sizeType) {
		return this.loadDrawableFromNet(imageView, url, sizeType, null);
	}

	/**
	 * Sets the view's tag to the URL before loading; the handler later compares that tag with the
	 * URL, so a view rebound to another URL meanwhile gets the failure callback instead of a stale
	 * image.
	 */
	public Bitmap loadDrawableFromNet(ImageView imageView, String url,
			final SizeType sizeType, ImageCallback imageCallback) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (imageView != null) {
			imageView.setTag(url);
		}
		return this.loadDrawable(imageView, url, null, sizeType,
				imageCallback, new Loader() {
					@Override
					public Bitmap load(String imageUrl) {
						Bitmap bitmap;
						if (sizeType == null
								|| sizeType == SizeType.SIZE_TYPE_SCALE_DEFAULT) {
							bitmap = loadImageFromNet(imageUrl);
						} else {
							bitmap = loadLimitSizeImageFromNet(imageUrl,
									sizeType.getLimitSize());
						}
						return bitmap;
					}
				});
	}

	public Bitmap loadDrawableFromLocal(ImageView imageView, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (imageView != null) {
			imageView.setTag(url);
		}
		return this.loadDrawable(imageView, url, null,
				SizeType.SIZE_TYPE_SCALE_DEFAULT, null, new Loader() {
					@Override
					public Bitmap load(String imageUrl) {
						return loadImageFromLocal(imageUrl);
					}
				});
	}

	public Bitmap loadDrawableFromLocal(ImageView imageView, String url,
			final SizeType sizeType) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (imageView != null) {
			imageView.setTag(url);
		}
		return this.loadDrawable(imageView, url, null, sizeType, null,
				new Loader() {
					@Override
					public Bitmap load(String imageUrl) {
						Bitmap bitmap;
						if (sizeType == null
								|| sizeType == SizeType.SIZE_TYPE_SCALE_DEFAULT) {
							bitmap = loadImageFromLocal(imageUrl);
						} else {
							bitmap = loadLimitSizeImageFromLocal(imageUrl,
									sizeType.getLimitSize());
						}
						return bitmap;
					}
				});
	}

	/**
	 * url serves as the view tag and the cache-file key, while the bitmap is decoded from
	 * localPath.
	 */
	public Bitmap loadDrawableFromLocal(ImageView imageView, String url,
			String localPath) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (imageView != null) {
			imageView.setTag(url);
		}
		return this.loadDrawable(imageView, url, localPath,
				SizeType.SIZE_TYPE_SCALE_DEFAULT, null, new Loader() {
					@Override
					public Bitmap load(String imageUrl) {
						return loadImageFromLocal(localPath);
					}
				});
	}

	/**
	 * The loader decides between full and limit-size decoding from the sizeType argument itself.
	 */
	public Bitmap loadDrawableFromLocal(ImageView imageView, String url,
			String localPath, final SizeType sizeType) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (imageView != null) {
			imageView.setTag(url);
		}
		return this.loadDrawable(imageView, url, localPath,
				SizeType.SIZE_TYPE_SCALE_DEFAULT, null, new Loader() {
					@Override
					public Bitmap load(String imageUrl) {
						Bitmap bitmap;
						if (sizeType == null
								|| sizeType == SizeType.SIZE_TYPE_SCALE_DEFAULT) {
							bitmap = loadImageFromLocal(localPath);
						} else {
							bitmap = loadLimitSizeImageFromLocal(localPath,
									sizeType.getLimitSize());
						}
						return bitmap;
					}
				});
	}

	/**
	 * Returns a bitmap only when a cached copy is shown synchronously; otherwise it returns null
	 * and the result arrives later through the view and callback.
	 */
	private Bitmap loadDrawable(final ImageView imageView,
			final String imageUrl, String localPath, final SizeType sizeType,
			final ImageCallback callback, final Loader loader) {

		// Falls back to an imageCache folder on external storage when no directory was set.
		if (cacheDir == null) {
			setCacheDir(Environment.getExternalStorageDirectory().getPath()
					+ "/imageCache/");
		}

		Bitmap bitmapFromLocal = null;
		try {
			String filePath = imageUrl.replace("/", "_").replace(":", "_");
			bitmapFromLocal = this.loadImageFromLocal(cacheDir + filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (imageViews) {
			ArrayList<ImageLoadJob> imageJobs = imageViews.get(imageUrl);
			if (imageJobs != null) {
				for (ImageLoadJob imageJob : imageJobs) {
					// ImageLoadJob.equals matches an ImageView, so a second request for the same
					// view and URL while one is pending is dropped. A null view never matches, so
					// view-less requests are always queued.
					if (imageJob.equals(imageView)) {
						return null;
					}
				}
			}

			// A job is queued when a download is already pending or there is no cached copy. Only
			// the first queued job falls through to start a thread; later ones wait for that
			// thread's result.
			if ((imageJobs != null && imageJobs.size() > 0)
					|| bitmapFromLocal == null) {
				if (imageJobs == null) {
					imageJobs = new ArrayList<ImageLoadJob>();
					imageViews.put(imageUrl, imageJobs);
				}
				imageJobs.add(new ImageLoadJob(imageView, callback));
				if (imageJobs.size() > 1) {
					return null;
				}
			}
		}

		if (bitmapFromLocal != null) {
			try {
				// The 1 to 4096 bounds match the check in the handler, which applies the same rule
				// to downloaded bitmaps.
				if (imageView != null
						&& bitmapFromLocal.getWidth() > 0
						&& bitmapFromLocal.getWidth() <= 4096
						&& bitmapFromLocal.getHeight() > 0
						&& bitmapFromLocal.getHeight() <= 4096) {
					imageView.setImageBitmap(bitmapFromLocal);
				}
				if (callback != null) {
					callback.imageLoaded(imageView, imageUrl, bitmapFromLocal);
				}
				return bitmapFromLocal;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// One thread per URL runs the loader and always posts a ThreadLoadJob, with a null bitmap
		// for a failed or recycled result, so the queued jobs are always answered.
		new Thread() {
			@Override
			public void run() {
				Bitmap value = loader.load(imageUrl);
				if (value == null || value.isRecycled()) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = new ThreadLoadJob(imageUrl, null);
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = new ThreadLoadJob(imageUrl, value);
					handler.sendMessage(msg);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Per-instance handler that receives ThreadLoadJob messages from the loader threads and
	 * completes every job queued for the URL.
	 */
	private WeakHandler handler = null;
	{
		if (imageViews == null) {
			imageViews = new HashMap<String, ArrayList<ImageLoadJob>>();
		}
		handler = new WeakHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.obj != null && msg.obj instanceof ThreadLoadJob) {
					ThreadLoadJob job = (ThreadLoadJob) msg.obj;
					if (TextUtils.isEmpty(job.url)) {
						return false;
					}
					ArrayList<ImageLoadJob> imageJobs;
					// The list is taken and removed in one locked step, so requests arriving after
					// this start a new download instead of joining a list that has already been
					// handled.
					synchronized (imageViews) {
						imageJobs = imageViews.get(job.url);
						imageViews.remove(job.url);
					}
					if (imageJobs == null) {
						return false;
					}
					for (int i = 0; i < imageJobs.size(); i++) {
						ImageLoadJob imageJob = imageJobs.get(i);
						if (imageJob == null) {
							continue;
						}
						try {
							// a stale tag or an unusable bitmap ends in the failure callback; a job
							// without a view has only its callback
							Object tag = imageJob.imageView == null ? job.url
									: imageJob.imageView.getTag();
							if (tag == null || !tag.equals(job.url)) {
								throw new IllegalStateException();
							}
							Bitmap bitmap = job.bmp;
							if (bitmap == null || bitmap.getWidth() <= 0
									|| bitmap.getWidth() > 4096
									|| bitmap.getHeight() <= 0
									|| bitmap.getHeight() > 4096) {
								throw new IllegalArgumentException();
							}
							if (imageJob.imageView != null) {
								imageJob.imageView.setImageBitmap(bitmap);
							}
							if (imageJob.callback != null) {
								imageJob.callback.imageLoaded(imageJob.imageView,
										job.url, bitmap);
							}
						} catch (Exception ex) {
							if (imageJob.callback != null) {
								imageJob.callback.imageLoaded(imageJob.imageView,
										job.url, null);
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Receives the loaded bitmap, or null when the load failed, the bitmap was unusable or the
	 * view's tag no longer matched.
	 */
	public interface ImageCallback {
		public void imageLoaded(ImageView imageView, String imageUrl,
				Bitmap value);
	}

	/**
	 * Strategy run on the background thread; each public load method supplies one that selects its
	 * source and decode path.
	 */
	private interface Loader {
		public Bitmap load(String imageUrl);
	}

	/**
	 * True from the moment a job is queued for the URL until the handler removes its list.
	 */
	public boolean isImageUrlInLoading(String imageUrl) {
		synchronized (imageViews) {
			ArrayList<ImageLoadJob> imageJobs = imageViews.get(imageUrl);
			return imageJobs != null && imageJobs.size() >= 1;
		}
	}

	/**
	 * Message payload from a loader thread: the URL and the decoded bitmap, which is null on
	 * failure.
	 */
	private class ThreadLoadJob {
		public String url;
		public Bitmap bmp;

		public ThreadLoadJob(String url, Bitmap bmp) {
			this.url = url;
			this.bmp = bmp;
		}
	}

	/**
	 * One waiting request: the view to update, which may be null, and an optional callback.
	 */
	private class ImageLoadJob {
		public ImageView imageView;
		public ImageCallback callback;

		public ImageLoadJob(ImageView imageView, ImageCallback callback) {
			this.imageView = imageView;
			this.callback = callback;
		}

		/**
		 * Compares against an ImageView rather than another job, so loadDrawable can search a job
		 * list by view.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof ImageView)) {
				return super.equals(o);
			} else if (o == imageView) {
				return true;
			}
			return super.equals(o);
		}
	}

	/**
	 * Returns the cached file's bitmap when present; otherwise downloads into the cache file and
	 * decodes it from there through loadImageFromLocal.
	 */
	public Bitmap loadImageFromNet(String imageUrl) {
		if (cacheDir == null) {
			setCacheDir(Environment.getExternalStorageDirectory().getPath()
					+ "/imageCache/");
		}

		InputStream is = null;
		Bitmap bitmap = null;
		try {
			String filePath = imageUrl.replace("/", "_").replace(":", "_");
			String cacheFilePath = cacheDir + filePath;
			bitmap = this.loadImageFromLocal(cacheFilePath);
			if (bitmap != null) {
				return bitmap;
			}

			// The download streams straight into the cache file that the next line decodes from. A
			// failed or cut-off download leaves no cache file behind, so the next load tries again.
			FileOutputStream outputStream = new FileOutputStream(cacheFilePath);
			try {
				is = (InputStream) new URL(imageUrl).getContent();
				byte[] buffer = new byte[2048];
				int buffersize;
				while ((buffersize = is.read(buffer)) > 0) {
					outputStream.write(buffer, 0, buffersize);
				}
			} catch (Exception e) {
				e.printStackTrace();
				new File(cacheFilePath).delete();
				return null;
			} finally {
				if (is != null) {
					is.close();
				}
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			}

			// Removes any bytes cached under this path so the decode below reads the file that was
			// just written.
			this.clean(cacheFilePath);
			bitmap = this.loadImageFromLocal(cacheFilePath);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtil.e(TAG, "OOM loadImageFromNet");
		}
		return bitmap;
	}

	/**
	 * A streamCache hit is decoded directly. On a miss, files under 1 MB are read fully into
	 * memory, stored in streamCache and decoded, while larger files are decoded from disk and
	 * never cached. Failures and out-of-memory errors yield null.
	 */
	public Bitmap loadImageFromLocal(String filePath) {

		Bitmap bitmap = this.decodeBytes(streamCache.get(filePath));

		if (bitmap == null) {
			LogUtil.e("----", "not in streamCache");
			boolean beyongSize = true;
			InputStream is = null;
			ByteArrayOutputStream bos = null;
			try {
				is = new FileInputStream(filePath);

				// available() on a FileInputStream reports the bytes left to read, which here is
				// the file size; a 2 MB file takes the decodeFile path.
				if (is.available() >= F1M) {
					LogUtil.e("----", "size bigger than 1M");
					beyongSize = false;
					bitmap = this.decodeFile(filePath);
				}

				if (beyongSize) {
					LogUtil.e("----", "read to streamCache");
					bos = new ByteArrayOutputStream(1024);
					byte[] buffer = new byte[2048];
					int buffersize;
					while ((buffersize = is.read(buffer)) > 0) {
						bos.write(buffer, 0, buffersize);
					}

					// The bytes are cached before decoding, so a later call for the same path
					// skips the disk even if this decode fails.
					byte[] byteArray = bos.toByteArray();
					streamCache.put(filePath, byteArray);
					bitmap = this.decodeBytes(byteArray);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				LogUtil.e(TAG, "OOM loadImageFromLocal");
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			LogUtil.e("----", "in streamCache");
		}
		return bitmap;
	}

	/**
	 * Returns null for null input, undecodable data or out-of-memory errors. The first decode only
	 * fills outWidth and outHeight.
	 */
	private Bitmap decodeBytes(byte[] byteArray) {
		try {
			if (byteArray != null) {

				BitmapFactory.Options outOptions = new BitmapFactory.Options();
				outOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,
						outOptions);

				// The sample size doubles for each halving until both edges are at most 1024.
				// For example, 3000x2000 becomes 1500x1000 and then 750x500, which gives
				// inSampleSize 4. netOpts is shared by every loader thread, so its sample size is
				// set and used under its lock.
				synchronized (netOpts) {
					netOpts.inSampleSize = 1;
					while (outOptions.outWidth > 1024
							|| outOptions.outHeight > 1024) {
						outOptions.outWidth = outOptions.outWidth / 2;
						outOptions.outHeight = outOptions.outHeight / 2;
						netOpts.inSampleSize *= 2;
					}

					return BitmapFactory.decodeByteArray(byteArray, 0,
							byteArray.length, netOpts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtil.e(TAG, "OOM decodeBytes");
		}
		return null;
	}

	/**
	 * Disk counterpart of decodeBytes, used for files of 1 MB or more, with the same 1024 edge cap
	 * and the same locking of netOpts.
	 */
	private Bitmap decodeFile(String filePath) {
		try {
			if (filePath != null) {

				BitmapFactory.Options outOptions = new BitmapFactory.Options();
				outOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, outOptions);

				synchronized (netOpts) {
					netOpts.inSampleSize = 1;
					while (outOptions.outWidth > 1024
							|| outOptions.outHeight > 1024) {
						outOptions.outWidth = outOptions.outWidth / 2;
						outOptions.outHeight = outOptions.outHeight / 2;
						netOpts.inSampleSize *= 2;
					}

					return BitmapFactory.decodeFile(filePath, netOpts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtil.e(TAG, "OOM decodeFile");
		}
		return null;
	}

	/**
	 * Uses its own Options object, so no lock is needed; on failure or out-of-memory it returns
	 * null.
	 */
	public Bitmap loadLimitSizeImageFromLocal(String filePath, int limitSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			opts.inSampleSize = 1;
			// Same stepping against limitSize. For example, a 2048x1536 image with a limit of 512
			// halves twice and decodes with inSampleSize 4.
			while (opts.outWidth > limitSize || opts.outHeight > limitSize) {
				opts.outWidth = opts.outWidth / 2;
				opts.outHeight = opts.outHeight / 2;
				opts.inSampleSize *= 2;
			}
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtil.e(TAG, "OOM loadLimitSizeImageFromLocal");
		}
		return null;
	}

	/**
	 * Decodes from the cache file when one exists. Otherwise it downloads into memory, writes the
	 * bytes to the cache file and decodes them with a sample size chosen against limitSize.
	 */
	public Bitmap loadLimitSizeImageFromNet(String imageUrl, int limitSize) {
		try {
			String filePath = imageUrl.replace("/", "_").replace(":", "_");
			File file = new File(cacheDir + filePath);

			// An empty cacheDir skips the file cache, so the image is downloaded on every call.
			if (!TextUtils.isEmpty(cacheDir) && file.exists()) {
				return this.loadLimitSizeImageFromLocal(cacheDir + filePath,
						limitSize);
			} else {
				InputStream is = null;
				byte[] bytes = null;
				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();
					is = (InputStream) new URL(imageUrl).getContent();
					byte[] buffer = new byte[2048];
					int buffersize;
					while ((buffersize = is.read(buffer)) > 0) {
						baos.write(buffer, 0, buffersize);
					}
					is.close();
					bytes = baos.toByteArray();
					baos.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					LogUtil.e(TAG, "OOM loadLimitSizeImageFromNet");
					return null;
				} finally {
					if (is != null) {
						is.close();
					}
				}

				// When a write to the cache file fails, the partial file is deleted and the
				// exception is rethrown to the outer catch, which returns null.
				if (!TextUtils.isEmpty(cacheDir)) {
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(bytes);
						fos.flush();
					} catch (IOException e) {
						file.delete();
						throw e;
					} finally {
						fos.close();
					}
				}

				// Same halving as loadLimitSizeImageFromLocal: a 1200x900 image with a limit of
				// 128 halves four times to 75x56 and decodes with inSampleSize 16.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				opts.inSampleSize = 1;
				while (opts.outWidth > limitSize || opts.outHeight > limitSize) {
					opts.outWidth = opts.outWidth / 2;
					opts.outHeight = opts.outHeight / 2;
					opts.inSampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtil.e(TAG, "OOM loadLimitSizeImageFromNet");
		}
		return null;

	}

	/**
	 * Gives the same file name that the loaders derive inline for the cache directory.
	 */
	public String getURLCacheFileName(String url) {
		return url.replace("/", "_").replace(":", "_");
	}

	public void cleanAll() {
	}
}
