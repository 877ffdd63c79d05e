package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

import java.io.File;
import java.io.FileOutputStream;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.copy.ImageGroup;
import cn.edu.brarador.cqutprint.module.copy.ImageProccessActivity;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.identityCardPrint.view.IdentityCardUploadActivity;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.print.view.OtherActivity;
import cn.edu.brarador.cqutprint.module.print.view.RegistrationActivity;
import standin.printservice.Json;
import standin.printservice.PrintRoutes;

/**
 * Jobs 30-32 as the print hub's copy and photo cards lead to them: the ID-card copy, a photographed
 * page on its way to cropping, the registration photo and the email print instructions. Pictures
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

    /** Job 31 as far as it runs here: the edge detection and crop need OpenCV's native code. */
    @Test
    public void aPhotographedPageGoesToCropping() throws Exception {
        File page = photo("page.jpg", Color.WHITE);
        CopyHomeActivity copy = start(CopyHomeActivity.class, intent(CopyHomeActivity.class));
        Finger.tap(copy.findViewById(R.id.btn_img_print));
        idle();
        choose(copy, page);
        await("cropping screen", () -> next(copy) != null
                && ImageProccessActivity.class.getName().equals(next(copy).getComponent().getClassName()));
        ImageGroup group = next(copy).getParcelableExtra("ImageGroup");
        File a4 = new File(group.getImages().get(0).getSrcPath().get(360));
        assertTrue("the A4 copy of the photo", a4.length() > 0);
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
