/*
 * Shows the image saved by the editor, found through AppConfig.imagePath, and offers ways to share
 * it. Every share sends the file as an image/jpeg ACTION_SEND through a FileProvider content URI.
 * Three buttons target one fixed app package each and first check that the package is installed,
 * while the "more" button uses the system chooser. Home returns to StartActivity and finishes the
 * activities above it, and back behaves like the system back key.
 */
package com.valtetec.photoframe.goodmorning.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.valtetec.photoframe.goodmorning.AppConfig;
import com.valtetec.photoframe.goodmorning.R;

import java.io.File;

public class Main_ShareActivity extends Activity {
    private ImageView backmainedit;
    private ImageView delete;
    private ImageView facebook;
    private ImageView homebtn;
    private ImageView img_main;
    private ImageView instagram;
    private ImageView more;
    private RelativeLayout toplay;
    private ImageView whatsapp;
    private LinearLayout Shareicon;

    class HomeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent in = new Intent(Main_ShareActivity.this, StartActivity.class);
            // An existing StartActivity is reused and the activities above it are finished.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * shareToFacebook returns false when the target app is not installed, and the click then has
     * no visible effect; the same holds for the Instagram and WhatsApp buttons.
     */
    class FacebookClickListener implements View.OnClickListener {
        public void onClick(View v) {
            shareToFacebook(Main_ShareActivity.this, AppConfig.imagePath);
        }
    }

    class InstagramClickListener implements View.OnClickListener {
        public void onClick(View v) {
            shareToInstagram(Main_ShareActivity.this, AppConfig.imagePath);
        }
    }

    class WhatsappClickListener implements View.OnClickListener {
        public void onClick(View v) {
            shareToWhatsapp(Main_ShareActivity.this, AppConfig.imagePath);
        }
    }

    class MoreClickListener implements View.OnClickListener {
        public void onClick(View v) {
            shareImage(Main_ShareActivity.this, AppConfig.imagePath, null);
        }
    }

    /**
     * With a package name, the intent goes straight to that app; with null, a chooser titled
     * share_using is shown. The authority is the app package name plus ".fileProvider". Only
     * ActivityNotFoundException is caught, so an IllegalArgumentException from getUriForFile,
     * thrown for a path outside the provider's configured paths, is passed on to the caller.
     */
    public void shareImage(Context act, String imagePath, String packageName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            Uri photoUri = FileProvider.getUriForFile(act, act.getApplicationContext().getPackageName() + ".fileProvider", new File(imagePath));
            // The read grant lets the receiving app read the content URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            if (packageName != null) {
                shareIntent.setPackage(packageName);
                act.startActivity(shareIntent);
                return;
            }
            act.startActivity(Intent.createChooser(shareIntent, act.getString(R.string.share_using)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only whether the lookup throws matters.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true once the share has been handed to the app, not when it completes. It returns
     * false without sending anything when the package lookup fails.
     */
    public boolean shareToFacebook(Context activity, String imagePath) {
        if (!isPackageInstalled(activity, "com.facebook.katana")) {
            return false;
        }
        shareImage(activity, imagePath, "com.facebook.katana");
        return true;
    }

    public boolean shareToInstagram(Context activity, String imagePath) {
        if (!isPackageInstalled(activity, "com.instagram.android")) {
            return false;
        }
        shareImage(activity, imagePath, "com.instagram.android");
        return true;
    }

    public boolean shareToWhatsapp(Context activity, String imagePath) {
        if (!isPackageInstalled(activity, "com.whatsapp")) {
            return false;
        }
        shareImage(activity, imagePath, "com.whatsapp");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_share);
        this.toplay = (RelativeLayout) findViewById(R.id.toplay_cut);
        this.backmainedit = (ImageView) findViewById(R.id.back_press_cut);
        this.img_main = (ImageView) findViewById(R.id.img_main_cut);
        this.Shareicon = (LinearLayout) findViewById(R.id.Shareicon_cut);
        this.facebook = (ImageView) findViewById(R.id.iv_facebook_cut);
        this.instagram = (ImageView) findViewById(R.id.iv_instagram_cut);
        this.whatsapp = (ImageView) findViewById(R.id.iv_whatsapp_cut);
        this.more = (ImageView) findViewById(R.id.iv_more);
        this.delete = (ImageView) findViewById(R.id.delete_cut);
        this.homebtn = (ImageView) findViewById(R.id.home_btn);
        this.homebtn.setOnClickListener(new HomeClickListener());
        // The delete button stays hidden on this screen, and home is always shown.
        this.delete.setVisibility(View.GONE);
        this.homebtn.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously from the path the editor stored just before
        // starting this screen.
        Glide.with(Main_ShareActivity.this).load(AppConfig.imagePath).into(img_main);


        this.backmainedit.setOnClickListener(new BackClickListener());
        this.facebook.setOnClickListener(new FacebookClickListener());
        this.instagram.setOnClickListener(new InstagramClickListener());
        this.whatsapp.setOnClickListener(new WhatsappClickListener());
        this.more.setOnClickListener(new MoreClickListener());
    }
}
