/*
 * Checks in an attendee by scanning a code and sending it to an access endpoint. onCreate checks
 * the camera permission when grantedAccess is set, and either asks for it or goes straight to
 * proccessCamera, which opens ScannerActivity for a result. onActivityResult sends the scanned
 * code through apiTaskFragment, and processTaskFinish shows the success or failure panel. The
 * visibility of error_camera also serves as state: onRequestPermissionsResult shows it on denial,
 * and onResume uses it to retry once the permission has been granted in system settings.
 */
package com.valreren.app.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AccessControlActivity extends ValrerenActionBarActivity {

	/**
	 * Request code for the scanner launch, matched in onActivityResult.
	 */
	private static final int SCANNER = 1001;

    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA = 2;

    private View error_camera;

	/**
	 * Hiding error_camera first keeps onResume from launching the scanner again on every resume.
	 * The ok and ko panels are set up here but stay hidden until processTaskFinish reveals one of
	 * them, and either button simply closes the activity.
	 */
	private void proccessCamera() {
		error_camera.setVisibility(View.GONE);

        TextView description = (TextView) findViewById(R.id.access_control_registration_success_description);
        // Reads the current user's attendee, so a logged-in user with an attendee is required.
        description.setText(String.format(getString(R.string.access_control_registration_success_description), valrerenContext.getUserManager().getUser().getAttendee().name));

        LinearLayout okButton = (LinearLayout) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayout koButton = (LinearLayout) findViewById(R.id.ko_button);
        koButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = new Intent(AccessControlActivity.this, ScannerActivity.class);
        intent.putExtra("TITLE", getTitle());
        startActivityForResult(intent, SCANNER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// A cancelled scan closes the screen; any other result code is treated as a scanned code
		// in the "CODE" extra.
		if (requestCode == SCANNER) {
			if (resultCode == RESULT_CANCELED)
				finish();
			else {
				if (!Tools.existConnection(this)) {
					// Without a connection the code is not sent, and dismissing the alert closes
					// the activity.
					UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AccessControlActivity.this.finish();
						}
					}, null);
				} else {
                    String valrerenAccessApiKey = valrerenContext.getAppPref().config.privateConfig.getValrerenAccessApiKey();
                    String valrerenAccessApiSecret = valrerenContext.getAppPref().config.privateConfig.getValrerenAccessApiSecret();
                    String valrerenAccessId = valrerenContext.getUserManager().getUser().getAttendee().getValrerenAccessId();
                    // Sends the key, the secret, the scanned code and the attendee's access id;
                    // the reply arrives in processTaskFinish.
                    apiTaskFragment.valrerenAccess(valrerenAccessApiKey, valrerenAccessApiSecret, data.getStringExtra("CODE"), valrerenAccessId);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.access_control_activity);

		setTitle(getSection().name);

		error_camera = findViewById(R.id.error_camera);

		// When grantedAccess is false, neither the permission check nor the scanner runs.
		if (grantedAccess)
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// If the user denied the permission before, an explanation is shown first and the
				// request is made only after they accept it.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					UITools.alertUser(this, getString(R.string.warning_message_camera_qr), Boolean.TRUE,
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(AccessControlActivity.this, new String[] { Manifest.permission.CAMERA }, CAMERA);
							}
								}, null);
				} else
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, CAMERA);
			} else
				proccessCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
		case CAMERA: {
			// An empty grantResults array, which a cancelled request can give, is treated as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				proccessCamera();
			else {

				error_camera.setVisibility(View.VISIBLE);
				// The positive button opens this app's system settings page; the other button
				// leaves the camera error showing.
				UITools.alertUser(this, getString(R.string.warning_message_camera_qr_disabled), Boolean.TRUE,
				// OK button
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", getPackageName(), null));
							startActivity(intent);
						}
					},
					// Cancel button
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							error_camera.setVisibility(View.VISIBLE);
						}
					}, getString(R.string.go_settings));
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only retries when the camera error is showing, which is after a denial, so a normal
		// resume does not reopen the scanner.
		if (error_camera.getVisibility() == View.VISIBLE) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				proccessCamera();
			}
		}
	}

	@Override
	protected void processTaskFinish(Integer taskId, Object result) {
		// Shows ok_container for Boolean.TRUE and ko_container for Boolean.FALSE; a null or
		// non-Boolean result shows neither.
		if (taskId == ApiTaskFragment.ACTION_VALREREN_ACCESS) {
		    boolean isOk = result instanceof Boolean;
            if (isOk && result.equals(Boolean.TRUE)) {
                findViewById(R.id.ok_container).setVisibility(View.VISIBLE);
			}
            if (isOk && result.equals(Boolean.FALSE)) {
                findViewById(R.id.ko_container).setVisibility(View.VISIBLE);
            }
		}
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

}
