/*
 * Builds the home screen from three sources: a photo picker, a grid of saved JPEGs, and a
 * horizontal app list parsed once from a bundled JSON asset. A picked photo is copied as a PNG to
 * a fixed file before the editor starts. The grid's JPEGs are reread on every resume. The
 * creations field is shared between loadCreations and the grid's click handler, which stores the
 * tapped path in AppConfig.imagePath and then shows a ShareFragment over the content. Storage
 * permission is requested from onCreate through Main_EditActivity.
 */
package com.valtetec.photoframe.goodmorning.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetec.photoframe.goodmorning.AppConfig;
import com.valtetec.photoframe.goodmorning.R;
import com.valtetec.photoframe.goodmorning.adapter.AlbumAdapter;
import com.valtetec.photoframe.goodmorning.adapter.AppListAdapter;
import com.valtetec.photoframe.goodmorning.model.AppInfo;
import com.valtetec.photoframe.goodmorning.share.ShareFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Scanner;

/**
 * Home screen: a new frame from a picked photo, the saved creations in a grid, and more apps
 * from assets/apps.json.
 */
public class StartActivity extends Activity {
    private GridView creationsGrid;
    private final ArrayList<String> creations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Main_EditActivity.requestStoragePermission(this);
        findViewById(R.id.btn_new_frame).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Request code 1 is the one onActivityResult checks; the chooser wraps the pick
                // intent.
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 1);
            }
        });
        creationsGrid = (GridView) findViewById(R.id.grid_creations);
        creationsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the current AlbumAdapter shows, since both
                // are set together in loadCreations.
                AppConfig.imagePath = creations.get(position);
                // Added to the back stack so that onBackPressed can pop it.
                getFragmentManager().beginTransaction().add(android.R.id.content, new ShareFragment()).addToBackStack(null).commit();
            }
        });
        RecyclerView appList = (RecyclerView) findViewById(R.id.list_apps);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        appList.setAdapter(new AppListAdapter(this, loadApps()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here picks up pictures saved while this screen was hidden.
        loadCreations();
    }

    /** Back closes a shown ShareFragment first, as the framework does, and only then the app. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /** Lists the JPEGs that Main_EditActivity.saveBitmap wrote, newest first. */
    public void loadCreations() {
        // The folder is Pictures/<app name>. listFiles returns null when the folder does not exist
        // yet, which leaves the grid empty.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        File[] files = folder.listFiles();
        // Cleared before refilling, so repeated resumes do not duplicate entries.
        creations.clear();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File a, File b) {
                    // Arguments are reversed so a later modification time sorts first: files
                    // changed at 200 and 100 come out 200, then 100.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Sorting comes before filtering, so the kept .jpg paths stay newest first; every
                // other file is skipped.
                if (file.getName().endsWith(".jpg")) {
                    creations.add(file.getAbsolutePath());
                }
            }
        }
        // A new adapter is set on each call instead of refreshing the old one.
        creationsGrid.setAdapter(new AlbumAdapter(this, creations));
    }

    private ArrayList<AppInfo> loadApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        try (InputStream in = getAssets().open("apps.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            JSONArray entries = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                AppInfo app = new AppInfo();
                // Each entry must have all four keys. A missing key throws JSONException, which
                // ends the loop and keeps the apps read before it.
                app.setApp_id(entry.getInt("app_id"));
                app.setApp_name(entry.getString("app_name"));
                app.setApp_logo(entry.getString("app_logo"));
                app.setApp_link(entry.getString("app_link"));
                apps.add(app);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Empty when the asset cannot be opened or the first entry is malformed.
        return apps;
    }

    /** The picked photo becomes the editor's first sticker. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and a cancelled pick.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png")) {
            // Whatever format the picked image has, it is rewritten as a full-quality PNG; the
            // editor starts only after this write.
            BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        startActivity(new Intent(this, Main_EditActivity.class));
    }
}
