/*
 * Dialog that offers two choices: pick an existing photo or take a new picture. Each choice first
 * checks runtime permissions. If one is missing, an alert is shown whose button finishes the host
 * activity. If all are granted, the gallery chooser (request code 1) or the camera capture
 * (request code 2) is started from the host activity. The camera writes into a temp file shared
 * through FileProvider. Results therefore arrive in the activity's onActivityResult, not the
 * fragment's. Cancelling the dialog also finishes the host activity.
 */
package com.valreren.app.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.lang.ref.WeakReference;

public class DeviceImageChooserDialogFragment extends DialogFragment {



    public DeviceImageChooserDialogFragment() {
        super();

    }

    /**
     * getActivity() is null once the fragment is detached, so finishing is skipped then.
     */
    private void finishActivityIfExists() {
        Activity activityCallback = getActivity();
        if (activityCallback != null) {
            activityCallback.finish();
        }
    }

    /**
     * Cancel means back or an outside touch. It closes the host activity, while a dismiss after
     * choosing an item leaves it open.
     */
    @Override
    public void onCancel( DialogInterface dialog) {
        super.onCancel(dialog);
        finishActivityIfExists();
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        // The order is part of the contract. Index 0 (existing photo) and index 1 (take picture)
        // are the cases in the switch below.
        final CharSequence[] items = {
                getString(R.string.choose_existing_photo),
                getString(R.string.take_picture)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Options");

        // The alert's close button may fire after the fragment is detached, when getActivity()
        // would return null. The weak reference keeps the activity captured here reachable without
        // holding it alive.
        final WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                switch (item) {

                    // The gallery path needs only WRITE_EXTERNAL_STORAGE. Permission is not
                    // requested here; the user only sees the warning.
                    case 0: {
                        Activity activity = getActivity();
                        if (activity == null) {
                            // fixme log something
                            break;
                        }
                        // check permission gallery
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // We don't have permission so prompt the user
                            AlertDialog.OnClickListener onCloseAlert = new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reference is null if the activity has already been
                                    // collected, and nothing is finished then.
                                    Activity activity = activityWeakReference.get();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            };

                            UITools.alertUser(getActivity(), getString(R.string.warning_perm_gallery), true, onCloseAlert, null, "ok");
                        } else {
                            takeGalleryImage();
                        }


                        break;
                    }

                    // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either one
                    // is missing, the warning is shown.
                    case 1: {
                        Activity activityCallback = getActivity();
                        if (activityCallback == null) {
                            break;
                        }
                        // check permission camera
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // We don't have permission so prompt the user
                            AlertDialog.OnClickListener onCloseAlert = new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity activity = activityWeakReference.get();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            };

                            UITools.alertUser(getActivity(), getString(R.string.warning_perm_camera), true, onCloseAlert, null, "ok");
                        } else {
                            takeCameraImage();
                        }

                        break;
                    }
                }
            }
        });
        return builder.create();


    }

    public void takeCameraImage() {

        if (getActivity() == null) {
            return;
        }


        // The camera app writes the full image into this file. The same helper should locate it
        // when the result comes back.
        File tempFile = ValrerenSelectPhotoActivity.getTempFile(getActivity());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared in the manifest. Otherwise getUriForFile throws IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),getActivity().getPackageName() + ".provider",tempFile));
        int REQUEST_CAMERA = 2;
        // Started on the activity, so request code 2 arrives in the activity's onActivityResult.
        getActivity().startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void takeGalleryImage() {

        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        String string = "Select Picture";
        Intent chooser = Intent.createChooser(intent, string);
        int SELECT_FILE = 1;
        getActivity().startActivityForResult(chooser, SELECT_FILE);

    }

    @Override
    public void onDismiss( DialogInterface dialog) {
        super.onDismiss(dialog);
        // if onDismiss is called, an option was selected or the dialog was canceled,
        // so the activity is not finished here
    }
}
