/*
 * Shows a bottom-sheet menu of four media sources and starts the matching picker or camera from
 * the host activity, each with its own request code. The activity's onActivityResult can then tell
 * the results apart: 100 for camera, 200 for gallery, 300 for any file, 400 for video. The gallery
 * and file choices start at once and close the sheet. The camera and video choices first request a
 * permission through AppUtils, using codes 4000 and 5000, and continue in
 * onRequestPermissionsResult.
 */
package app.comment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.bottomsheet.BottomSheetMenuAdapter;
import app.bottomsheet.BottomSheetMenuFragment;
import app.bottomsheet.MenuItem2;
import app.util.AppUtils;
import app.util.ItemListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSourceDialog extends BottomSheetMenuFragment {

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        if (getContext() != null) {
            return new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        }
        return null;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Each item id is the case number handled in the click listener below.
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(0, getString(R.string.take_picture)));
        menuItems.add(new MenuItem2(1, getString(R.string.choose_existing_photo)));
        menuItems.add(new MenuItem2(2, getString(R.string.upload_file)));
        menuItems.add(new MenuItem2(3, getString(R.string.videos)));
        ItemListAdapter adapter = new BottomSheetMenuAdapter();
        adapter.setItems(menuItems);
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<MenuItem2>() {
            @Override
            public void onItemClick(MenuItem2 item, View view) {
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    switch (item.getId()) {
                        case 0:
                            // Only asks for the permission here. The sheet stays open until the
                            // grant callback starts the camera.
                            AppUtils.requestPermissionWithRationale(MediaSourceDialog.this, 4000, android.Manifest.permission.CAMERA, getString(R.string.warning_perm_camera), getString(R.string.go_settings), getString(R.string.cancel));
                            break;
                        case 1: {
                            Intent inten = new Intent();
                            inten.setType("image/*");
                            inten.setAction(Intent.ACTION_GET_CONTENT);
                            getActivity().startActivityForResult(Intent.createChooser(inten, "Select Picture"), 200);
                        }
                        // Runs after the gallery intent starts, still inside case 1, so the sheet
                        // closes only for that choice.
                        dismiss();
                        break;
                        case 2: {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            activity.startActivityForResult(intent, 300);
                            dismiss();
                        }
                        break;
                        case 3:
                            // Like case 0, this only asks for the permission, and the video picker
                            // starts in the grant callback.
                            AppUtils.requestPermissionWithRationale(MediaSourceDialog.this, 5000, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    "[[no se han aceptado los permisos para poder añadir un video]]", getString(R.string.go_settings), getString(R.string.cancel));
                            break;
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity activity = getActivity();
        switch (requestCode) {
            case 4000:
                if (activity != null) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // The camera writes the full image into this temp file, reached through a
                        // FileProvider Uri whose authority is the package name plus ".provider".
                        File file = ValrerenSelectPhotoActivity.getTempFile(getActivity());
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // The captured photo lands in the temp file, not in the result intent, so
                        // the receiver must read the file itself.
                        activity.startActivityForResult(cameraIntent, 100);
                        dismiss();
                    }
                }
                break;
            case 5000:
                if (activity != null) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Limits the picker to video types. The result comes back under request
                        // code 400.
                        intent.setType("video/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivityForResult(intent, 400);
                        dismiss();
                    }
                }

                break;
        }
    }

    /**
     * Plain factory with no arguments. The dialog holds no state of its own.
     */
    public static MediaSourceDialog newInstance() {
        return new MediaSourceDialog();
    }
}
