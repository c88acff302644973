/*
 * Shows the image at the shared AppConfig.imagePath and lets the user share or delete it.
 * onCreateView binds the views, marks the share screen as active in AppConfig, loads the image
 * with Glide and wires up the buttons. Three buttons send the image to one fixed app package each,
 * if that app is installed, and "more" opens the system chooser. Every share goes through a
 * FileProvider content URI. Delete asks for confirmation, removes the MediaStore row or the file,
 * asks StartActivity to reload its creations, and then goes back.
 */
package com.valtetec.photoframe.goodmorning.share;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.valtetec.photoframe.goodmorning.Activity.StartActivity;
import com.valtetec.photoframe.goodmorning.AppConfig;
import com.valtetec.photoframe.goodmorning.R;

import java.io.File;
import java.io.IOException;

public class ShareFragment extends Fragment {

    private ImageView back_img, main_image, img_facebook, img_instagram, img_whatsapp, img_More, delete, home;
    private RelativeLayout topLayout;
    private LinearLayout shareIconLayout;


    public ShareFragment() {
        // Required empty public constructor
    }

    /**
     * The positive button acts only if the file still exists; a missing file just closes the
     * dialog with no toast. Any exception thrown while deleting, reloading or going back shows the
     * failure toast, and the dialog is dismissed either way. Because the dialog is cancelable,
     * back or an outside tap closes it without deleting.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Sure to Delete ?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getActivity().getString(
                R.string.some_dialog_title_btn_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            File fdelete = new File(AppConfig.imagePath);

                            if (fdelete.exists()) {
                                // The order matters: the entry is removed before loadCreations so
                                // the reloaded list no longer holds it, and onBackPressed comes
                                // last to leave this screen. The cast assumes the host activity is
                                // StartActivity.
                                deleteFromMediaStore(getActivity().getContentResolver(), fdelete);
                                Toast.makeText(getActivity(),"Image deleted", Toast.LENGTH_SHORT).show();
                                ((StartActivity)getActivity()).loadCreations();
                                getActivity().onBackPressed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Could not delete the image", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(
                getActivity().getString(
                        R.string.some_dialog_title_btn_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    //delete the image's media store entry, by canonical path first, then by absolute path, or
    //the file itself when neither matches
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            // The canonical form resolves symbolic links and "." or ".." parts, so it can match
            // the path stored in the DATA column. An IOException falls back to the absolute path.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" Files URI spans every media type, so an image's row is found here too.
        // The "?" placeholder passes the path as an argument, so its characters are never read as
        // SQL.
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // Retries only when nothing matched and the absolute path is a different string, so the
        // same path is never queried twice. A file that no row holds is deleted directly.
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                result = resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
            if (result == 0) {
                file.delete();
            }
        }
    }


    /**
     * Builds an ACTION_SEND of type image/jpeg whose stream is a content URI with the authority
     * "<package>.fileProvider". That authority must match a provider the app declares, and the
     * file must lie under a path that provider exposes; otherwise getUriForFile throws
     * IllegalArgumentException, which this catch does not handle.
     */
    public void shareImage(Context context, String file, String packageName)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", new File(file));
            // The read grant lets the receiving app open the content URI without needing storage
            // permission of its own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM,uri);

            // A non-null package sends straight to that app; null shows the chooser with the
            // share_using title.
            if(packageName != null) {
                intent.setPackage(packageName);
                context.startActivity(intent);
            }
            else
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only whether the package exists matters here: getPackageInfo throws NameNotFoundException
     * when it is absent. GET_ACTIVITIES only changes what the returned info holds.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Returns whether a share was tried. The click handlers ignore the result, so a tap with the
     * app missing does nothing visible.
     */
    public boolean shareToFacebook(Context context, String file)
    {
        if(isAppInstalled(context, "com.facebook.katana")) {
            shareImage(context, file, "com.facebook.katana");
            return true;
        }
        else
            return false;
    }

    public boolean shareToInstagram(Context context, String file)
    {
        if(isAppInstalled(context, "com.instagram.android")) {
            shareImage(context, file, "com.instagram.android");
            return true;
        }
        else
            return false;
    }

    public boolean shareToWhatsapp(Context context, String file)
    {
        if(isAppInstalled(context, "com.whatsapp")) {
            shareImage(context, file, "com.whatsapp");
            return true;
        }
        else
            return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mLayoutView = inflater.inflate(
                R.layout.fragment_share, container,
                false);
        topLayout = (RelativeLayout) mLayoutView.findViewById(R.id.toplay_cut);
        back_img = (ImageView) mLayoutView.findViewById(R.id.back_press_cut);
        main_image = (ImageView) mLayoutView.findViewById(R.id.img_main_cut);

        shareIconLayout = (LinearLayout) mLayoutView.findViewById(R.id.Shareicon_cut);

        img_facebook = (ImageView) mLayoutView.findViewById(R.id.iv_facebook_cut);
        img_instagram = (ImageView) mLayoutView.findViewById(R.id.iv_instagram_cut);
        img_whatsapp = (ImageView) mLayoutView.findViewById(R.id.iv_whatsapp_cut);
        img_More = (ImageView) mLayoutView.findViewById(R.id.iv_more);
        delete = (ImageView) mLayoutView.findViewById(R.id.delete_cut);
        home = (ImageView) mLayoutView.findViewById(R.id.home_btn);



        // This screen offers delete and hides the home button.
        delete.setVisibility(View.VISIBLE);
        home.setVisibility(View.GONE);

        // A static flag that other code can read to tell that the share screen is showing.
        AppConfig.inShareScreen = true;

        // The image is read from the path once, when the view is created, while each click handler
        // reads AppConfig.imagePath again at tap time.
        Glide.with(getActivity())
                .load(AppConfig.imagePath)
                .into(main_image);

        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back uses the activity's own back handling, the same step used after a delete.
                getActivity().onBackPressed();
            }
        });

        img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook(getActivity(), AppConfig.imagePath);
            }
        });
        img_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram(getActivity(), AppConfig.imagePath);
            }
        });
        img_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp(getActivity(), AppConfig.imagePath);
            }
        });
        img_More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(getActivity(), AppConfig.imagePath, null);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });




        return mLayoutView;
    }
}
