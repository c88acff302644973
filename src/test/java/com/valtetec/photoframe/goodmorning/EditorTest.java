/*
 * Drives Main_EditActivity through Robolectric using real touch events and pixel reads. Each test
 * starts from a fresh editor whose first sticker is a 200x100 red and green photo written to the
 * temporary cut-out path. Tests then check the canvas layout's children, the background drawable,
 * started intents and written files. The helpers share the controller, editor and canvas fields
 * set in setUp, and tap and tapThumbnail let the looper run after acting so that loads can land.
 */
package com.valtetec.photoframe.goodmorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valtetec.photoframe.goodmorning.Activity.MainTextActivity;
import com.valtetec.photoframe.goodmorning.Activity.Main_EditActivity;
import com.valtetec.photoframe.goodmorning.Activity.Main_ShareActivity;
import com.valtetec.photoframe.goodmorning.view.HorizontalListView;
import com.valtetec.photoframe.goodmorning.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's jobs, on a 360 px wide screen: the canvas is 360 px square, a 160 px sticker lies at 100..260. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorTest {
    private ActivityController<Main_EditActivity> controller;
    private Main_EditActivity editor;
    private RelativeLayout canvas;

    /** Writes a 200x100 PNG to that path: red with a green middle 100 px square. */
    static File photo(String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to x 50..150 keeps the green fill to the middle square; the rest stays red.
        canvas.clipRect(50, 0, 150, 100);
        canvas.drawColor(Color.GREEN);
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Host setup runs first, so the photo path below resolves under the redirected external
        // storage.
        AppStart.prepareHost();
        // Written before the editor is built, which is when the tests expect it to show as the
        // first sticker.
        photo(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png");
        // The flag is static, so it is reset in case another test left it set.
        Main_EditActivity.pendingTextEdit = false;
        controller = Robolectric.buildActivity(Main_EditActivity.class).setup().visible();
        editor = controller.get();
        // Drops the intents the editor started while starting up, so each test sees only the ones
        // it causes.
        shadowOf(editor).clearNextStartedActivities();
        canvas = editor.findViewById(R.id.ln1_cut);
        AppStart.idleFor(50);
    }

    private boolean touch(int action, float x, float y) {
        // Sent through the canvas layout, which routes it to its children as a real touch would;
        // downTime and eventTime are both 0.
        return canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        AppStart.idleFor(20);
    }

    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Draws the view into a new bitmap of its own size, so the pixel read includes every child the
     * view draws.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private int assetCentre(String name) {
        Bitmap bitmap = Main_EditActivity.loadAssetBitmap(editor, name);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Child 0 of the HorizontalListView is its row, and performClick on an item runs the forwarded
     * item click listener.
     */
    private void tapThumbnail(int list, int position) throws InterruptedException {
        ((LinearLayout) ((HorizontalListView) editor.findViewById(list)).getChildAt(0)).getChildAt(position).performClick();
        AppStart.idleFor(20);
    }

    private Bitmap background() {
        return ((BitmapDrawable) editor.backgroundImage.getDrawable()).getBitmap();
    }

    @Test
    public void newFrameShowsThePhotoSelectedOverB4() throws Exception {
        // 360 dp at mdpi is 360 px, so the square canvas is 360 px.
        assertEquals(360, canvas.getWidth());
        assertEquals(360, canvas.getHeight());
        assertTrue(background().sameAs(Main_EditActivity.loadAssetBitmap(editor, "Background/b4.jpg")));
        // Child 0 and the photo sticker at child 1, which is also the selected sticker.
        assertEquals(2, canvas.getChildCount());
        assertEquals(Main_EditActivity.selectedStickerView, canvas.getChildAt(1));
        // The photo keeps its 200x100 size at (80, 130), so the canvas centre falls in its green
        // middle.
        assertEquals(Color.GREEN, pixel(canvas, 180, 180));
    }

    @Test
    public void thumbnailsLoadTheirImages() throws Exception {
        assertEquals(31, ((LinearLayout) editor.backgroundList.getChildAt(0)).getChildCount());
        tapThumbnail(R.id.listview_cut, 7);
        assertTrue(background().sameAs(Main_EditActivity.loadAssetBitmap(editor, "Background/b7.jpg")));

        editor.findViewById(R.id.buttonSticker_cut).performClick();
        assertEquals(View.VISIBLE, editor.stickerList.getVisibility());
        tapThumbnail(R.id.listSticker_cut, 5);
        assertEquals(3, canvas.getChildCount());
        // A new sticker starts centred, so its pixel at the canvas centre should match the asset's
        // centre pixel.
        assertEquals(assetCentre("Sticker/sticker_5.png"), pixel(canvas.getChildAt(2), 180, 180));

        editor.findViewById(R.id.textButton_cut).performClick();
        // The text button refills the same list with text stickers, so position 63 picks one of
        // those.
        tapThumbnail(R.id.listSticker_cut, 63);
        assertEquals(assetCentre("TextStick/textstick_63.png"), pixel(canvas.getChildAt(3), 180, 180));
    }

    @Test
    public void handlesRemoveAndCopyAndTapSelects() throws Exception {
        editor.findViewById(R.id.buttonSticker_cut).performClick();
        tapThumbnail(R.id.listSticker_cut, 0);
        StickerView sticker = (StickerView) canvas.getChildAt(2);
        // (260, 100) is the new sticker's top right corner, its copy handle, so the copy becomes
        // child 3.
        tap(260, 100);
        assertEquals(4, canvas.getChildCount());
        assertEquals(pixel(sticker, 180, 180), pixel(canvas.getChildAt(3), 180, 180));

        // The photo below is selected through a part that no sticker above covers.
        tap(95, 180);
        assertEquals(canvas.getChildAt(1), Main_EditActivity.selectedStickerView);
        // The copy left edit mode, so its remove handle, off its bitmap, takes no touch.
        assertFalse(canvas.getChildAt(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 90, 0)));

        // (80, 130) is the photo's top left corner, its remove handle. The photo is now selected,
        // so it is removed and the sticker drops to child 1.
        tap(80, 130);
        assertEquals(3, canvas.getChildCount());
        assertEquals(sticker, canvas.getChildAt(1));
    }

    @Test
    public void dragMovesAndTheCornerHandleScalesAndRotates() throws Exception {
        // The press lands on the photo and moves it by (+20, -30), from 80..280 x 130..230 to
        // 100..300 x 100..200. Its green middle now spans x 150..250, so (295, 150) is red.
        drag(180, 180, 200, 150);
        assertEquals(Color.GREEN, pixel(canvas, 200, 150));
        assertEquals(Color.RED, pixel(canvas, 295, 150));
        // A corner no sticker covers supplies the background colour to compare with.
        int background = pixel(canvas, 5, 355);
        // x 85 was on the photo before the drag and is now left of it.
        assertEquals(background, pixel(canvas, 85, 180));

        // From the bottom right corner (300, 200) to the point a quarter turn on, at twice the
        // distance: the 200x100 photo stands 200 wide and 400 high about its centre (200, 150).
        drag(300, 200, 200 - 100, 150 + 200);
        // The turned photo's long side is vertical, and its green middle spans y 50..250, so (200,
        // 300) is red.
        assertEquals(Color.RED, pixel(canvas, 200, 300));
        // x 40 lies left of the turned photo's span of 100..300.
        assertEquals(background, pixel(canvas, 40, 150));
    }

    @Test
    public void colourPickerOkSetsTheColour() throws Exception {
        editor.findViewById(R.id.buttonColor_cut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(20);
        // The image drawable no longer holds a bitmap; the chosen colour is set as the view's
        // background instead.
        assertNull(((BitmapDrawable) editor.backgroundImage.getDrawable()).getBitmap());
        assertEquals(-5491902, ((ColorDrawable) editor.backgroundImage.getBackground()).getColor());
    }

    @Test
    public void galleryPhotoIsCroppedSquareForTheBackground() throws Exception {
        editor.findViewById(R.id.buttonGallery_cut).performClick();
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The gallery button starts a chooser, and the intent it wraps is the pick.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked image is the same 200x100 test photo, given as a file URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(editor.getCacheDir() + "/picked.png"))));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper is only created; the result code and intent it holds by then are passed back
        // to the editor.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap background = background();
        // The output is an 800 px square, larger than the 100 px square taken from the source.
        assertEquals(800, background.getWidth());
        assertEquals(800, background.getHeight());
        // Only the green middle square of the 200x100 photo is left, as a JPEG.
        for (int p : new int[]{background.getPixel(0, 0), background.getPixel(799, 799)}) {
            assertTrue(Color.green(p) > 240 && Color.red(p) < 16);
        }
    }

    @Test
    public void typedTextIsAddedOnceAsASticker() throws Exception {
        editor.findViewById(R.id.buttonTextAdd_cut).performClick();
        // The text button starts MainTextActivity, and that intent starts the real screen here.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        MainTextActivity texter = Robolectric.buildActivity(MainTextActivity.class, intent).setup().visible().get();
        texter.findViewById(R.id.btn_done).performClick();
        assertEquals("Enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(texter.isFinishing());
        File text = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_tai.png");
        // No file, so the empty Done wrote nothing.
        assertFalse(text.exists());

        ((EditText) texter.findViewById(R.id.edit_text)).setText("Hello");
        // Letting the looper run gives the overlay time to lay out its new text before Done draws
        // it.
        AppStart.idleFor(20);
        texter.findViewById(R.id.btn_done).performClick();
        assertTrue(texter.isFinishing());
        // A transparent picture with the text on it.
        Bitmap png = android.graphics.BitmapFactory.decodeFile(text.getPath());
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));
        assertFalse(png.sameAs(Bitmap.createBitmap(png.getWidth(), png.getHeight(), Bitmap.Config.ARGB_8888)));
        // There are two resume cycles but only one child is added, so the pending text is used
        // just once.
        controller.pause().resume().pause().resume();
        assertEquals(3, canvas.getChildCount());
    }

    @Test
    public void saveWritesTheJpegAndOpensTheShareScreen() throws Exception {
        // The first dialog is cancelled; the one-file count below shows that this saved nothing.
        editor.findViewById(R.id.buttonSave_cut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        editor.findViewById(R.id.buttonSave_cut).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save Image", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = null;
        // Polls for about 5 s of real time, since the share screen starts only after saving has
        // finished.
        for (int i = 0; i < 500 && next == null; i++) {
            AppStart.idleFor(10);
            next = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(Main_ShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(AppConfig.imagePath);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Good Morning Photo Frame");
        assertEquals(folder, saved.getParentFile());
        assertEquals(1, folder.list().length);
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        // The JPEG keeps the canvas width of 360 px.
        assertEquals(360, jpeg.getWidth());
    }

    @Test
    public void backClosesAndStorageIsAskedForOnlyWhenMissing() throws Exception {
        // A fresh editor without grants asks for storage, at index 1 of the requested permissions.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(editor).getLastRequestedPermission().requestedPermissions[1]);
        editor.findViewById(R.id.buttonBackEditor_cut).performClick();
        assertTrue(editor.isFinishing());

        shadowOf(editor.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Main_EditActivity granted = Robolectric.buildActivity(Main_EditActivity.class).setup().get();
        // Once the permission is granted, a new editor requests nothing.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
