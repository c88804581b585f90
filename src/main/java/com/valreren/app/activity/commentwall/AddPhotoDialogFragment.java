package com.valreren.app.activity.commentwall;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valreren.app.R;
import com.valreren.app.camera.DeviceImageChooserDialogFragment;
import com.valreren.app.utils.UITools;

/**
 * Choice dialog for a comment photo: pick from the gallery, take a picture, or, when an image is
 * already attached, delete it.
 */
public class AddPhotoDialogFragment extends DeviceImageChooserDialogFragment {

  /**
   * The flag decides whether the third "delete" item is shown; it travels in the arguments bundle
   * so it survives fragment re-creation.
   */
  public static AddPhotoDialogFragment newInstance(boolean hasImageForSend) {
    AddPhotoDialogFragment fragment = new AddPhotoDialogFragment();
    Bundle args = new Bundle();
    args.putBoolean("hasImageForSend", hasImageForSend);
    fragment.setArguments(args);
    return fragment;
  }

  @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    final CharSequence[] items;

    // getArguments() is only non-null when the fragment was built through newInstance.
    boolean hasImageForSend = getArguments().getBoolean("hasImageForSend");
    if (hasImageForSend) {
      items = new CharSequence[] {
          getString(R.string.choose_existing_photo), getString(R.string.take_picture),
          getString(R.string.delete_image)
      };
    } else {
      items = new CharSequence[] { getString(R.string.choose_existing_photo), getString(R.string.take_picture) };
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The indexes handled below follow the order of items: 0 gallery, 1 camera, 2 delete, and 2
    // can only arrive when hasImageForSend was true.
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int index) {
        switch (index) {
          case 0:
            // Compruebo que el usuario nos haya dado o no permisos para leer la galería
            if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
              // Ya tenemos permisos, así que hacemos el proceso normal
              takeGalleryImage();
            } else {
              // No hay permisos, le mostramos al usuario un mensaje para informar
              UITools.alertUser(getActivity(), getString(R.string.warning_perm_gallery), Boolean.TRUE,
                  new DialogInterface.OnClickListener() {
                    // The listener only closes the alert; no permission request is started from
                    // here.
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                  }, null, "ok");
            }
            break;
          // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is missing,
          // only the warning is shown.
          case 1:

            // Compruebo que el usuario nos haya dado o no permisos para leer la galería y hacer la foto
            if (
                // Todos los permisos concedidos
                ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(
                        getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
              // Ya tenemos permisos, así que hacemos el proceso normal
              takeCameraImage();
            } else {
              // No hay permisos, le mostramos al usuario un mensaje para informar
              UITools.alertUser(getActivity(), getString(R.string.warning_perm_camera), Boolean.TRUE,
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                  }, null, "ok");
            }
            break;
          // The hosting activity must implement Removable, or this cast throws ClassCastException.
          case 2:
            ((Removable) getActivity()).removeImagePhoto();
            break;
          default:
            break;
        }
      }
    });
    return builder.create();
  }

  /**
   * Callback the host activity implements so the dialog can drop the attached image.
   */
  public interface Removable {

    void removeImagePhoto();
  }
}
