package com.jalletec.portal.android.widget.webimage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that shows a remote image. Callers set the view's tag to the url right after
 * setImageWithURL, so a download that ends after the row was reused for another url is dropped.
 */
public class WebImageView extends ImageView {

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the placeholder at once, then the image once it is downloaded off the main thread.
	 */
	public void setImageWithURL(Context ctx, final String url, Drawable placeholder) {
		Bitmap cached = url == null ? null : sCache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageDrawable(placeholder);
		if (url == null || url.trim().length() == 0) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				final Bitmap image = bitmap;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(getTag())) {
							setImageBitmap(image);
						}
					}
				});
			}
		});
	}
}
