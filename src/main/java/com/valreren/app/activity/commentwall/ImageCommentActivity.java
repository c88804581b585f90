/*
 * Shows the image whose URI arrives in the URI extra above a text field, and hands both back to
 * the caller. Accepting returns the URI as the result intent's data and the typed text in the TEXT
 * extra with RESULT_OK; cancelling finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.valreren.app.activity.commentwall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.squareup.picasso.Picasso;

public class ImageCommentActivity extends FragmentActivity {

  public static final String URI = "com.valreren.app.activity.commentwall.URI";
  public static final String TEXT = "com.valreren.app.activity.commentwall.TEXT";
  private static final int IMAGE_MAX_SIZE = 300000;
  ImageView image;
  Uri selectedPhoto;
  EditText commentTextView;
  ValrerenContext valrerenContext = ValrerenContext.getInstance();

  private void returnData() {
    // Create intent to deliver some kind of result data
    Intent result = new Intent();
    // Null when the starting intent carried no URI extra.
    result.setData(selectedPhoto);
    result.putExtra(ImageCommentActivity.TEXT, commentTextView.getText().toString());
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_comment_activity);
    image = (ImageView) findViewById(R.id.image);
    commentTextView = (EditText) findViewById(R.id.commentTextView);
    selectedPhoto = getIntent().getParcelableExtra(ImageCommentActivity.URI);
    if (selectedPhoto != null) {
      try {
        // Drops any cached bitmap for this URI, so a file rewritten at the same URI is decoded
        // again.
        Picasso.get().invalidate(selectedPhoto);
        Picasso.get().load(selectedPhoto).into(image);
      } catch (OutOfMemoryError e) {
        // Running out of memory while loading closes the screen with no result.
        finish();
      }
    }
  }

  public void accept(View view) {
    returnData();
  }

  public void cancel(View view) {
    finish();
  }
}
