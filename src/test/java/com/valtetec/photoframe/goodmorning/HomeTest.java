package com.valtetec.photoframe.goodmorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetec.photoframe.goodmorning.Activity.Main_EditActivity;
import com.valtetec.photoframe.goodmorning.Activity.Main_ShareActivity;
import com.valtetec.photoframe.goodmorning.Activity.StartActivity;
import com.valtetec.photoframe.goodmorning.share.ShareFragment;
import com.valtetec.photoframe.goodmorning.util.TextWidth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The home screen's jobs, the share screens and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    private File folder;
    private StartActivity home;

    @Before
    public void setUp() throws Exception {
        AppStart.prepareHost();
        // FileProvider keeps its roots from the first use, and each test has a new storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Good Morning Photo Frame");
        folder.mkdirs();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        home = (StartActivity) Robolectric.buildActivity(StartActivity.class, launch).setup().visible().get();
    }

    private File creation(String name, long modified) throws Exception {
        File file = EditorTest.photo(new File(folder, name).getPath());
        file.setLastModified(modified);
        return file;
    }

    private GridView grid() {
        return home.findViewById(R.id.grid_creations);
    }

    private ShareFragment openCreation(int position) throws Exception {
        grid().performItemClick(null, position, 0);
        AppStart.idleFor(50);
        return (ShareFragment) home.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Glide loads on its own threads: waits up to five seconds for the image. */
    private static void assertShowsImage(ImageView view) throws Exception {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            AppStart.idleFor(10);
        }
        assertNotNull(view.getDrawable());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void launcherIsTheHomeScreen() {
        assertTrue(home.findViewById(R.id.btn_new_frame).isShown());
    }

    @Test
    public void pickedPhotoIsWrittenAsPngAndTheEditorOpens() throws Exception {
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btn_new_frame).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = EditorTest.photo(home.getCacheDir() + "/photo.png");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File written = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png");
        assertTrue(BitmapFactory.decodeFile(written.getPath()).sameAs(BitmapFactory.decodeFile(photo.getPath())));
        assertEquals(Main_EditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creationsShowNewestFirstAndATapSharesIt() throws Exception {
        File older = creation("a.jpg", 1000000000000L);
        File newer = creation("b.jpg", 1100000000000L);
        creation("note.txt", 1200000000000L);
        home.loadCreations();
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(newer.getPath(), grid().getAdapter().getItem(0));
        assertEquals(older.getPath(), grid().getAdapter().getItem(1));

        ShareFragment share = openCreation(1);
        assertEquals(older.getPath(), AppConfig.imagePath);
        assertShowsImage(share.getView().findViewById(R.id.img_main_cut));
        share.getView().findViewById(R.id.back_press_cut).performClick();
        AppStart.idleFor(20);
        assertFalse(home.isFinishing());
        assertNull(home.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void deleteAsksThenRemovesTheImage() throws Exception {
        File image = creation("a.jpg", 1000000000000L);
        home.loadCreations();
        ShareFragment share = openCreation(0);
        share.getView().findViewById(R.id.delete_cut).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure to Delete ?", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idleFor(20);
        assertTrue(image.exists());

        share.getView().findViewById(R.id.delete_cut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(20);
        assertFalse(image.exists());
        assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid().getAdapter().getCount());
        assertNull(home.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void moreAppsOpensTheLinkOnlyWithANetwork() throws Exception {
        RecyclerView apps = home.findViewById(R.id.list_apps);
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(home).clearNextStartedActivities();
        apps.getChildAt(0).performClick();
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        apps.getChildAt(1).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://search?q=nature%20photo%20frame"), view.getData());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        apps.getChildAt(2).performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    /** Sends to an installed app's package a content Uri that the FileProvider serves, and nothing to a missing one. */
    private void assertSharesTo(Activity activity, int button, String packageName) throws Exception {
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        install(packageName);
        activity.findViewById(button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(packageName, send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valtetec.photoframe.goodmorning.fileProvider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(new File(AppConfig.imagePath).length(), in.available());
        }
    }

    @Test
    public void shareFragmentButtonsSendToInstalledApps() throws Exception {
        creation("a.jpg", 1000000000000L);
        home.loadCreations();
        openCreation(0);
        assertSharesTo(home, R.id.iv_facebook_cut, "com.facebook.katana");
        assertSharesTo(home, R.id.iv_instagram_cut, "com.instagram.android");
        assertSharesTo(home, R.id.iv_whatsapp_cut, "com.whatsapp");
        home.findViewById(R.id.iv_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void shareScreenShowsTheImageSharesAndGoesHome() throws Exception {
        AppConfig.imagePath = creation("a.jpg", 1000000000000L).getPath();
        Main_ShareActivity share = Robolectric.buildActivity(Main_ShareActivity.class).setup().visible().get();
        assertShowsImage(share.findViewById(R.id.img_main_cut));
        assertSharesTo(share, R.id.iv_facebook_cut, "com.facebook.katana");
        assertSharesTo(share, R.id.iv_instagram_cut, "com.instagram.android");
        assertSharesTo(share, R.id.iv_whatsapp_cut, "com.whatsapp");
        share.findViewById(R.id.iv_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        share.findViewById(R.id.home_btn).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        share.findViewById(R.id.back_press_cut).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void textWidthCountsAsciiAsHalfAndRounds() {
        assertEquals(0, TextWidth.calculateTextWidth(""));
        assertEquals(1, TextWidth.calculateTextWidth("ab"));
        assertEquals(2, TextWidth.calculateTextWidth("abc"));
        assertEquals(2, TextWidth.calculateTextWidth("\u65e5\u672c"));
        assertEquals(2, TextWidth.calculateTextWidth("a\u65e5"));
        assertEquals(2, TextWidth.calculateTextWidth("\u0000\u007f"));
    }
}
