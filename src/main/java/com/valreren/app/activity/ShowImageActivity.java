/*
 * Shows one image full screen, with the TITLE extra as the screen title and, when given, the
 * EXTRA_TEXT caption and the EXTRA_TIMESTAMP time under it.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valreren.app.R;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Date;

public class ShowImageActivity extends AppCompatActivity {

    public static final String TITLE = "com.valreren.app.activity.ShowImageActivity.TITLE";
    public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";
    public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra(TITLE);
        if (title != null)
            setTitle(title);

        Glide.with(this).load(getIntent().getStringExtra("url")).into((ImageView) findViewById(R.id.image));

        TextView text = (TextView) findViewById(R.id.text);
        String caption = getIntent().getStringExtra(EXTRA_TEXT);
        if (getIntent().hasExtra(EXTRA_TIMESTAMP)) {
            String when = new PrettyTime().format(new Date(getIntent().getLongExtra(EXTRA_TIMESTAMP, 0)));
            caption = caption != null && caption.length() > 0 ? caption + "\n" + when : when;
        }
        if (caption != null && caption.length() > 0)
            text.setText(caption);
        else
            text.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
