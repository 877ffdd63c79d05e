/*
 * Drives PrintHomeActivity under Robolectric in each of its support modes and follows its taps to
 * the screens they start. The tests rely on the base class helpers: start signs the user in before
 * the first screen, await pumps the main looper until a condition holds, and started pops the last
 * intent an activity launched. The USB test runs from ChoosePrintActivity into USBStickActivity,
 * ticks files in two folders and ends on MainNewActivity's to-print list. Image print hands a JPEG
 * back through the image picker. The remaining tests check which cards show and where they lead,
 * with the server stopped and for a school that lacks a service.
 */
package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.print.view.OtherActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity;
import cn.edu.brarador.cqutprint.module.print.view.RegistrationActivity;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;
import cn.edu.brarador.cqutprint.module.print.view.ToPrintListFragment;
import cn.edu.brarador.cqutprint.module.smalldevice.views.ChoosePrintActivity;
import cn.edu.brarador.cqutprint.module.smalldevice.views.USBStickActivity;
import cn.edu.brarador.cqutprint.wallet.AppDriver;
import standin.printservice.Json;
import standin.printservice.ScanRoutes;

/** The print hub shows what the school offers and leads to each way of printing. */
@RunWith(RobolectricTestRunner.class)
public class PrintHomeTest extends PrintTestSupport {

    /**
     * The card set loads asynchronously, so the test waits for the image card before it checks the
     * other two cards.
     */
    @Test
    public void filePrintOffersTheSchoolsSourcesAndOpensLocalFiles() throws Exception {
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.FILE_PRINT));
        await("school functions", () -> a.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_local_file).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_school_library).getVisibility());
        Finger.tap(a.findViewById(R.id.tv_email));
        // started pops the intent, so each check uses up the launch it inspects, and the next call
        // sees only later launches.
        assertEquals(OtherActivity.class.getName(), started(a).getComponent().getClassName());
        Finger.tap(a.findViewById(R.id.btn_local_files));
        assertEquals(SelectFileActivity.class.getName(), started(a).getComponent().getClassName());
        Finger.tap(a.findViewById(R.id.btn_phone_print));
        // This intent carries no machine extras, unlike the one in the USB test below.
        ChoosePrintActivity choose = start(ChoosePrintActivity.class, started(a));
        Finger.tap(choose.findViewById(R.id.button3));
        USBStickActivity usb = start(USBStickActivity.class, started(choose));
        AppDriver.barOnTop(usb, R.id.topBar);
        // no terminal: 正在读取U盘 alone; once the polls are spent, U盘读取失败; 重新读取 reads again
        View reading = usb.findViewById(R.id.usb_reading), error = usb.findViewById(R.id.usb_read_error);
        // Two rounds: after the first failure the button_usb tap must restart the read, so the
        // second round again sees the reading view alone and then fails again.
        for (int i = 0; i < 2; i++) {
            assertTrue(reading.isShown());
            assertFalse(error.isShown() || usb.findViewById(R.id.file_list_layout).isShown()
                    || usb.findViewById(R.id.uploading_layout).isShown());
            AppDriver.advance(17000);
            // The failure counts only when the error view shows and the reading view has gone.
            await("the read failed", () -> error.isShown() && !reading.isShown());
            Finger.tap(usb.findViewById(R.id.button_usb));
        }
    }

    /**
     * U-disk print at a micro terminal given as the scanner's result gives it: its paper and ink, the user
     * bound there; the stick's folder opens and the path goes back up; two ticked files go to the to-print list.
     */
    @Test
    public void usbStickFilesGoToTheToPrintList() throws Exception {
        // The extras as the scanner's result gives them: 60 A4 sheets, 0 photo sheets, and the ink
        // level as a string.
        ChoosePrintActivity choose = start(ChoosePrintActivity.class, intent(ChoosePrintActivity.class).putExtra("machine_name", "YL-M-01")
                .putExtra("paper_remain", 60).putExtra("paper_remain6", 0).putExtra("ink_remain", "70%"));
        // The two lines are built from the extras, "A4纸60张,照片0张" and "墨量70%".
        assertEquals("A4纸60张,照片0张", ((TextView) choose.findViewById(R.id.textView24)).getText().toString());
        assertEquals("墨量70%", ((TextView) choose.findViewById(R.id.textView25)).getText().toString());
        // The binding happens on the server, so the test polls the server's bound user for the
        // terminal against this user's id.
        await("bound", () -> server.state().area(ScanRoutes.Scan.class).boundUser("YL-M-01") == user.id);
        Finger.tap(choose.findViewById(R.id.button3));
        USBStickActivity usb = start(USBStickActivity.class, started(choose));
        ListView files = usb.findViewById(R.id.file_list);
        TextView path = usb.findViewById(R.id.file_dir_current);
        // row sees only laid-out children, so the await needs both a shown list and the folder's
        // row present.
        await("the stick", () -> files.isShown() && row(files, "课程资料") != null);
        assertFalse(usb.findViewById(R.id.usb_reading).isShown());
        // The root text is kept so that the folder step can be checked as root + "/课程资料" and the
        // step back as exactly the root.
        String root = path.getText().toString();
        View folder = Finger.reach(row(files, "课程资料"));
        // Clicks by the row's own position, as a tap on the list would.
        files.performItemClick(folder, files.getPositionForView(folder), 0);
        await("the folder", () -> row(files, "实验报告.pdf") != null);
        assertEquals(root + "/课程资料", path.getText().toString());
        // This tick, made inside the subfolder, has to survive leaving it, because the button
        // below counts two files.
        Finger.tap(row(files, "实验报告.pdf").findViewById(R.id.checkBox1));
        // Tapping the current-path text goes up one level.
        Finger.tap(path);
        await("back up", () -> row(files, "简历.pdf") != null);
        assertEquals(root, path.getText().toString());
        Finger.tap(row(files, "简历.pdf").findViewById(R.id.checkBox1));
        TextView upload = usb.findViewById(R.id.post_file_usb);
        // The label is the post_button string with the number of ticked files in brackets, here
        // "(2)".
        assertEquals(usb.getString(R.string.post_button) + "(2)", upload.getText().toString());
        Finger.tap(upload);
        // The upload layout replaces the file list while the files are sent.
        await("uploading", () -> usb.findViewById(R.id.uploading_layout).isShown() && !files.isShown());
        AppDriver.advance(2000);
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it popped, because a lambda cannot
        // assign a local variable.
        await("the main screen", () -> (next[0] = started(usb)) != null);
        MainNewActivity main = start(MainNewActivity.class, next[0]);
        ToPrintListFragment[] list = new ToPrintListFragment[1];
        // toPrintList searches child fragment managers too and returns the fragment only once it
        // has a view; a size of 2 needs both uploads registered.
        await("both on the to-print list", () -> (list[0] = toPrintList(main.getSupportFragmentManager())) != null
                && list[0].viewModel.getTo_print_list().getValue().size() == 2);
        RecyclerView rv = list[0].requireView().findViewById(R.id.recyclerView);
        assertNotNull(row(rv, "实验报告.pdf"));
        assertNotNull(row(rv, "简历.pdf"));
    }

    /** The laid-out row of the ListView that shows the name, or null. */
    private static View row(ListView list, String name) {
        // Looks only at rows currently laid out and matches textView1 exactly, where the base
        // class's shows matches text that contains the string.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Image print: the picked photo goes to the to-print list under its own name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void imagePrintKeepsThePhotosName() throws Exception {
        // The photo is written to shared storage under DCIM, so the test grants itself both
        // storage permissions first.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // A plain fill is enough, because only the file's name is checked later.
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
        // Runs the looper so that the tap's launch is recorded before started reads it.
        idle();
        // The picker helper starts its own chooser for a result, and the test answers that request
        // with RESULT_OK and the photo's file Uri, as a user's pick would.
        ShadowActivity chooser = Shadows.shadowOf(start(ImagePickerHelperActivity.class, started(a)));
        chooser.receiveResult(chooser.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Polls the server's to-print list rather than the screen, since the upload finishes
        // there.
        await("the photo on the to-print list", () -> toPrint().size() == 1);
        // The filename stored in the article's JSON must be the picked file's own name.
        assertEquals("campus.jpg", Json.str(toPrint().get(0).article, "filename"));
    }

    @Test
    public void copyAndPhotoHaveTheirOneCard() throws Exception {
        // Copy mode with a terminal: the copy card shows and the local-file card is GONE.
        PrintHomeActivity copy = start(PrintHomeActivity.class, intent(PrintHomeActivity.class)
                .putExtra("support", PrintHomeActivity.IDCARD_PRINT).putExtra("machine_name", "YL-N-01"));
        await("copy card", () -> copy.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, copy.findViewById(R.id.cardview_local_file).getVisibility());
        Finger.tap(copy.findViewById(R.id.btn_img_print));
        Intent next = started(copy);
        assertEquals(CopyHomeActivity.class.getName(), next.getComponent().getClassName());
        // The terminal's name is passed on unchanged to CopyHomeActivity.
        assertEquals("YL-N-01", next.getStringExtra("machine_name"));

        PrintHomeActivity photo = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT));
        await("photo card", () -> photo.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        // In photo mode the card itself is tapped, not btn_img_print, and it leads to
        // registration.
        Finger.tap(photo.findViewById(R.id.cardview_image_print));
        assertEquals(RegistrationActivity.class.getName(), started(photo).getComponent().getClassName());
    }

    /** The connection is lost before the copy hub opens: the school's functions can't be had, the copy card still shows. */
    @Test
    public void copyCardShowsWhenTheFunctionsCannotBeHad() throws Exception {
        // This first start also signs the user in while the server still answers, so the second
        // screen can open after the stop.
        PrintHomeActivity files = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.FILE_PRINT));
        await("school functions", () -> files.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        // With the server stopped, the copy screen's request for the school's functions fails.
        server.stop();
        PrintHomeActivity copy = start(PrintHomeActivity.class, intent(PrintHomeActivity.class)
                .putExtra("support", PrintHomeActivity.IDCARD_PRINT).putExtra("machine_name", "YL-N-01"));
        // The copy card must still become visible without those functions.
        await("copy card", () -> copy.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        Finger.tap(copy.findViewById(R.id.btn_img_print));
        assertEquals(CopyHomeActivity.class.getName(), started(copy).getComponent().getClassName());
    }

    @Test
    public void aServiceTheSchoolLacksIsRefused() throws Exception {
        // the community print point prices documents only: no photo paper; the user signs in there
        user.schoolId = 1003;
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT));
        // The screen refuses by finishing itself; await pumps the looper until isFinishing is
        // true.
        await("refusal", a::isFinishing);
        assertEquals(a.getString(R.string.print_home_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.cardview_image_print).getVisibility() != View.VISIBLE);
    }
}
