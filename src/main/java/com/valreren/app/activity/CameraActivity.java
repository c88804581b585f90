/*
 * Launches the system camera when the activity is first created, works out which file really holds
 * the captured image, and returns a processed copy to the caller. Up to three candidate locations
 * are kept in static fields: a MediaStore row inserted before launch and passed as the camera's
 * output, the newest gallery rows queried after the result, and the data URI of the returned
 * intent. onCameraIntentResult chooses among them, turns content URIs into file URIs, then calls
 * onPhotoUriFound or onPhotoUriNotFound. onPhotoUriFound decodes the image, rotates it by its EXIF
 * orientation, saves it under a fixed name through PhotoManager, returns that file's URI and
 * deletes leftover copies. The static fields are carried across recreation through the saved
 * instance state.
 */
package com.valreren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.BitmapHelper;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ExifTools;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Bus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

/**
 * The capture state is held in static fields, so every instance of this activity reads and
 * overwrites the same values.
 */
public class CameraActivity extends AppCompatActivity {
	/**
	 * Handler for retrieved photo URIs and orientation.
	 */
	protected static Uri photoUri;
	/**
	 * Taken from the ORIENTATION column of the accepted gallery row and kept with the saved state;
	 * the rotation applied in onPhotoUriFound comes from EXIF instead.
	 */
	protected static int rotateXDegrees;
	/**
	 * Content URI of the MediaStore row inserted in startCameraIntent and passed as EXTRA_OUTPUT,
	 * or null when no output URI was requested; onCameraIntentResult may swap it with photoUri.
	 */
	protected static Uri preDefinedCameraUri;
	/**
	 * Second-newest gallery image taken after the camera started; onPhotoUriFound deletes it
	 * unless it matches one of the other two URIs.
	 */
	protected static Uri photoUriIn3rdLocation;

	/**
	 * Only list files that were created after dateCameraIntentStarted.
	 */
	protected static Date dateCameraIntentStarted;

	/**
	 * Tag for states.
	 */
	private static final String PHOTO_URI_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.PHOTO_URI_STATE";
	private static final String ROTATE_X_DEGREES_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.ROTATE_X_DEGREES_STATE";
	private static final String DATE_CAMERA_INTENT_STARTED_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.dateCameraIntentStarted";
	private static final String CAMERA_PIC_URI_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.CAMERA_PIC_URI_STATE";
	/**
	 * onPhotoUriFound repeats this same literal rather than this constant, so both must change
	 * together.
	 */
	private static final String CAMERA_TMP = "com.valreren.app.activity.CameraActivity.CAMERA_TMP.jpg";
	/**
	 * onActivityResult handles only results carrying this request code.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	public static final int SELECT_PICTURE = 1;
	public static final int TAKE_PICTURE = 2;


	Bus bus = ValrerenApplication.bus;

	/**
	 * Turns a content URI into a file URI by reading the DATA column of the first row. A null or
	 * non-content URI is returned unchanged, and any failure, such as an empty or null cursor, is
	 * swallowed so the input comes back as it was.
	 */
	private Uri getFileUriFromContentUri(Uri uri) {

		try {
			if (uri != null && uri.toString().startsWith("content")) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query( uri, proj, null, null,null);
				try {
					cursor.moveToFirst();
					uri =  Uri.fromFile(new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) { }
		return uri;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for any other request code are passed to super and otherwise ignored.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
				onCameraIntentResult(requestCode, resultCode, data);
				finishActivity(requestCode);
		}
	}


	/**
	 * Called after the result from the Camera Intent is available.
	 *
	 * @param requestCode The integer request code originally supplied to startActivityForResult(),
	 *            allowing you to identify who this result came from.
	 * @param resultCode The integer result code returned by the child activity through its setResult().
	 * @param data An Intent, which can return result data to the caller (various data can be attached
	 *            to Intent "extras").
	 */
	protected void onCameraIntentResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Cleared so that only a location found in this result, or one of the fallbacks below,
			// can be chosen.
			photoUri = null;
			Cursor cursor = null;
			try {

				final String[] imageColumns = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.ImageColumns.ORIENTATION,MediaStore.Images.ImageColumns.DATE_TAKEN };
				// Sorting by _ID descending puts the most recently added image in the first row.
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null,MediaStore.Images.ImageColumns._ID + " DESC");

				if (cursor.moveToFirst()) {
					String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					photoUri = Uri.fromFile(new File(photoPath));

					if (photoUri != null) {
						final Date dateTaken = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));

						// The newest row is accepted only if it was taken after startCameraIntent
						// stamped the start time. For example, with a start at 1000 ms and a
						// DATE_TAKEN of 900 ms, the row is rejected and the fallbacks below apply.
						if (dateTaken.after(dateCameraIntentStarted)) {
							rotateXDegrees = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
						} else {
							photoUri = null;
						}
					}



					// This is always true after a successful moveToFirst. With a single row,
					// moveToNext lands past the end, getString throws, and the catch logs it while
					// keeping the photoUri already chosen.
					if (!cursor.isAfterLast()) {

						cursor.moveToNext();

						final String photoPathIn3rdLocation = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));


						final Date dateTaken = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));


						// A second image newer than the start is remembered as an extra copy for
						// later deletion.
						if (dateTaken.after(dateCameraIntentStarted)) {

							photoUriIn3rdLocation = Uri.fromFile(new File(photoPathIn3rdLocation));
						}



					}
				}

			} catch (final Exception e) {
				logException(e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			if (photoUri == null) {



				// This falls back to the URI the camera returned. A null data intent throws here,
				// and the exception is swallowed.
				try { photoUri = (Uri) data.getData(); } catch (Exception e) {}
			}

			if (photoUri == null) {
				// The last fallback is the output URI handed to the camera.
				photoUri = preDefinedCameraUri;
			}

			try {
				if (photoUri != null) {
					File f = new File(photoUri.getPath());

					if (f.length() <= 0) {
						if (preDefinedCameraUri != null) {
							Uri tmp = photoUri;
							photoUri = preDefinedCameraUri;
							preDefinedCameraUri = tmp;
						}
					}
				}
			} catch (Exception e) {}

			// Normalising both to file URIs lets the equality checks below and the later deletion
			// compare like with like.
			photoUri = getFileUriFromContentUri(photoUri);
			preDefinedCameraUri = getFileUriFromContentUri(preDefinedCameraUri);


			try {
				if (photoUriIn3rdLocation != null) {
					// A third location equal to either other URI is dropped so that
					// onPhotoUriFound does not delete the photo itself.
					if (photoUriIn3rdLocation.equals(photoUri) || photoUriIn3rdLocation.equals(preDefinedCameraUri)) {
						photoUriIn3rdLocation = null;
					} else {
						photoUriIn3rdLocation = getFileUriFromContentUri(photoUriIn3rdLocation);
					}
				}
			} catch (Exception e) {}

			if (photoUri != null) {
				onPhotoUriFound();
			} else {
				onPhotoUriNotFound();
			}
		} else if (resultCode == RESULT_CANCELED) {
			onCanceled();
		} else {
			onCanceled();
		}
	}


	/**
	 * Called when the Camera Intent was cancelled.
	 */
	protected void onCanceled() {
		logMessage("Camera Intent was canceled");

		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity is still waiting for the camera it started, whose state comes back
		// in onRestoreInstanceState.
		if (savedInstanceState == null) {
			startCameraIntent();
		}
	}

	/**
	 * Called when the user took a photo and the resulting image is available.
	 */
	@SuppressWarnings("deprecation")
	protected void onPhotoUriFound() {
		logMessage("Your photo is stored under: " + photoUri.toString());

		PhotoManager photoManager = ValrerenContext.getInstance().getPhotoManager();

		Bitmap decoded = BitmapHelper.readBitmap(this, photoUri, false);
		WeakReference<Bitmap> bitmap = new WeakReference<>(decoded);

		// The unrotated image is saved first under the fixed name. The second savePhoto call below
		// overwrites it with the rotated bitmap.
		photoManager.savePhoto("com.valreren.app.activity.CameraActivity.CAMERA_TMP.jpg", null, decoded);

		// Orientation is read from the file's EXIF data through its path, so photoUri must already
		// be a file URI at this point.
		int orientation = ExifTools.getCameraPhotoOrientation(this, photoUri, photoUri.getPath());
		Bitmap rotated = BitmapTools.rotateBitmap(decoded, orientation);
		WeakReference<Bitmap> orientB = new WeakReference<>(rotated);
		bitmap.clear();

		photoManager.savePhoto("com.valreren.app.activity.CameraActivity.CAMERA_TMP.jpg", null, rotated);
		orientB.clear();

		// The result points at PhotoManager's copy for the fixed name, not at the camera's own
		// file.
		File file = photoManager.getFileHashed("com.valreren.app.activity.CameraActivity.CAMERA_TMP.jpg", null);
		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent();
		intent.setData(uri);

		setResult(RESULT_OK, intent);


		// After a swap in onCameraIntentResult, this slot can hold the unused candidate, so it is
		// deleted only when it differs from the chosen photo.
		if (preDefinedCameraUri != null && !(preDefinedCameraUri.equals(photoUri))) {
			BitmapHelper.deleteImageWithUriIfExists(preDefinedCameraUri, this);
		}


		if (photoUriIn3rdLocation != null) {
			BitmapHelper.deleteImageWithUriIfExists(photoUriIn3rdLocation, this);
		}


		finish();

	}

	/**
	 * Called when the photo could not be retrieved from the Camera Intent result.
	 */
	protected void onPhotoUriNotFound() {
		logMessage("Could not find a photoUri that is != null");
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Each key exists only if its value was non-null when the state was saved.
		if (savedInstanceState.containsKey(DATE_CAMERA_INTENT_STARTED_STATE)) {
			dateCameraIntentStarted = DateHelper.stringToDate(savedInstanceState.getString(DATE_CAMERA_INTENT_STARTED_STATE));
		}

		if (savedInstanceState.containsKey(CAMERA_PIC_URI_STATE)) {
			preDefinedCameraUri = Uri.parse(savedInstanceState.getString(CAMERA_PIC_URI_STATE));
		}

		if (savedInstanceState.containsKey(PHOTO_URI_STATE)) {
			photoUri = Uri.parse(savedInstanceState.getString(PHOTO_URI_STATE));
		}

		// getInt yields 0 when the key is absent.
		rotateXDegrees = savedInstanceState.getInt(ROTATE_X_DEGREES_STATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (dateCameraIntentStarted != null) {
			outState.putString(DATE_CAMERA_INTENT_STARTED_STATE, DateHelper.dateToString(dateCameraIntentStarted));
		}

		if (preDefinedCameraUri != null) {
			outState.putString(CAMERA_PIC_URI_STATE, preDefinedCameraUri.toString());
		}

		// store the path to photo in case the Activity gets destroyed
		if (photoUri != null) {
			outState.putString(PHOTO_URI_STATE, photoUri.toString());
		}

		// same goes for the photo orientation
		outState.putInt(ROTATE_X_DEGREES_STATE, rotateXDegrees);
	}

	/**
	 * Starts the Camera App.
	 */
	protected void startCameraIntent() {
		// Without mounted external storage, no camera is launched.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
				final String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
				final String type = Build.TYPE.toLowerCase(Locale.ENGLISH);
				final String device = Build.DEVICE.toLowerCase(Locale.ENGLISH);
				final String id = Build.ID.toLowerCase(Locale.ENGLISH);
				final String release = Build.VERSION.RELEASE.toLowerCase(Locale.ENGLISH);

				// Decide per device whether the camera gets a predefined output URI
				boolean needsOutputUri = manufacturer.contains("samsung");

				// Combined with the initial value, this makes needsOutputUri true for every maker
				// except Sony. For Sony, only the device-based checks below that do not require
				// Samsung can still set it.
				if (!manufacturer.contains("samsung") && !manufacturer.contains("sony")) {
					needsOutputUri = true;
				}
				if (manufacturer.contains("samsung") && model.contains("galaxy nexus")) {
					needsOutputUri = true;
				}
				if (manufacturer.contains("samsung") && model.contains("gt-n7000") && id.contains("imm76l")) {
					needsOutputUri = true;
				}
				if (type.contains("userdebug") && device.contains("ariesve")) {
					needsOutputUri = true;
				}
				if (type.contains("userdebug") && device.contains("crespo")) {
					needsOutputUri = true;
				}
				if (manufacturer.contains("samsung") && model.contains("sgh-t999l")) {
					needsOutputUri = true;
				}
				if (device.contains("cooper")) {
					needsOutputUri = true;
				}
				if (type.contains("userdebug") && device.contains("t0lte")) {
					needsOutputUri = true;
				}
				if (type.contains("userdebug") && device.contains("kot49h")) {
					needsOutputUri = true;
				}
				if (type.contains("userdebug") && device.contains("t03g")) {
					needsOutputUri = true;
				}
				if (type.contains("userdebug") && device.contains("gt-i9100")) {
					needsOutputUri = true;
				}

				// The time is stamped just before launch so that older gallery rows can be
				// rejected in onCameraIntentResult.
				dateCameraIntentStarted = new Date();

				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


				if (needsOutputUri) {
					final String fileName = System.currentTimeMillis() + ".jpg";
					final ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					// This inserts a MediaStore row titled with the current millis, for example
					// 12345.jpg, and its content URI becomes the camera's output target.
					preDefinedCameraUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, preDefinedCameraUri);
				}

				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch (final ActivityNotFoundException e) {
				// Only a missing camera app is caught here. The activity is not finished on this
				// path.
				logException(e);
				onCouldNotTakePhoto();
			}
		} else {
			onSdCardNotMounted();
		}
	}

	/**
	 * Logs an exception.
	 *
	 * @param e The Exception.
	 */
	protected void logException(Exception e) {

		// Only the exception's toString is logged, without a stack trace.
		logMessage(e.toString());
	}

	/**
	 * Logs a message.
	 *
	 * @param message The Message.
	 */
	protected void logMessage(String message) {
		Tools.logMessage(message);
	}

	/**
	 * Called when the Camera App could not be found on the device.
	 */
	protected void onCouldNotTakePhoto() {

		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(getApplicationContext(), getString(R.string.error_no_camera), 1).show();

	}

	/**
	 * Called when the SD card could not be accessed.
	 */
	protected void onSdCardNotMounted() {

		Toast.makeText(getApplicationContext(), getString(R.string.error_sd_card_not_mounted), 1).show();

	}

}
