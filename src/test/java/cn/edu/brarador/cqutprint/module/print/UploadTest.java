/*
 * Drives the app's local-file upload flows under Robolectric. Each test makes PDFs with pdf(),
 * reaches a file screen, taps through it with Finger, and then polls with await until the server
 * state's to-print list changes. The file screen is either the print home's picker or the
 * local-files screen that the main screen opens. filePicker, chooseAllAndUpload, localFiles and
 * tabList build these routes and are shared by the tests. phone() runs before each test, so every
 * screen starts with storage and phone-state permissions granted and an active Wi-Fi network.
 */
package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.print.view.FileListFragment;
import cn.edu.brarador.cqutprint.module.print.view.LocalFileActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;
import standin.printservice.Json;
import standin.printservice.Orders;

/** Pick local files from the print hub and upload them to the to-print list. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends PrintTestSupport {

    @Before
    public void phone() {
        // The permissions are granted on the application's shadow before any activity starts, so
        // permission checks made while a screen is created already pass.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The ConnectivityManager shadow reports a connected Wi-Fi network as active, so code that
        // checks connectivity before a request sees the device online.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void twoFilesGoThroughTheFileStoreToTheToPrintList() throws Exception {
        // Two PDFs of 3 and 2 pages; filePicker(2) returns only once both are in the picker's
        // list.
        pdf("report.pdf", 3);
        pdf("notes.pdf", 2);
        SelectFileActivity pick = filePicker(2);

        // nothing chosen yet
        Finger.tap(pick.findViewById(R.id.btn_upload));
        // This empty-selection tap comes first; chooseAllAndUpload later waits 1.1 s before its
        // own tap, so the button's one-tap-a-second limit does not swallow it.
        assertEquals("请选择上传文件!", ShadowToast.getTextOfLatestToast());

        chooseAllAndUpload(pick);
        // The upload runs off the test thread, so the list is polled until it holds both entries.
        await("both files on the to-print list", () -> toPrint().size() == 2);
        // After the upload the picker starts MainNewActivity with to_pay 0; the default of -1
        // makes a missing extra fail the check.
        await("back to the to-print list", () -> {
            Intent i = started(pick);
            return i != null && MainNewActivity.class.getName().equals(i.getComponent().getClassName())
                    && i.getIntExtra("to_pay", -1) == 0;
        });
        // Page counts are read from each entry's article JSON and sorted because list order is not
        // checked: 3 and 2 become [2, 3], and a missing total_pages reads as 0 and fails.
        List<Integer> pages = new ArrayList<>();
        for (Orders.ToPrint t : toPrint()) pages.add(Json.integer(t.article, "total_pages", 0));
        java.util.Collections.sort(pages);
        assertEquals(java.util.Arrays.asList(2, 3), pages);
        // the bytes are in the file store, at the address the list gives
        String key = Json.str(toPrint().get(0).article, "watermark_ossaddress");
        // The first entry's watermark_ossaddress is used as the key in the print area's store;
        // non-empty bytes there show the file itself was uploaded, not just listed.
        assertTrue(server.state().area(standin.printservice.PrintRoutes.Print.class).store
                .get("standin-print", key).bytes.length > 0);
    }

    /** The upload settings come without the file store's address: the upload fails with a message and the app keeps running. */
    @Test
    public void uploadSettingsWithoutAnAddressFailTheUpload() throws Exception {
        // Blanks the file store's end_point in the print data before any screen asks for the
        // upload settings.
        server.state().dataFile("print").getAsJsonObject("file_store").addProperty("end_point", "");
        // Every uncaught exception, on any thread, is collected instead of ending the run. The
        // list is copy-on-write because the handler can add to it from a worker thread while the
        // test thread reads it.
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            pdf("report.pdf", 3);
            chooseAllAndUpload(filePicker(1));
            await("upload failed", () -> ShadowToast.showedToast("上传失败"));
            Thread.sleep(1000); // the app stays up after the message
            idle();
            assertEquals(0, toPrint().size());
            // An empty list prints as "[]", so a failure message shows any exception that was
            // caught.
            assertEquals("[]", crashes.toString());
        } finally {
            // Runs in finally, so the earlier handler comes back even when an assertion above
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A document opened with the app from another app is found, pre-selected and uploaded. */
    @Test
    public void aDocumentOpenedFromAnotherAppIsUploaded() throws Exception {
        // A 4-page PDF whose path reaches MainNewActivity in the filepath extra, the way a
        // document from another app arrives.
        java.io.File f = pdf("shared.pdf", 4);
        Intent local = localFiles(intent(MainNewActivity.class).putExtra("filepath", f.getPath()));
        // The main screen passes the path on to LocalFileActivity under filePath, with a capital
        // P.
        assertEquals(f.getPath(), local.getStringExtra("filePath"));
        LocalFileActivity files = start(LocalFileActivity.class, local);
        // A one-element array lets the lambda keep the fragment it finds across polls.
        FileListFragment[] all = new FileListFragment[1];
        await("the document listed", () -> {
            for (androidx.fragment.app.Fragment fr : files.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a view and a current_tab argument of 2 is kept; that tab is
                // the one that lists the document.
                if (fr instanceof FileListFragment && fr.getView() != null
                        && fr.requireArguments().getInt("current_tab") == 2) all[0] = (FileListFragment) fr;
            }
            if (all[0] == null) return false;
            androidx.recyclerview.widget.RecyclerView rv = all[0].requireView().findViewById(R.id.file_list);
            // Forces a measure and layout pass so the rows for the adapter's current data are
            // bound before row() searches them.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            return row(rv, "shared.pdf") != null;
        });
        // Time of the last upload tap; starting at 0 makes the first poll tap at once.
        long[] tapped = {0};
        await("uploaded", () -> {
            // the shared document is ticked when its row is shown; the button takes a tap in 3 s
            if (System.currentTimeMillis() - tapped[0] > 3100) {
                tapped[0] = System.currentTimeMillis();
                androidx.recyclerview.widget.RecyclerView rv = all[0].requireView().findViewById(R.id.file_list);
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 2000);
                Finger.tap(all[0].requireView().findViewById(R.id.btn_upload));
            }
            // Polls until exactly one entry exists; a tap that lands before the row is ticked is
            // simply repeated on a later poll.
            return toPrint().size() == 1;
        });
        assertEquals(4, Json.integer(toPrint().get(0).article, "total_pages", 0));
    }

    /** A document shared without a readable path opens the local files; the folder tab lists folders by name and a tap opens one. */
    @Test
    public void aFolderOpens() throws Exception {
        pdf("notes.pdf", 2);
        // A content URI carries no readable path, so the main screen sends the user to the local
        // files instead.
        LocalFileActivity files = start(LocalFileActivity.class,
                localFiles(intent(MainNewActivity.class).setData(Uri.parse("content://com.example.cloud/doc/7"))));
        // Tab index 3 is the folder tab; tabList waits until it lists a Documents row.
        RecyclerView folders = tabList(files, 3, "Documents");
        Finger.tap(row(folders, "Documents"));
        await("the folder's files", () -> row(folders, "notes.pdf") != null);
        // The current_dir text shows the opened folder under the 内部存储 root.
        assertEquals("内部存储/Documents", ((TextView) files.findViewById(R.id.current_dir)).getText().toString());
    }

    /** The 全部文件 tab lists a document whose name is in capitals. */
    @Test
    public void aDocumentNamedInCapitalsIsListed() throws Exception {
        pdf("SCAN.PDF", 1);
        LocalFileActivity files = start(LocalFileActivity.class,
                localFiles(intent(MainNewActivity.class).setData(Uri.parse("content://com.example.cloud/doc/7"))));
        // Nothing more is asserted: tabList's wait for the SCAN.PDF row on tab 2 is the check.
        tabList(files, 2, "SCAN.PDF");
    }

    /** Taps the local-files tab and gives its list once the list shows the named row. */
    private RecyclerView tabList(LocalFileActivity files, int tab, String name) throws Exception {
        // Taps the tab's own view, as a user would, rather than selecting the tab in code.
        Finger.tap(((TabLayout) files.findViewById(R.id.tabLayout)).getTabAt(tab).view);
        RecyclerView[] rv = new RecyclerView[1];
        await(name + " listed", () -> {
            for (androidx.fragment.app.Fragment fr : files.getSupportFragmentManager().getFragments()) {
                // Any fragment with a view whose current_tab matches supplies its file_list; a
                // later match in the loop replaces an earlier one.
                if (fr.getView() != null && fr.requireArguments().getInt("current_tab") == tab) rv[0] = fr.requireView().findViewById(R.id.file_list);
            }
            return rv[0] != null && row(rv[0], name) != null;
        });
        return rv[0];
    }

    /** The local-files screen the app's main screen opens for the intent it was started with. */
    private Intent localFiles(Intent toMain) {
        // Starts the main screen and reads the intents it started until started(main) gives null.
        // The last one aimed at LocalFileActivity wins, and null is returned if there was none.
        MainNewActivity main = start(MainNewActivity.class, toMain);
        Intent local = null;
        for (Intent i = started(main); i != null; i = started(main)) {
            if (i.getComponent() != null && LocalFileActivity.class.getName().equals(i.getComponent().getClassName())) local = i;
        }
        return local;
    }

    /** The file picker the print home's local-file card opens, once it lists at least {@code count} PDFs. */
    private SelectFileActivity filePicker(int count) throws Exception {
        PrintHomeActivity home = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.FILE_PRINT));
        // The local-file card only becomes visible after the school's functions load, so it is
        // waited for before the tap.
        await("school functions", () -> home.findViewById(R.id.cardview_local_file).getVisibility() == View.VISIBLE);
        Finger.tap(home.findViewById(R.id.cardview_local_file));
        // The intent the card started is used to start the picker directly.
        SelectFileActivity pick = start(SelectFileActivity.class, started(home));
        ListView list = pick.findViewById(R.id.listView);
        // At least count, not exactly, so other PDFs on the device do not stall the wait.
        await("scanned files", () -> files(list).size() >= count);
        return pick;
    }

    /** Ticks every listed file and taps upload. */
    private static void chooseAllAndUpload(SelectFileActivity pick) throws InterruptedException {
        ListView list = pick.findViewById(R.id.listView);
        // Exact 1080×4000 specs make the ListView create a child view for each row that fits; only
        // those children can be tapped below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // imageView2 is the tick in each row; a child without it is skipped.
            View select = list.getChildAt(i).findViewById(R.id.imageView2);
            if (select != null) Finger.tap(select);
        }
        Thread.sleep(1100); // the upload button takes one tap a second
        Finger.tap(pick.findViewById(R.id.btn_upload));
    }

    @SuppressWarnings("unchecked")
    private static List<LocalFile> files(ListView list) {
        List<LocalFile> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // With no adapter yet an empty list is returned, so the wait in filePicker keeps polling
        // instead of throwing.
        if (a == null) return out;
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Only LocalFile items whose name ends in lowercase .pdf count; a name such as
            // SCAN.PDF is not counted here.
            if (o instanceof LocalFile && ((LocalFile) o).getFile_name().endsWith(".pdf")) out.add((LocalFile) o);
        }
        return out;
    }
}
