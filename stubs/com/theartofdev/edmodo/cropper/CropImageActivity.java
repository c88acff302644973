// Stand-in for the image cropper library's crop screen: it shows nothing, crops the source image
// to the middle part of the asked aspect ratio, writes it as a JPEG to the cache folder and
// returns its file Uri, or the error with result code 204.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crops and finishes inside onCreate with no screen, unlike the cropper library, whose
        // screen lets the user move the crop window first.
        Intent in = getIntent();
        Intent result = new Intent();
        try (InputStream stream = getContentResolver().openInputStream((Uri) in.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            Bitmap source = BitmapFactory.decodeStream(stream);
            int ax = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), ay = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            int width = Math.min(source.getWidth(), source.getHeight() * ax / ay);
            int height = width * ay / ax;
            Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                crop.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
