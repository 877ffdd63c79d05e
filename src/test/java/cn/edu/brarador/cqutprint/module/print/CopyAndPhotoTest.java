package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pizidea.imagepicker.ImagePickerHelperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.copy.ImagePreviewActivity;
import cn.edu.brarador.cqutprint.module.copy.ImageProccessActivity;
import cn.edu.brarador.cqutprint.module.copy.ScanPreviewActivity;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.print.view.OtherActivity;
import cn.edu.brarador.cqutprint.module.print.view.RegistrationActivity;
import cn.edu.brarador.cqutprint.uilib.PolygonView;
import standin.printservice.Json;
import standin.printservice.PrintRoutes;

/**
 * What the print hub's copy and photo cards lead to: the ID-card copy, photographed
 * pages cropped into one PDF, the registration photo and the email print instructions. Pictures
 * come through the image picker stand-in's chooser.
 */
@RunWith(RobolectricTestRunner.class)
// Pictures are decoded and written through ImageIO (the native decoder needs java.io opened to it)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CopyAndPhotoTest extends PrintTestSupport {

    @Before
    public void phone() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        lastState = () -> "toast=" + ShadowToast.getTextOfLatestToast() + " ext=" + Environment.getExternalStorageDirectory()
                + " scan=" + cn.edu.brarador.cqutprint.base.CommonUtil.getScanCopyPath();
    }

    /** A JPEG photo of one colour in the phone's camera folder. */
    private static File photo(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Chooses the picture in the system chooser that the image picker opened from the host. */
    private void choose(Activity host, File picture) {
        Intent pick = started(host);
        assertEquals(ImagePickerHelperActivity.class.getName(), pick.getComponent().getClassName());
        ShadowActivity chooser = Shadows.shadowOf(start(ImagePickerHelperActivity.class, pick));
        Intent request = chooser.getNextStartedActivityForResult().intent;
        chooser.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** Taps an entry of the action sheet on screen. */
    private static void sheetItem(FragmentActivity a, int position) {
        idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("action_sheet");
        RecyclerView rv = sheet.requireView().findViewById(R.id.list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 2000);
        Finger.tap(rv.getChildAt(position).findViewById(R.id.list_item));
        idle();
    }

    /** The activity the host started last, without taking it off the list. */
    private static Intent next(Activity host) {
        return Shadows.shadowOf(host).peekNextStartedActivity();
    }

    @Test
    public void idCardSidesBecomeOneCopyOnTheToPrintList() throws Exception {
        File front = photo("front.jpg", Color.rgb(190, 215, 240));
        File back = photo("back.jpg", Color.rgb(240, 215, 190));
        CopyHomeActivity copy = start(CopyHomeActivity.class, intent(CopyHomeActivity.class));
        Finger.tap(copy.findViewById(R.id.btn_idcard));
        IdentityCardUploadActivity id = start(IdentityCardUploadActivity.class, started(copy));
        Finger.tap(id.findViewById(R.id.btn_upload));
        assertEquals("请选择身份证正面", ShadowToast.getTextOfLatestToast());

        Finger.tap(id.findViewById(R.id.rl_card_pos_side));
        sheetItem(id, 0);
        choose(id, front);
        Finger.tap(id.findViewById(R.id.rl_card_neg_side));
        sheetItem(id, 0);
        choose(id, back);
        assertEquals(View.VISIBLE, id.findViewById(R.id.iv_card_neg_side).getVisibility());
        Finger.tap(id.findViewById(R.id.btn_upload));
        await("the copy on the to-print list", () -> toPrint().size() == 1);
        assertEquals(2, Json.integer(toPrint().get(0).article, "print_service_type_code", 0));
        await("to the to-print list", () -> next(id) != null
                && MainNewActivity.class.getName().equals(next(id).getComponent().getClassName())
                && next(id).getIntExtra("to_pay", -1) == 0);
    }

    /** A photographed page: a light width x 1300 page with dark lines of text, turned 4 degrees, on a dark table. */
    private static File pagePhoto(String name, int width) throws Exception {
        BufferedImage img = new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(60, 45, 35));
        g.fillRect(0, 0, 1200, 1600);
        g.rotate(Math.toRadians(4), 600, 800);
        g.setColor(new java.awt.Color(250, 240, 200));
        g.fillRect(600 - width / 2, 150, width, 1300);
        g.setColor(new java.awt.Color(30, 30, 80));
        for (int y = 260; y < 1350; y += 70) g.fillRect(680 - width / 2, y, width - 160, 22);
        g.dispose();
        File f = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), name);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The crop screen the host opened for the picked picture, once it shows the page's frame. */
    private ImageProccessActivity cropScreen(Activity host) throws Exception {
        await("cropping screen", () -> next(host) != null
                && ImageProccessActivity.class.getName().equals(next(host).getComponent().getClassName()));
        ImageProccessActivity crop = start(ImageProccessActivity.class, started(host));
        await("the page's frame", () -> ((PolygonView) crop.findViewById(R.id.iv_clipview)).getPoints().size() == 4);
        return crop;
    }

    /** 复印's picture card: the photographed page picked, its crop screen. */
    private ImageProccessActivity pickedPage(String name, int width) throws Exception {
        CopyHomeActivity copy = start(CopyHomeActivity.class, intent(CopyHomeActivity.class));
        Finger.tap(copy.findViewById(R.id.btn_img_print));
        idle();
        choose(copy, pagePhoto(name, width));
        return cropScreen(copy);
    }

    /** Taps the crop screen's ✓; answers the preview of the pages it opens. */
    private ScanPreviewActivity crop(ImageProccessActivity crop) throws Exception {
        Finger.tap(crop.findViewById(R.id.iv_complete));
        await("the preview", () -> next(crop) != null
                && ScanPreviewActivity.class.getName().equals(next(crop).getComponent().getClassName()));
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast());
        return start(ScanPreviewActivity.class, started(crop));
    }

    /** The preview's page n (from 1) viewed large, after checking the preview lists count pages. */
    private Bitmap page(ScanPreviewActivity preview, int n, int count) throws Exception {
        RecyclerView pages = preview.findViewById(R.id.recyclerView);
        assertEquals(count, pages.getAdapter().getItemCount());
        Finger.tap(row(pages, String.valueOf(n)).findViewById(R.id.iv_image));
        Intent large = started(preview);
        assertEquals(ImagePreviewActivity.class.getName(), large.getComponent().getClassName());
        Bitmap page = BitmapFactory.decodeFile(large.getStringExtra("path"));
        ImageView shown = start(ImagePreviewActivity.class, large).findViewById(R.id.photoView);
        // the page's picture, its sides in the page's ratio, in a view as wide as the screen
        await("the page large", () -> shown.getDrawable() != null && Math.abs(shown.getDrawable().getIntrinsicWidth()
                * page.getHeight() - page.getWidth() * shown.getDrawable().getIntrinsicHeight()) < page.getWidth() * page.getHeight() / 50);
        assertEquals(shown.getRootView().getWidth(), shown.getWidth());
        return page;
    }

    /** The preview's page labels in the order of its rows, once laid out. */
    private static String labels(RecyclerView pages) {
        layOut(pages);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pages.getAdapter().getItemCount(); i++) {
            s.append(((TextView) pages.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_index)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    /** Photographed pages are cropped upright, seen in grey and back, and printed as one PDF. */
    @Test
    public void photographedPagesBecomeOnePdfOnTheToPrintList() throws Exception {
        ScanPreviewActivity one = crop(pickedPage("page1.jpg", 900));
        Bitmap page = page(one, 1, 1);
        assertEquals(900, page.getWidth(), 30);
        assertEquals(1300, page.getHeight(), 40);
        // upright: the page reaches the crop's corners, where a turned page leaves the dark table
        for (int[] at : new int[][]{{15, 15}, {page.getWidth() - 15, 15}, {15, page.getHeight() - 15},
                {page.getWidth() - 15, page.getHeight() - 15}}) {
            assertTrue("paper at " + at[0] + "," + at[1], Color.red(page.getPixel(at[0], at[1])) > 180);
        }

        Finger.tap(one.findViewById(R.id.btn_add));
        idle();
        choose(one, pagePhoto("page2.jpg", 700));
        ImageProccessActivity second = cropScreen(one);
        ImageView shown = second.findViewById(R.id.iv_source);
        Finger.tap(second.findViewById(R.id.rl_black_white));
        await("the grey page", () -> grey(shown));
        Finger.tap(second.findViewById(R.id.rl_color));
        await("the page in colour", () -> !grey(shown));
        ScanPreviewActivity two = crop(second);
        Finger.tap(two.findViewById(R.id.btn_add));
        idle();
        choose(two, pagePhoto("page3.jpg", 500));
        ScanPreviewActivity three = crop(cropScreen(two));
        // page 2 (the 700 wide one) is held and dragged before page 1; every row is labelled again
        RecyclerView pages = three.findViewById(R.id.recyclerView);
        Finger.drag(pages.getChildAt(1).findViewById(R.id.iv_image), -pages.getWidth() * 3 / 4, 0, 1000);
        cn.edu.brarador.cqutprint.wallet.AppDriver.advance(1000);
        assertEquals("1 2 3", labels(pages));
        assertEquals(700, page(three, 1, 3).getWidth(), 30);
        // the delete of row 2 removes the page it shows, the 900 wide one
        Finger.tap(row(pages, "2").findViewById(R.id.iv_delete));
        cn.edu.brarador.cqutprint.wallet.AppDriver.advance(1000);
        assertEquals("1 2", labels(pages));
        assertEquals(700, page(three, 1, 2).getWidth(), 30);
        assertEquals(500, page(three, 2, 2).getWidth(), 30);

        Finger.tap(three.findViewById(R.id.btn_print));
        await("the PDF on the to-print list", () -> toPrint().size() == 1);
        com.google.gson.JsonObject pdf = toPrint().get(0).article;
        assertTrue(Json.str(pdf, "filename").endsWith(".pdf"));
        assertEquals(2, Json.integer(pdf, "total_pages", 0));
        PrintRoutes.Print files = server.state().area(PrintRoutes.Print.class);
        byte[] stored = files.store.get(files.bucket(), files.file(Json.integer(pdf, "file_id", 0)).key).bytes;
        String text = new String(stored, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // the pages in the order shown: the moved page, then the third
        java.util.regex.Matcher width = java.util.regex.Pattern.compile("/Width (\\d+)").matcher(text);
        StringBuilder widths = new StringBuilder();
        while (width.find()) widths.append((Integer.parseInt(width.group(1)) + 50) / 100).append(' ');
        assertEquals("7 5", widths.toString().trim());
    }

    /** A second tap on a page's delete, before the rows are labelled again, deletes no other page. */
    @Test
    public void deleteTappedTwiceRemovesOnlyItsPage() throws Exception {
        ScanPreviewActivity one = crop(pickedPage("page1.jpg", 900));
        Finger.tap(one.findViewById(R.id.btn_add));
        idle();
        choose(one, pagePhoto("page2.jpg", 700));
        ScanPreviewActivity two = crop(cropScreen(one));
        View delete = row(two.findViewById(R.id.recyclerView), "1").findViewById(R.id.iv_delete);
        Finger.tap(delete);
        Finger.tap(delete);
        cn.edu.brarador.cqutprint.wallet.AppDriver.advance(1000);
        assertEquals(700, page(two, 1, 1).getWidth(), 30);
    }

    /** A page made grey while turned is still grey, and upright, when turned round to 360. */
    @Test
    public void pageMadeGreyAtATurnStaysGreyRoundToUpright() throws Exception {
        ImageProccessActivity crop = pickedPage("page.jpg", 900);
        ImageView shown = crop.findViewById(R.id.iv_source);
        for (int turns = 1; turns <= 4; turns++) {
            Finger.tap(crop.findViewById(R.id.iv_rotate));
            await("the turned page and its frame", () -> shown.getDrawable() != null
                    && crop.findViewById(R.id.iv_clipview).getVisibility() == View.VISIBLE);
            if (turns == 1) {
                Finger.tap(crop.findViewById(R.id.rl_black_white));
                await("the grey page", () -> grey(shown));
            }
        }
        assertTrue("grey", grey(shown));
        assertTrue("upright", shown.getDrawable().getIntrinsicHeight() > shown.getDrawable().getIntrinsicWidth());
    }

    /** Whether the picture the view shows is grey at its middle (an opaque pixel without colour). */
    private static boolean grey(ImageView v) {
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.alpha(c) == 255 && Math.abs(Color.red(c) - Color.blue(c)) < 8 && Math.abs(Color.red(c) - Color.green(c)) < 8;
    }

    @Test
    public void registrationPhotoIsUploadedAndPreviewedAndEmailPrintExplained() throws Exception {
        File me = photo("me.jpg", Color.rgb(60, 120, 200));
        RegistrationActivity r = start(RegistrationActivity.class, intent(RegistrationActivity.class));
        Finger.tap(r.findViewById(R.id.has_registration));
        idle();
        ViewGroup content = r.findViewById(android.R.id.content);
        ListView options = (ListView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        options.performItemClick(Finger.reach(options.getChildAt(1)), 1, 1); // 从相册中选择
        idle();
        choose(r, me);
        await("preview", () -> next(r) != null && PreviewActivity.class.getName().equals(next(r).getComponent().getClassName()));
        Article photo = next(r).getParcelableExtra("Article");
        assertEquals("4x6", photo.getPaper_type());
        PrintRoutes.PrintFile f = server.state().area(PrintRoutes.Print.class).file(photo.getFile_id());
        assertNotNull("the photo is in the file store", f);
        assertEquals(user.id, f.userId);
        // 加入打印列表: the to-print list shows the photo under the uploaded file's name
        PreviewActivity preview = start(PreviewActivity.class, started(r));
        Finger.tap(preview.findViewById(R.id.iv_print));
        await("the photo on the to-print list", () -> toPrint().size() == 1);
        Finger.tap(preview.findViewById(R.id.tv_for_print_list));
        MainNewActivity main = start(MainNewActivity.class, started(preview));
        await("the photo in the to-print list", () -> toPrintList(main.getSupportFragmentManager()) != null
                && row(toPrintList(main.getSupportFragmentManager()).requireView().findViewById(R.id.recyclerView), f.filename) != null);

        OtherActivity email = start(OtherActivity.class, intent(OtherActivity.class));
        assertTrue(shows(email.findViewById(R.id.textView1), "print@box.example"));
    }
}
