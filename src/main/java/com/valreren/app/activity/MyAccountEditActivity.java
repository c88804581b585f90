/*
 * Edits the logged attendee's profile (MyAccount menu or button): the sign-up form without e-mail
 * and password, filled from the attendee and sent as a profile update (15); the screen closes when
 * the update is stored. A new photo comes from ValrerenSelectPhotoActivity (camera or gallery,
 * cropped square) and goes with the update.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.profile.Register;

import java.io.File;

public class MyAccountEditActivity extends RegisterActivity {

    private static final int SELECT_PHOTO = 1;

    File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_account_edit);
        for (View v : new View[]{email, password, repeatPassword}) {
            v.setVisibility(View.GONE);
            required.remove(v);
        }
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        Register current = new Register(attendee);
        name.setText(current.getName());
        title.setText(current.getTitle());
        company.setText(attendee.company);
        bio.setText(current.getBio());
        web.setText(current.getWeb());
        sendButton.setText(R.string.save);
        Button photoButton = new Button(this);
        photoButton.setText(R.string.change_photo);
        photoButton.setOnClickListener(v -> startActivityForResult(new Intent(this, ValrerenSelectPhotoActivity.class)
                .putExtra(ValrerenSelectPhotoActivity.FORCE_ASPECT_RATIO, true), SELECT_PHOTO));
        ((android.view.ViewGroup) sendButton.getParent()).addView(photoButton, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            photo = new File(data.getData().getPath());
        }
    }

    @Override
    protected Register getRegister() {
        Register register = new Register(valrerenContext.getUserManager().getUser().getAttendee());
        fillProfile(register);
        register.setPhoto(photo);
        return register;
    }

    @Override
    protected void send() {
        if (existsConnectionOrAlertUser() && isValid()) {
            apiTaskFragment.profileUpdate(getRegister());
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        if (taskId == ApiTaskFragment.ACTION_UPDATE_PROFILE) {
            finish();
        }
    }
}
