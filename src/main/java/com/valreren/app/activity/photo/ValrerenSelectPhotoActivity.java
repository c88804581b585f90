/*
 * Gets a photo from the camera or the gallery, lets the user crop it with uCrop, and returns the
 * cropped image's URI to the caller. onCreate reads the FORCE_ASPECT_RATIO extra and checks the
 * storage and camera permissions. It then shows the chooser dialog, either at once or after
 * onRequestPermissionsResult accepts the grant. onActivityResult receives the camera or gallery
 * result, starts uCrop on that image, and on UCrop.REQUEST_CROP sets RESULT_OK with the crop URI
 * and finishes. Any non-OK result at any stage finishes the activity without setting a result.
 */
package com.valreren.app.activity.photo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.camera.DeviceImageChooserDialogFragment;
import com.valreren.app.utils.UITools;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ValrerenSelectPhotoActivity extends FragmentActivity {
    /**
     * Request codes that onActivityResult switches on, with TAKE_PHOTO derived as 2. They must
     * stay distinct from each other and from UCrop.REQUEST_CROP, because all three share one
     * switch.
     */
    public final static int SELECT_PICTURE = 1;
    public final static int TAKE_PHOTO = SELECT_PICTURE + 1;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int REQUIRED_PERMISSIONS = 1;

    private ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Boolean Intent extra read in onCreate; when true, crops are locked to a square with a
     * smaller output cap.
     */
    public static final String FORCE_ASPECT_RATIO = "FORCE_ASPECT_RATIO";
    /**
     * Name given to getFileHashed to get the crop destination. Both the camera and the gallery
     * branch crop into this same file, so each crop overwrites the last one.
     */
    private static final String SELECT_TEMP_IMAGE = "temp_image.jpg";
    /**
     * Tag that lets initDialog find a chooser that is already shown, for example after the
     * activity is recreated, so a second one is not added.
     */
    private static final String SELECT_PHOTO_TAG = "SELECT_PHOTO_TAG";

    private boolean force_aspect_ration = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelling in the camera, the gallery or the crop screen lands in the else branch. The
        // activity then finishes without calling setResult, so the caller gets the activity's
        // default cancelled result.
        if(resultCode == RESULT_OK) {
            Intent intent = new Intent();
            switch (requestCode) {
                case TAKE_PHOTO:
                    // The camera branch reads the capture from the fixed path that getTempFile
                    // returns.
                    File file = getTempFile(this);
                    // The file is wrapped in a content URI under the authority packageName +
                    // ".provider" so uCrop can read it. This authority must match the FileProvider
                    // the app declares, or getUriForFile throws.
                    Uri sourceUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    Uri destinationUri = Uri.fromFile(valrerenContext.getPhotoManager().getFileHashed(SELECT_TEMP_IMAGE, null));

                    // Edit picture
                    UCrop.Options options = new UCrop.Options();
                    options.setHideBottomControls(true);
                    options.setShowCropGrid(false);
                    options.setToolbarTitle(getString(R.string.edit_photo));
                    // By default the output is capped at 1024x1024 pixels and the user may crop to
                    // any shape.
                    UCrop ucrop = UCrop.of(sourceUri, destinationUri)
                            .withOptions(options)
                            .withMaxResultSize(1024, 1024);
                    // With the flag set, the 16:16 ratio locks the crop to a square, and the
                    // 400x400 cap replaces the earlier 1024 cap.
                    if (force_aspect_ration) {
                        ucrop.withAspectRatio(16, 16);
                        ucrop.withMaxResultSize(400, 400);
                    }
                    ucrop.start(this);
                    break;
                case SELECT_PICTURE:
                    // If the picker returns no URI, no crop starts and this branch finishes the
                    // activity without setting a result.
                    if(data != null && data.getData() != null) {

                        Uri picUri = data.getData();
                        Uri destinationUri2 = Uri.fromFile(valrerenContext.getPhotoManager().getFileHashed(SELECT_TEMP_IMAGE, null));

                        // Edit picture
                        UCrop.Options options2 = new UCrop.Options();
                        options2.setHideBottomControls(true);
                        options2.setShowCropGrid(false);
                        options2.setToolbarTitle(getString(R.string.edit_photo));
                        UCrop ucrop2 = UCrop.of(picUri, destinationUri2)
                                .withOptions(options2)
                                .withMaxResultSize(1024, 1024);
                        if (force_aspect_ration) {
                            ucrop2.withAspectRatio(16, 16);
                            ucrop2.withMaxResultSize(400, 400);
                        }
                        ucrop2.start(this);
                    } else {
                        finish();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // UCrop.getOutput pulls the cropped file's URI from the crop result. It is
                    // forwarded as the data of a fresh intent, so the caller reads it with
                    // getData().
                    Uri resultUri = UCrop.getOutput(data);
                    intent.setData(resultUri);
                    setResult(RESULT_OK, intent);
                    finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Always the same file in the app-specific external pictures directory, so each new capture
     * replaces the previous one. The method is public and static so code outside this activity can
     * point the camera at the same path.
     */
    public static File getTempFile(Context context) {
        File outputDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(outputDir, "tempfile.jpg");
    }

    private void initDialog() {
        Fragment old = getSupportFragmentManager().findFragmentByTag(SELECT_PHOTO_TAG);
        // The chooser is shown only when none with this tag is attached yet.
        if (old == null) {
            DeviceImageChooserDialogFragment di = new DeviceImageChooserDialogFragment() ;
            di.show(getSupportFragmentManager(), SELECT_PHOTO_TAG);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to false, which keeps the free-form 1024 px crop.
        if(getIntent().getBooleanExtra(FORCE_ASPECT_RATIO, false)) {
            force_aspect_ration = true;
        }

        // The chooser opens at once only when both storage-write and camera are already granted.
        // Otherwise both permissions are requested together, and the chooser is opened later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initDialog();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        REQUIRED_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        REQUIRED_PERMISSIONS);
            }
        }
    }

    /**
     * Walks the parallel permissions and grantResults arrays with index c and returns true as soon
     * as storage-write appears granted. If it is not found granted there, it falls back to the
     * current grant state of storage-write. Camera never affects the outcome: storage granted with
     * camera denied still gives true.
     */
    private boolean permissionsForDialogGranted(String[] permissions, int[] grantResults) {
        int c = 0;
        boolean value = false;
        for (int el : grantResults) {
            if (permissions[c].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && el == PackageManager.PERMISSION_GRANTED)
                return true;
            c++;
        }

        boolean writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // only the storage permission is required
        value = writeExternalStoragePermission;
        return value;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUIRED_PERMISSIONS:
                // An empty grantResults array, as from an interrupted request, takes the else
                // branch and shows the warning instead of the chooser.
                if (grantResults.length > 0 && permissionsForDialogGranted(permissions, grantResults)) {
                    // Permission is granted.
                    initDialog();

                } else {
                    // Explain to the user that the feature requires a permission
                    // and offer to open the app settings.
                    UITools.alertUser(this, getString(R.string.warning_perm_gallery), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme with this app's package name selects which
                            // app's details page the settings screen opens.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            // The activity ends in both cases, so after changing a permission in
                            // settings the caller must start it again to retry.
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, getString(R.string.go_settings));
                }
                break;
        }
    }
}
