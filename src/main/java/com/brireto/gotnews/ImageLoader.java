/*
 * Shows a URL's bitmap in an ImageView at once when it is in a memory map or the FileCache;
 * otherwise it clears the view and fetches the image on one of three pool threads. The fetched
 * body is written into the FileCache file and then read back through the same lookup, so it enters
 * memory too. Back on the main thread, the bitmap is set only if imageViews still maps the view to
 * that URL.
 */
package com.brireto.gotnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnails from memory or the FileCache at once, and downloads the others off the main
 * thread into the FileCache.
 */
public class ImageLoader {

	/**
	 * Built from the context of the first getLoader call; later contexts are not used.
	 */
	private static ImageLoader loader = null;
	
	private FileCache fileCache;
	/**
	 * Holds only bitmaps that decoded, and is read and filled from both the main thread and the
	 * pool threads.
	 */
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	/**
	 * The URL each view wants now, so a recycled row does not get an older download.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private ImageLoader(Context context) {
		this.fileCache = new FileCache(context);
	}
	
	public static synchronized ImageLoader getLoader(Context context) {
		if (loader == null) {
			loader = new ImageLoader(context);
		}
		return loader;
	}
	
	/**
	 * Records the wanted URL before anything else, so a download still pending for the view's
	 * earlier URL fails the check when it ends. An empty URL clears the view and fetches nothing.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		this.imageViews.put(imageView, url);
		Bitmap bitmap = url.equals("") ? null : this.getCachedBitmap(url);
		// Set even when null, so a reused view drops its previous picture while the download runs.
		imageView.setImageBitmap(bitmap);
		if (bitmap == null && !url.equals("")) {
			this.executor.submit(new Runnable() {
				@Override
				public void run() {
					final Bitmap downloaded = ImageLoader.this.download(url);
					ImageLoader.this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (downloaded != null && url.equals(ImageLoader.this.imageViews.get(imageView))) {
								imageView.setImageBitmap(downloaded);
							}
						}
					});
				}
			});
		}
	}
	
	private Bitmap getCachedBitmap(String url) {
		Bitmap bitmap = this.memoryCache.get(url);
		if (bitmap == null) {
			// only a memory miss touches the disk
			File file = this.fileCache.getFile(url);
			// A file that does not decode gives null and is not stored in memory.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					this.memoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}
	
	private Bitmap download(String url) {
		File file = this.fileCache.getFile(url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			try {
				Utils.CopyStream(input, output);
			} finally {
				output.close();
				input.close();
			}
		} catch (IOException e) {
			// an incomplete copy is no thumbnail: the next display fetches it again
			file.delete();
			Log.w("ImageLoader", e);
			return null;
		}
		return this.getCachedBitmap(url);
	}
}
