/*
 * Builds a square editing canvas from a background ImageView with StickerView overlays stacked
 * above it in a RelativeLayout, then flattens the canvas to a JPEG and opens the share screen with
 * that file. Background and sticker thumbnails come from numbered asset files, and a list position
 * N always maps to file number N. The overlay in edit mode is held in the static
 * selectedStickerView, and each newly added overlay becomes the selection. Saving runs from the
 * save button to a confirm dialog, then to the interstitial if one is loaded (its close starts the
 * save) or straight to SaveImageTask, which writes the file off the main thread and passes the
 * path through AppConfig.imagePath. onResume adds a text overlay from a fixed external-storage PNG
 * when pendingTextEdit is set.
 */
package com.valtetec.photoframe.goodmorning.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valtetec.photoframe.goodmorning.AppConfig;
import com.valtetec.photoframe.goodmorning.R;
import com.valtetec.photoframe.goodmorning.view.HorizontalListView;
import com.valtetec.photoframe.goodmorning.view.StickerView;
import com.valtetec.photoframe.goodmorning.view.TextOverlayView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Main_EditActivity extends Activity {
    /**
     * The colour picker opens on this value. onOk applies the chosen colour to the background but
     * does not store it here, so the picker opens on this same colour every time.
     */
    int pickedColor = -5491902;
    RelativeLayout canvasLayout;
    public HorizontalListView stickerList;
    public HorizontalListView backgroundList;
    ProgressDialog progressDialog;
    /**
     * Holds the file path of the last successful crop, resolved from the crop result URI in
     * onActivityResult.
     */
    private String croppedPath;
    MediaScannerConnection mediaScanner;
    private InterstitialAd interstitialAd;


    /**
     * Static, so the selection is shared by every instance of this activity. The sticker callbacks
     * and setSelectedSticker swap it so that the old overlay leaves edit mode before the new one
     * enters it.
     */
    public static StickerView selectedStickerView;

    public static TextOverlayView selectedTextView;
    /**
     * When this is true at onResume, a text overlay is loaded from a fixed file and added, and the
     * flag is then cleared.
     */
    public static boolean pendingTextEdit = false;

    public ImageView backgroundImage;
    private LinearLayout progressLayout;

    /**
     * Written on the SaveImageTask worker thread and read in onPostExecute. It is an empty string
     * when saveBitmap failed.
     */
    private String savedImagePath = "";

    private ImageView addTextButton;
    private ImageView backButton;
    private ImageView backgroundButton;
    private ImageView colorButton;
    private ImageView galleryButton;
    /**
     * Tracks the overlays added to the canvas. An overlay is removed from this list and from
     * canvasLayout together when it reports onRemove.
     */
    private ArrayList<View> overlayViews;
    private ImageView saveButton;
    private ImageView stickerButton;
    private ImageView textButton;
    /**
     * Read and write storage are requested together with request code 1.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns null when the asset cannot be opened or decoded. Try-with-resources closes the
     * stream on both paths.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * With "stic", the sticker list shows Sticker/sticker_N.png; any other value, such as the
     * "text" set by textButton, shows TextStick/textstick_N.png. Both the adapter and the sticker
     * list's click listener read this, so a thumbnail and the overlay it adds always come from the
     * same folder.
     */
    String mode = "stic";

    /**
     * A fixed 31 entries. Position i shows ThumbBackground/b{i}.jpg, and clicking it loads
     * Background/b{i}.jpg, so position 3 shows the b3 thumbnail and sets the full b3 image.
     */
    private BaseAdapter backgroundAdapter = new BaseAdapter() {
        public int getCount() {
            return 31;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup parent) {
            // Each call inflates a new row and decodes its thumbnail from assets again, so
            // scrolling back to an item repeats the decode.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square_cut, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageFrame_cut);
            imageView.setImageBitmap(loadAssetBitmap(Main_EditActivity.this, "ThumbBackground/b" + i + ".jpg"));
            // The list position doubles as the image view's id.
            imageView.setId(i);

            return view;
        }

        View.OnClickListener fontListener = new View.OnClickListener() {
            public void onClick(View v) {
                v.getId();
            }
        };
    };


    /**
     * RGB_565 has no alpha channel, so the view's own background or a white fill is painted first
     * to give an opaque colour to areas the children leave transparent. The bitmap matches the
     * view's current size, and Bitmap.createBitmap throws if the view has not been laid out yet
     * and its width or height is 0.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    public static void requestStoragePermission(Activity activity) {
        // The request goes out only when write access is missing, and it asks for read and write
        // together.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }


    /**
     * Takes the previous sticker and any text overlay out of edit mode before marking the new
     * view, so the new one is the only selection this method sets.
     */
    private void setSelectedSticker(StickerView view) {
        if (selectedStickerView != null) {
            selectedStickerView.setInEdit(false);
        }
        if (selectedTextView != null) {
            selectedTextView.setInEdit(false);
        }
        selectedStickerView = view;
        view.setInEdit(true);
    }


    /**
     * A fixed 64 entries in both modes. The buttons reassign this adapter after changing mode,
     * which makes the list rebuild with thumbnails from the other folder.
     */
    private BaseAdapter stickerAdapter = new BaseAdapter() {
        public int getCount() {
            return 64;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewitem_square_cut, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageFrame_cut);
            if(mode.equals("stic"))
            imageView.setImageBitmap(loadAssetBitmap(Main_EditActivity.this, "Sticker/sticker_"+ i+".png"));
            else imageView.setImageBitmap(loadAssetBitmap(Main_EditActivity.this, "TextStick/textstick_" + i+".png"));
            imageView.setId(i);
            return view;
        }

        View.OnClickListener fontListener = new View.OnClickListener() {
            public void onClick(View v) {
                v.getId();
            }
        };
    };

    /**
     * Wraps a bitmap in a StickerView that fills the canvas, puts it on top of the existing
     * children, records it in overlayViews and selects it. onCreate uses this only for the initial
     * cut-out image.
     */
    private void addSticker(Bitmap bitmap) {

        final StickerView stickerView = new StickerView(Main_EditActivity.this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            public void onRemove() {

                // Removing the overlay from both the tracking list and the layout keeps the two in
                // step.
                overlayViews.remove(stickerView);
                canvasLayout.removeView(stickerView);

            }

            public void onCopy(StickerView stickerView) {
                // The copy is built from the same Bitmap object, so the original and the copy
                // share its pixels.
                addStickerBitmap(bitmap);

            }

            public void onSelect(StickerView stickerView) {
                if (selectedTextView != null) {
                    selectedTextView.setInEdit(false);
                }
                // The new selection is stored only after the old one has left edit mode.
                selectedStickerView.setInEdit(false);
                selectedStickerView = stickerView;
                selectedStickerView.setInEdit(true);

            }
        });
        // Every sticker fills the canvas. RelativeLayout draws children in the order they were
        // added, so newer stickers sit above older ones.
        canvasLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayViews.add(stickerView);
        setSelectedSticker(stickerView);
    }


    /**
     * Loads one interstitial. Because onAdClosed starts the save, showing the ad delays saving
     * until the user closes it.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interestitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The canvas is captured when the ad closes, not when the save was confirmed.
                new SaveImageTask(captureView(canvasLayout), false).execute();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    /**
     * Works like addSticker. It is used for list picks, copies and the text overlay added in
     * onResume.
     */
    private void addStickerBitmap(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            public void onRemove() {
                overlayViews.remove(stickerView);
                canvasLayout.removeView(stickerView);
            }

            public void onCopy(StickerView stickerView) {
                addStickerBitmap(bitmap);
            }

            public void onSelect(StickerView stickerView) {
                if (selectedTextView != null) {
                    selectedTextView.setInEdit(false);
                }
                selectedStickerView.setInEdit(false);
                selectedStickerView = stickerView;
                selectedStickerView.setInEdit(true);
            }
        });
        canvasLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayViews.add(stickerView);
        setSelectedSticker(stickerView);
    }


    /**
     * Writes a quality-100 JPEG into a folder named after app_name under the public Pictures
     * directory. The file name is "Photo Frame" followed by the current time in milliseconds. It
     * returns the file's path, or "" if opening, compressing or closing throws.
     */
    public String saveBitmap(Bitmap bitmap) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));
        // The result of mkdir is not checked; whether the folder is usable shows up when the
        // FileOutputStream opens.
        path.mkdir();
        File file = new File(path, "Photo Frame" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The scan starts only after the stream is flushed and closed, so the scanner
                // reads the finished file and the gallery can list it.
                scanMediaFile(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the content resolver for the _data column of the first row. If the query returns null,
     * it falls back to the URI's own path. getColumnIndexOrThrow throws IllegalArgumentException
     * when the column is absent.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        cursor.close();
        return string;
    }

    /**
     * Request code 1 is the value onActivityResult checks for before it starts the crop.
     */
    public void openGalleryPicker() {
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 1);
    }

    /**
     * Connecting is asynchronous. The scan is issued only in onMediaScannerConnected, and the
     * connection is closed in onScanCompleted. Both callbacks use the mediaScanner field, so this
     * method must assign it before calling connect.
     */
    public void scanMediaFile(final String path) {
        mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                mediaScanner.scanFile(path, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                mediaScanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        mediaScanner.connect();
    }

    /**
     * supportsAlpha is passed to the dialog to control whether it offers transparency. Clearing
     * the bitmap in onOk is needed because the image would otherwise cover the background colour.
     */
    void showColorPicker(boolean supportsAlpha) {
        new AmbilWarnaDialog(this, pickedColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Formatting as eight hex digits (AARRGGBB) and parsing back yields the same ARGB
                // int; for example, 0xFF00FF00 becomes "#ff00ff00", which is opaque green.
                String hexColor = String.format("#%08x", color);
                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.parseColor(hexColor));
            }
        }).show();
    }

    /**
     * Choosing yes shows the interstitial if it is loaded, and the save then runs when the ad
     * closes; otherwise the canvas is captured and saved at once. Choosing no only closes the
     * dialog.
     */
    public void showSaveDialog() {
        new AlertDialog.Builder(this).setTitle("Save Image").setMessage("Do you want to save image?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    new SaveImageTask(captureView(canvasLayout), false).execute();
                }

            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery pick. A 5:5 crop keeps the picture square like the canvas.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The URI comes from the picker's result Intent and is passed to the crop screen
            // unchanged.
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            CropImage.ActivityBuilder cropBuilder = CropImage.activity(selectedImageUri);
            cropBuilder.setAspectRatio(5, 5);
            cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
            cropBuilder.start(this);
        }
        // The crop is scaled to 800x800 whatever its size.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                String path = getPathFromUri(cropResult.getUri());
                croppedPath = path;
                // Passing false to createScaledBitmap turns off filtering. The decode reads the
                // cropped file from disk through the path resolved above.
                backgroundImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), 800,800, false));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Crop failed: " + cropResult.getError(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mainedit);
        requestStoragePermission(this);
        // The buttons' listeners use backgroundList and stickerList, which are looked up further
        // down. This is only safe because clicks cannot be delivered until onCreate has returned.
        canvasLayout = (RelativeLayout) findViewById(R.id.ln1_cut);
        stickerButton = (ImageView) findViewById(R.id.buttonSticker_cut);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backgroundList.setVisibility(View.GONE);
                stickerList.setVisibility(View.VISIBLE);
                mode = "stic";
                stickerList.setAdapter(stickerAdapter);
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        backgroundButton = (ImageView) findViewById(R.id.buttonBackground_cut);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backgroundList.setVisibility(View.VISIBLE);
                stickerList.setVisibility(View.GONE);
            }
        });
        addTextButton = (ImageView) findViewById(R.id.buttonTextAdd_cut);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Main_EditActivity.this, MainTextActivity.class));
            }
        });
        textButton = (ImageView) findViewById(R.id.textButton_cut);
        textButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backgroundList.setVisibility(View.GONE);
                stickerList.setVisibility(View.VISIBLE);
                mode = "text";
                stickerList.setAdapter(stickerAdapter);

            }
        });
        saveButton = (ImageView) findViewById(R.id.buttonSave_cut);
        // initAds runs before the save button gets its listener, so interstitialAd is already set
        // by the time showSaveDialog reads it.
        initAds();
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The selected sticker is taken out of edit mode before the dialog, so the capture
                // made after confirmation is drawn with it not in edit mode.
                if (selectedStickerView != null) {
                    selectedStickerView.setInEdit(false);
                }

                showSaveDialog();
            }

        });
        colorButton = (ImageView) findViewById(R.id.buttonColor_cut);
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showColorPicker(true);
            }

        });
        backButton = (ImageView) findViewById(R.id.buttonBackEditor_cut);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        galleryButton = (ImageView) findViewById(R.id.buttonGallery_cut);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openGalleryPicker();
            }
        });
        overlayViews = new ArrayList<>();

        // Width and height both use AppConfig.getScreenSize, so the canvas is square.
        canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.getScreenSize(this), AppConfig.getScreenSize(this)));

        backgroundImage = new ImageView(this);
        // The default background is Background/b4.jpg, the same image as background list item 4.
        backgroundImage.setImageBitmap(loadAssetBitmap(this, "Background/b4.jpg"));
        backgroundImage.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.getScreenSize(this), AppConfig.getScreenSize(this)));
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectedStickerView != null) {
                    selectedStickerView.setInEdit(false);

                }
            }
        });
        // The background is added first, so every sticker added later is drawn above it.
        canvasLayout.addView(backgroundImage);


        // The first overlay is decoded from a fixed PNG at the root of external storage.
        // BitmapFactory.decodeFile returns null if the file is missing or unreadable.
        addSticker(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png"));

        backgroundList = (HorizontalListView) findViewById(R.id.listview_cut);
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                backgroundImage.setImageBitmap(loadAssetBitmap(Main_EditActivity.this, "Background/b" + i+".jpg"));
            }
        });
        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The editor opens with the background list showing and the sticker list hidden.
        backgroundList.setVisibility(View.VISIBLE);
        stickerList = (HorizontalListView) findViewById(R.id.listSticker_cut);

        // Repeats the mode check from the adapter's getView, so clicking position N adds the same
        // asset whose thumbnail was shown at N.
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(mode.equals("stic"))
                addStickerBitmap(loadAssetBitmap(Main_EditActivity.this, "Sticker/sticker_"+ i+".png"));
                else
                addStickerBitmap(loadAssetBitmap(Main_EditActivity.this, "TextStick/textstick_"+i+".png"));
            }
        });
        stickerList.setAdapter(stickerAdapter);
        stickerList.setBackgroundColor(Color.parseColor("#FFFFFF"));
        stickerList.setVisibility(View.GONE);
    }

    /**
     * The constructor runs on the caller's thread and shows the activity-wide progressDialog.
     * doInBackground saves the bitmap, and onPostExecute, on the main thread, dismisses the dialog
     * and opens the share screen.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bmp;

        public SaveImageTask(Bitmap bitmap, boolean isWall) {
            bmp = bitmap;
            progressDialog = new ProgressDialog(Main_EditActivity.this);
            progressDialog.setMessage("Saving..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The save runs off the main thread. AsyncTask makes this write visible to
            // onPostExecute.
            savedImagePath = saveBitmap(bmp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            Intent previewIntent = new Intent(Main_EditActivity.this, Main_ShareActivity.class);
            // The path is set before startActivity because the share screen reads
            // AppConfig.imagePath in its onCreate. It is "" if the save failed.
            AppConfig.imagePath = savedImagePath;
            startActivity(previewIntent);

        }
    }

    /**
     * Also runs when returning from MainTextActivity. When pendingTextEdit is set, it adds the
     * text PNG as an overlay, writes false under the preference key, and clears the flag. Any
     * exception is swallowed, and one thrown before the flag is cleared leaves it true for the
     * next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
            s.getBoolean("com.tai.cutout.bubble_id.true", false);
            if(pendingTextEdit)
            {
                addStickerBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_tai.png"));
                SharedPreferences.Editor ed = s.edit();
                ed.putBoolean("com.tai.cutout.bubble_id.true",false);
                ed.apply();
            }

            pendingTextEdit = false;

        } catch (Exception e) {
            // errors while adding the text overlay are ignored
        }
    }
}
