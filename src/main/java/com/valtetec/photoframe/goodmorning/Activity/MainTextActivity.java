/*
 * Collects text, copies each change into the overlay view, and on Done draws that view into a
 * bitmap of its own size. The bitmap is written as a PNG to a fixed path in external storage. Only
 * after that write succeeds is Main_EditActivity.pendingTextEdit raised and the screen closed. An
 * empty field shows a toast and leaves both the file and the flag untouched.
 */
package com.valtetec.photoframe.goodmorning.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetec.photoframe.goodmorning.R;
import com.valtetec.photoframe.goodmorning.view.TextOverlayView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text screen: the typed text shows live in a TextOverlayView. Done renders it to a transparent
 * PNG that Main_EditActivity adds as a sticker on its next resume.
 */
public class MainTextActivity extends Activity {
    private EditText editText;
    private TextOverlayView textOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintext);
        editText = (EditText) findViewById(R.id.edit_text);
        textOverlay = (TextOverlayView) findViewById(R.id.text_overlay);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change replaces the whole overlay text with the field's current content, so
                // the overlay always matches the field.
                textOverlay.setText(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (editText.length() == 0) {
                    Toast.makeText(MainTextActivity.this, R.string.enter_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The edit frame is taken off first, so it is not part of the picture.
                textOverlay.setInEdit(false);
                // ARGB_8888 keeps an alpha channel, so pixels the overlay does not paint stay
                // transparent in the PNG.
                Bitmap bitmap = Bitmap.createBitmap(textOverlay.getWidth(), textOverlay.getHeight(), Bitmap.Config.ARGB_8888);
                textOverlay.draw(new Canvas(bitmap));
                // The same path is written on every Done, so a later text picture replaces the
                // earlier one.
                try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_tai.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write failure the flag stays unset and the screen stays open, so the
                    // editor is not told of a file.
                    return;
                }
                // Reached only after the stream has closed without an exception.
                Main_EditActivity.pendingTextEdit = true;
                finish();
            }
        });
    }
}
