/*
 * Keeps a disk cache of remote images, with one folder per event or a shared "global" folder when
 * no event is given. Each file is named by Tools.md5 of the full source string plus the extension
 * from the source's last path segment. getBitMapCache serves the cached file when it exists;
 * otherwise it may download the image, decode it and write it back through savePhoto.
 * setBitMapInImageViewFromUrl runs that lookup on an AsyncTask and shows the result. The remaining
 * methods return a fixed ImageConfig for each screen.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.Storage;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.ImageConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class PhotoManager extends BaseManager {

	/**
	 * The folder is built by plain string concatenation with no separator added, so
	 * Storage.imageDir must end with one. The folder is created on the first call that finds it
	 * missing, so every lookup below has this side effect.
	 */
	public File getDir(AppEvent appEvent) {
		String dir = Storage.imageDir(context);
		if (appEvent == null) {
			dir += "global";
		} else {
			dir += appEvent.id;
		}
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * Expects a name that is already hashed and does no hashing itself.
	 */
	private File getFile(String hash, AppEvent appEvent) {
		File file = new File(getDir(appEvent), hash);
		return file;
	}

	/**
	 * Returns null if hashing throws, and the file itself may not exist yet.
	 */
	public File getFileHashed(String src, AppEvent appEvent) {
		File file = null;
		try {
			String hash = getHash(src);
			file = new File(getDir(appEvent), hash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return file;
	}

	public String getHash(String src) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		int indexLastSlash = src.lastIndexOf('/');
		// The pre-increment skips the slash itself, and turns -1 (no slash) into 0 so the whole
		// string is used.
		String name = src.substring(++indexLastSlash, src.length());

		String[] arrayName = name.split("\\.");
		String extension = arrayName[arrayName.length - 1];

		String hash = Tools.md5(src) + "." + extension;
		return hash;
	}

	/**
	 * Only tests that the hashed file exists and never decodes it, so a corrupt file still counts
	 * as cached.
	 */
	public boolean hasPhoto(String src, AppEvent appEvent) {
		String hash = null;
		try {
			hash = getHash(src);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		File file = getFile(hash, appEvent);
		return file.exists();
	}

	/**
	 * Writes nothing when hashing fails or the bitmap is null. Any existing file with the same
	 * hash is overwritten.
	 */
	public void savePhoto(String src, AppEvent appEvent, Bitmap bitmap) {
		String hash = null;
		try {
			hash = getHash(src);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (hash == null) {
			Tools.debugMessage(getContext(),"no se ha podido guardar la foto");
			return;
		}
		if (bitmap == null) {
			return;
		}

		File file = getFile(hash, appEvent);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// PNG is chosen only when Tools.getMimeType reports exactly "image/png". Every other type,
		// including an unknown one, is re-encoded as JPEG whatever the file extension says.
		Bitmap.CompressFormat extension = Bitmap.CompressFormat.JPEG;
		String mimeType = Tools.getMimeType(src);
		if (mimeType != null && mimeType.equals("image/png")) {
			extension = Bitmap.CompressFormat.PNG;
		}
		// Quality 100 is the highest JPEG quality; Android ignores the quality value for lossless
		// PNG.
		bitmap.compress(extension, 100, out);

		if (out != null) {
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same lookup with downloading enabled.
	 */
	public Bitmap getBitMapCache(String src, AppEvent appEvent) {
		return getBitMapCache(src, appEvent, true);
	}

	/**
	 * A cached file always wins, whatever the dowload flag is. A missing file returns null when
	 * dowload is false or no connection is reported, and triggers a download otherwise. Network
	 * errors are logged and give null.
	 */
	public Bitmap getBitMapCache(String src, AppEvent appEvent, Boolean dowload) {
		Bitmap image = null;
		if (src == null) {
			Tools.debugMessage(getContext(),"no hay src");
			return null;
		}

		String hash = null;
		try {
			hash = getHash(src);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (hasPhoto(src, appEvent)) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes cached files at 4 bytes per pixel.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			image = getBitmap(src, appEvent, options);
		} else if (dowload) {
			if (!Tools.existConnection(context)) {
				return null;
			}
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL url = new URL(src);

				connection = (HttpURLConnection) url.openConnection();

				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();

				// decodeStream returns null for data it cannot decode. savePhoto then writes
				// nothing for the null bitmap, so nothing is cached and null is returned.
				image = BitmapFactory.decodeStream(input);
				savePhoto(src, appEvent, image);
				Tools.logMessage("Descargamos y guardamos la imagen");
			} catch (MalformedURLException e) {
				Tools.logErrorMessage(e.getMessage());
			} catch (IOException e) {
				Tools.logErrorMessage(e.getMessage());
			} catch (NullPointerException ex) {
				Tools.logErrorMessage("error save image");
				image = null;
			} finally {
				// The stream is closed and the connection dropped on success and on every caught
				// failure.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						Tools.logErrorMessage(e.getMessage());
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return image;
	}

	/**
	 * Returns null when the file is missing or cannot be decoded, and also when decoding runs out
	 * of memory, which is caught here rather than passed on.
	 */
	public Bitmap getBitmap(String src, AppEvent appEvent,
			BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			String hash = getHash(src);
			bitmap =BitmapFactory.decodeFile(String.valueOf(getFile(hash,
					appEvent)), options);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e){
			return null;
		}

		return bitmap;
	}

	/**
	 * Copies the stream into the event's directory under the given name, not under the hashed
	 * name, and closes both streams, also when a read or write throws.
	 */
	public void copy(InputStream input, String name, AppEvent appEvent)
			throws IOException {
		File file = new File(getDir(appEvent), name);

		try (OutputStream out = new FileOutputStream(file); input) {
			byte[] buf = new byte[1024];
			int len;
			// The loop stops when read returns -1 at end of stream, and also on a 0 read.
			while ((len = input.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Returns at once; the lookup, and any download, happens on the task's background thread.
	 */
	public void setBitMapInImageViewFromUrl(ImageView image, String src,
			AppEvent appEvent) {
		new LoadBitMapInIMageViewTask(image, src, appEvent).execute();
	}

	/**
	 * A raw AsyncTask, so params and result are typed as Object.
	 */
	private class LoadBitMapInIMageViewTask extends AsyncTask {

		/**
		 * Holds the view weakly so a pending download does not keep it alive; the view may be gone
		 * by the time the result arrives.
		 */
		private WeakReference<ImageView> imageViewReference;

		private String url;

		private AppEvent appEvent;

		public LoadBitMapInIMageViewTask(ImageView image, String src,
				AppEvent appEvent) {
			imageViewReference = new WeakReference<ImageView>(image);
			this.url = src;
			this.appEvent = appEvent;
		}

		@Override
		protected Bitmap doInBackground(Object[] params) {
			// Goes through valrerenContext's PhotoManager rather than this instance, with
			// downloading enabled.
			return valrerenContext.getPhotoManager().getBitMapCache(url,
					appEvent);
		}

		/**
		 * Runs on the UI thread, and sets the bitmap only when one was produced and the view still
		 * exists.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				return;
			}
			if (result instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) result;
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}

			}

		}

	}

	///////////////////////////////////////////////////////
	// CONFIGURATIONS ////////////////////////////////////
	///////////////////////////////////////////////////////

	public ImageConfig getAppEventDetailConfig() {
		// Each config method builds a new ImageConfig on each call from a flag, a colour value and
		// a placeholder drawable.
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getAppEventListConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getAttendeeListConfig() {
		return new ImageConfig(true, R.color.stroke_color,
				R.drawable.default_avatar);
	}

	public ImageConfig getAttendeeDetailConfig() {
		return new ImageConfig(true, R.color.stroke_color_2,
				R.drawable.default_avatar);
	}

	public ImageConfig getCommentAddImagePreviewConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

    public ImageConfig getCommentAddImagePreviewMinConfig() {
        // Unlike the others, this passes a colour int from Color.parseColor, which throws
        // IllegalArgumentException if the theme string cannot be parsed.
        return new ImageConfig(false, Color.parseColor(ColorFaker.get_theme_ui_color()),
                R.drawable.ic_no_image);
    }

	public ImageConfig getCommentImageConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getExhibitorListConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getExhibitorDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getGalleryListConfig() {
		// The only config here that passes null instead of a placeholder drawable.
		return new ImageConfig(false, R.color.stroke_color, null);

	}

	public ImageConfig getGalleryDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getGenericItemDetailConfig(Boolean circle) {
		return new ImageConfig(circle, R.color.stroke_color,
                R.drawable.ic_no_image);
	}

	public ImageConfig getGenericItemListConfig(boolean circle) {
		return new ImageConfig(circle, R.color.stroke_color,
                R.drawable.ic_no_image);
	}

	public ImageConfig getLogoHomeConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getMapDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getMapListConfig() {
		// The only config that uses the map placeholder drawable.
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_map_default_no_image);

	}

	public ImageConfig getMessageListConfig() {
		return new ImageConfig(true, R.color.stroke_color,
				R.drawable.default_avatar);
	}

	public ImageConfig getShowImageConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	/**
	 * The colour value comes from the caller instead of a fixed resource.
	 */
	public ImageConfig getSpeakerListConfig(Integer parseColor) {
		return new ImageConfig(true, parseColor,
				R.drawable.default_avatar);
	}
	
	public ImageConfig getSelectSpeakerConfig(Integer parseColor) {
        return new ImageConfig(true, parseColor,
                R.drawable.ic_user_group_small);
    }

	public ImageConfig getSpeakerDetailConfig() {
		return new ImageConfig(true, R.color.stroke_color,
				R.drawable.default_avatar);
	}

	public ImageConfig getSponsorDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getSponsorHomeListConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}

	public ImageConfig getSponsorListConfig() {
		return new ImageConfig(false, R.color.stroke_color,
				R.drawable.ic_no_image);
	}
	
	public ImageConfig getUserDrawerConfig() {
	    return new ImageConfig(true, R.color.stroke_color, R.drawable.default_avatar);
	}

	public ImageConfig getAgendaQuestionListConfig(Integer parseColor) {
		return new ImageConfig(true, parseColor,
				R.drawable.ic_user_group_small);
	}

    

	public PhotoManager(Context context) {
		super(context);
	}

}
