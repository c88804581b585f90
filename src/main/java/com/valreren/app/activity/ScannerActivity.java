/*
 * Stand-in for the QR scanner screen: the camera and its decoder are the device's, so the code is
 * typed in (or handed in by the host) and returned as the "CODE" extra with RESULT_OK; back returns
 * RESULT_CANCELED. The "TITLE" extra names the screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valreren.app.R;

public class ScannerActivity extends AppCompatActivity {

    public static final String CODE = "CODE";

    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra("TITLE");
        if (title != null) {
            setTitle(title);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        code = new EditText(this);
        code.setInputType(InputType.TYPE_CLASS_TEXT);
        code.setHint(R.string.qr_code);
        Button button = new Button(this);
        button.setText(R.string.ok);
        button.setOnClickListener(this::scanned);
        layout.addView(code);
        layout.addView(button);
        setContentView(layout);
    }

    public void scanned(View view) {
        String text = code.getText().toString().trim();
        if (text.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(CODE, text));
            finish();
        }
    }
}
