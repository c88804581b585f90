/*
 * Composes the first message to one attendee, whose id arrives in the id extra and is resolved
 * from the local attendee repository. The header shows the attendee's name, title and photo. Once
 * the photo download finishes, the same image is blurred and laid faintly behind the header.
 * Pressing send checks that subject and body are not blank, checks for a connection and asks the
 * API task fragment to create a thread. Completion is reported back through processTaskFinish,
 * which clears the form and closes the screen.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class MessageCreateActivity extends ValrerenActionBarActivity  {
    String attendeeId;
    Button sendMessageButton;
    EditText subject, body;
    Attendee attendee;
    TextView title, name;
    ImageView photo;
    View part_info_container;

    /**
     * Sends only when existsConnectionOrAlertUser returns true; the arguments arrive as body then
     * subject and are passed to createThread as subject then body.
     */
    private void sendMessage(String body, String subject) {
        if (existsConnectionOrAlertUser()) {
            apiTaskFragment.createThread(valrerenContext.getCurrentAppEvent(), subject, body, attendee);
        }
    }


    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_create);
        Intent detailIntent = this.getIntent();
        attendeeId = detailIntent.getStringExtra("id");
        // The attendee is dereferenced right below, so the id must match a stored attendee.
        attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);

        name = (TextView) findViewById(R.id.part_info_photo_text1);
        title = (TextView) findViewById(R.id.part_info_photo_text2);
        photo = (ImageView) findViewById(R.id.part_info_photo_image1);
        part_info_container = findViewById(R.id.part_info_container);
        name.setText(this.attendee.name);
        title.setText(this.attendee.title);
        ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();
        // The photo view is forced to a 75 dp square, converted to pixels for the device density.
        layoutParams.height = Tools.dpToPx(this, 75);
        layoutParams.width = Tools.dpToPx(this, 75);
        photo.setLayoutParams(layoutParams);

        ImageDownloader downloader = new ImageDownloader();
        downloader.download(attendee.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
            @Override
            public void run() {
                // We set the blurred bitmap to the part info header.
                if (attendee.getPhotoObject().detailMediumRect != null) {
                    PhotoManager photoManager = valrerenContext.getPhotoManager();
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = photoManager.getBitmap(attendee.getPhotoObject().detailMediumRect, valrerenContext.getCurrentAppEvent(), options);
                    if (bitmap != null) {
                        Bitmap blurred = BitmapTools.blurBitmap(getApplicationContext(), bitmap);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurred);
                        // Alpha 100 out of 255 draws the blurred background at about 39% opacity.
                        bitmapDrawable.setAlpha(100);
                        part_info_container.setBackground(bitmapDrawable);
                    }

                }

            }
        });

        subject = (EditText) findViewById(R.id.subject);
        body = (EditText) findViewById(R.id.body);
        sendMessageButton = (Button) findViewById(R.id.send_button);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked before giving up, so both error markers can show at
                // once; whitespace-only input counts as empty, but the untrimmed text is what gets
                // sent.
                Boolean validationHasError = Boolean.FALSE;
                if (subject.getText().toString().trim().equals("")) {
                    subject.setError(getString(R.string.required));
                    validationHasError = Boolean.TRUE;
                }
                if (body.getText().toString().trim().equals("")) {
                    body.setError(getString(R.string.required));
                    validationHasError = Boolean.TRUE;
                }
                if (!validationHasError) {
                    sendMessage(body.getText().toString(), subject.getText().toString());
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        // Only the create-message task is handled; any other task id is ignored.
        switch (taskId) {
            // Message sent
            case ApiTaskFragment.ACTION_MESSAGE_CREATE:
                subject.setText("");
                body.setText("");
                Tools.systemMessage(this, getString(R.string.message_sent));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object data, ApiException exception) {
        super.processTaskFinishError(taskId, data, exception);
    }
}
