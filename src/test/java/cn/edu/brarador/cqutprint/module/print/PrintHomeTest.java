package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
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

import com.pizidea.imagepicker.ImagePickerHelperActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.print.view.OtherActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity;
import cn.edu.brarador.cqutprint.module.print.view.RegistrationActivity;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;
import cn.edu.brarador.cqutprint.module.smalldevice.views.ChoosePrintActivity;
import cn.edu.brarador.cqutprint.module.smalldevice.views.USBStickActivity;
import cn.edu.brarador.cqutprint.wallet.AppDriver;
import standin.printservice.Json;

/** Job 17: the print hub shows what the school offers and leads to each way of printing. */
@RunWith(RobolectricTestRunner.class)
public class PrintHomeTest extends PrintTestSupport {

    @Test
    public void filePrintOffersTheSchoolsSourcesAndOpensLocalFiles() throws Exception {
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.FILE_PRINT));
        await("school functions", () -> a.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_local_file).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_school_library).getVisibility());
        Finger.tap(a.findViewById(R.id.tv_email));
        assertEquals(OtherActivity.class.getName(), started(a).getComponent().getClassName());
        Finger.tap(a.findViewById(R.id.btn_local_files));
        assertEquals(SelectFileActivity.class.getName(), started(a).getComponent().getClassName());
        Finger.tap(a.findViewById(R.id.btn_phone_print));
        ChoosePrintActivity choose = start(ChoosePrintActivity.class, started(a));
        Finger.tap(choose.findViewById(R.id.button3));
        AppDriver.barOnTop(start(USBStickActivity.class, started(choose)), R.id.topBar);
    }

    /** Image print: the picked photo goes to the to-print list under its own name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void imagePrintKeepsThePhotosName() throws Exception {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(120, 180, 90));
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, "campus.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.FILE_PRINT));
        await("image card", () -> a.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        Finger.tap(a.findViewById(R.id.btn_img_print));
        idle();
        ShadowActivity chooser = Shadows.shadowOf(start(ImagePickerHelperActivity.class, started(a)));
        chooser.receiveResult(chooser.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        await("the photo on the to-print list", () -> toPrint().size() == 1);
        assertEquals("campus.jpg", Json.str(toPrint().get(0).article, "filename"));
    }

    @Test
    public void copyAndPhotoHaveTheirOneCard() throws Exception {
        PrintHomeActivity copy = start(PrintHomeActivity.class, intent(PrintHomeActivity.class)
                .putExtra("support", PrintHomeActivity.IDCARD_PRINT).putExtra("machine_name", "YL-N-01"));
        await("copy card", () -> copy.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, copy.findViewById(R.id.cardview_local_file).getVisibility());
        Finger.tap(copy.findViewById(R.id.btn_img_print));
        Intent next = started(copy);
        assertEquals(CopyHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("YL-N-01", next.getStringExtra("machine_name"));

        PrintHomeActivity photo = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT));
        await("photo card", () -> photo.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        Finger.tap(photo.findViewById(R.id.cardview_image_print));
        assertEquals(RegistrationActivity.class.getName(), started(photo).getComponent().getClassName());
    }

    @Test
    public void aServiceTheSchoolLacksIsRefused() throws Exception {
        // the community print point prices documents only: no photo paper; the user signs in there
        user.schoolId = 1003;
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT));
        await("refusal", a::isFinishing);
        assertEquals(a.getString(R.string.print_home_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.cardview_image_print).getVisibility() != View.VISIBLE);
    }
}
