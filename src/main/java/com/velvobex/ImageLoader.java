/*
 * A cached bitmap is shown at once. Otherwise the view gets the stub and one of five pool threads
 * downloads and decodes the url. The result is put in the shared cache and posted back to the main
 * thread. imageViews records each view's latest url, so a late result for an older url is dropped.
 */
package com.velvobex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for list rows off the main thread. R.drawable.stub shows until the image has
 * arrived; a view that was given another url meanwhile keeps that one.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader shares it; nothing here removes entries.
	 */
	static Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let discarded views be collected without clearing their entries by hand.
	 */
	Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executorService = Executors.newFixedThreadPool(5);
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.stub);
			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	class PhotoLoader implements Runnable {
		String url;
		ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			try {
				InputStream is = new URL(url).openStream();
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// A stream that does not decode to an image gives null; nothing is cached and the
				// stub stays.
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
