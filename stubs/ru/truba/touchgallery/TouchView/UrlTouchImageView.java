// Stand-in for the touchgallery library's UrlTouchImageView (not served by any registry here): a
// page that downloads the image at its URL off the main thread, decodes it with BitmapFactory and
// shows it in its TouchImageView; a failed download leaves the page empty.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UrlTouchImageView extends FrameLayout {

	private final TouchImageView mImageView;

	public UrlTouchImageView(Context context) {
		super(context);
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	public void setUrl(String imageUrl) {
		new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null)
				mImageView.setImageBitmap(bitmap);
		}
	}
}
