/*
 * Drives the school library, its search, a document's preview and my documents through taps and
 * key events against the running service. The tests check what the screens show and, for reads and
 * favourites, the counters in the service's library area. Each test starts the app itself.
 * openLibrary and openSearch lead to the library tab and the search screen, and shownTab finds
 * which of my documents' tab fragments is live. Waits go through until, which polls a condition,
 * because lists and network answers arrive after the tap that asked for them.
 */
package cn.edu.brarador.cqutprint.wallet;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.DataFragment;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.mylibrary.view.MyLibraryActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SchoolLibraryFragment;
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SecondMenuActivity;
import cn.edu.brarador.cqutprint.module.searchlibrary.view.SearchLibActivity;
import standin.printservice.LibraryRoutes;
import standin.printservice.User;

import static cn.edu.brarador.cqutprint.wallet.AppDriver.text;
import static cn.edu.brarador.cqutprint.wallet.AppDriver.until;
import static cn.edu.brarador.cqutprint.wallet.AppDriver.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The school library, its search, a document's preview, my documents. */
public class LibraryTest extends AppTest {

    /**
     * Waits for the tab button to be visible before tapping it. It then polls until the fragment's
     * view holds a known category name, so the fragment it returns already shows its categories.
     */
    private SchoolLibraryFragment openLibrary(MainNewActivity main) {
        until("the library tab", () -> main.findViewById(R.id.library).getVisibility() == View.VISIBLE);
        Finger.tap(main.findViewById(R.id.library));
        until("the categories", () -> {
            SchoolLibraryFragment f = AppDriver.fragment(main, SchoolLibraryFragment.class);
            return f != null && f.getView() != null && text(f.getView()).contains("计算机");
        });
        return AppDriver.fragment(main, SchoolLibraryFragment.class);
    }

    /** The search screen, opened from the library tab's search box. */
    private SearchLibActivity openSearch() {
        MainNewActivity main = driver.startApp();
        Finger.tap(openLibrary(main).requireView().findViewById(R.id.tvSearch));
        return driver.follow(main, SearchLibActivity.class);
    }

    /** The Enter key on the search box (the screen searches on a key's editor action). */
    private static void enter(EditText box) {
        // Focus comes first so that the box is the view the key events are for; the down and up
        // pair is sent as one key press.
        box.requestFocus();
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The tab of my documents that is shown. */
    private static DataFragment shownTab(MyLibraryActivity mine) {
        // Returns the first DataFragment that is both resumed and has a view, so fragments that
        // are attached but not resumed are skipped. It returns null while none is ready, and the
        // callers' until conditions allow for that.
        for (androidx.fragment.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataFragment && f.isResumed() && f.getView() != null) return (DataFragment) f;
        }
        return null;
    }

    private LibraryRoutes.Library library() {
        // Reads the library area of the service's state, where document counters such as reads and
        // favourites are kept, so tests can check the service's side of an action as well as the
        // screen.
        return driver.service.state().area(LibraryRoutes.Library.class);
    }

    /** A category's documents, narrowed by one of its tags. */
    @Test
    public void browseByCategory() {
        MainNewActivity main = driver.startApp();
        SchoolLibraryFragment lib = openLibrary(main);
        assertTrue(text(lib.requireView()).contains("专业学习"));
        // the categories stand one under another: the first heading and the last category show at once
        View categories = lib.requireView().findViewById(R.id.recyclerView);
        // viewWithText is called again on each poll, because the list's rows only exist once it
        // has laid out.
        until("the first heading and the last category on the screen", () -> viewWithText(categories, "专业学习") != null
                && viewWithText(categories, "专业学习").isShown() && viewWithText(categories, "简历模板") != null);
        Finger.tap(AppDriver.shownWithText(lib.requireView(), "计算机"));
        SecondMenuActivity menu = driver.follow(main, SecondMenuActivity.class);
        until("the documents", () -> text(menu).contains("操作系统期末试卷.pdf") && text(menu).contains("数据结构复习提纲.pdf"));
        until("the tags", () -> viewWithText(menu.findViewById(R.id.mTagFlowLayout), "操作系统") != null);
        // the tags show collapsed (a row at most; none when they came before the screen's first layout): the user opens them all
        Finger.tap(menu.findViewById(R.id.iv_drop_down));
        // Moves the clock 100 ms so the opened tag list is laid out before the tag's view is
        // looked up and tapped.
        AppDriver.advance(100);
        Finger.tap(viewWithText(menu.findViewById(R.id.mTagFlowLayout), "操作系统"));
        // The narrowed list must both drop a document outside the tag and keep the one inside it,
        // so an empty list does not pass.
        until("the tag's documents", () -> !text(menu).contains("数据结构复习提纲.pdf") && text(menu).contains("操作系统期末试卷.pdf"));
    }

    /** The header's subject pictures show (no error on the tab); one opens its subject's documents. */
    @Test
    public void browseBySubject() {
        MainNewActivity main = driver.startApp();
        SchoolLibraryFragment lib = openLibrary(main);
        // Waits for a click listener and not just the view, since the picture only opens a subject
        // once a listener is set on it.
        until("the subject pictures", () -> lib.requireView().findViewById(R.id.imageView1) != null
                && lib.requireView().findViewById(R.id.imageView1).hasOnClickListeners());
        // The current toast is the assertion's message, so a failure prints the toast's text.
        assertFalse(AppDriver.toast(), AppDriver.toast().contains("异常"));
        Finger.tap(lib.requireView().findViewById(R.id.imageView1));
        SecondMenuActivity subject = driver.follow(main, SecondMenuActivity.class);
        until("the subject's documents", () -> text(subject).contains("四级高频词汇800.pdf") && text(subject).contains("英语四级真题2025年6月.pdf"));
        assertFalse(text(subject).contains("操作系统期末试卷.pdf"));
        // a subject's list has no sort tabs
        assertFalse(text(subject).contains("最新") || text(subject).contains("最热"));
    }

    /** Hot words show, a search finds its documents, a search that finds nothing shows the empty view. */
    @Test
    public void searchLibrary() {
        SearchLibActivity search = openSearch();
        // The hot words load as the screen opens; a search is only sent when enter is called.
        until("the hot words", () -> text(search.findViewById(R.id.mTagFlowLayout)).length() > 0);
        EditText box = search.findViewById(R.id.edt_search);
        box.setText("简历");
        enter(box);
        View results = search.findViewById(R.id.searchListView);
        until("the results", () -> text(results).contains("简历模板-简约版.pdf") && text(results).contains("简历模板-技术岗.pdf"));
        assertFalse(text(results).contains("高等数学公式大全.pdf"));

        box.setText("没有这样的文档");
        enter(box);
        // The same results view is read again; the wait passes once the earlier match is gone from
        // it.
        until("no results", () -> !text(results).contains("简历模板-简约版.pdf"));

        // the on-screen keyboard's search key (an editor action without a key event) searches too
        box.setText("简历");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the results again", () -> text(results).contains("简历模板-简约版.pdf"));
    }

    /** The search screen's recommendations list each document once, though the saved copy and the server both answer. */
    @Test
    public void recommendationsShowOnce() {
        SearchLibActivity search = openSearch();
        ListView list = search.findViewById(R.id.listView);
        until("the recommendations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Reaches OkHttp's dispatcher through the app's Retrofit call factory, so the test can
        // wait until no network call is running.
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) ((cn.edu.brarador.cqutprint.di.application.AppApplication) driver.app).getAppComponent().getRetrofit().callFactory()).dispatcher();
        until("the answers in", () -> requests.runningCallsCount() == 0);
        // After the calls end, a short real-time pause and a 100 ms clock advance let the answers
        // that arrived be applied to the list before it is counted.
        AppDriver.sleep(500);
        AppDriver.advance(100);
        java.util.Set<String> names = new java.util.HashSet<>();
        // names.add returns false for a file name already seen, which fails the test with that
        // name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((Article) list.getAdapter().getItem(i)).getFilename();
            assertTrue(name + " listed twice", names.add(name));
        }
    }

    /** A document opens as PDF; it is favourited, reported once, and a second report is refused. */
    @Test
    public void previewFavouriteReport() {
        MainNewActivity main = driver.startApp();
        SchoolLibraryFragment lib = openLibrary(main);
        Finger.tap(AppDriver.shownWithText(lib.requireView(), "计算机"));
        SecondMenuActivity menu = driver.follow(main, SecondMenuActivity.class);
        until("the documents", () -> text(menu).contains("操作系统期末试卷.pdf"));
        ListView list = menu.findViewById(R.id.listView);
        // The row is found by its file name instead of an assumed index, because the list's order
        // comes from the service.
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("操作系统期末试卷.pdf".equals(((Article) list.getAdapter().getItem(i)).getFilename())) pos = i;
        }
        // The row view on screen is passed to performItemClick, so the list's item listener runs
        // as it would for a user's tap.
        list.performItemClick(Finger.reach(list.getChildAt(pos)), pos, pos);
        PreviewActivity preview = driver.follow(menu, PreviewActivity.class);
        // doc is fetched once, and its fields are read again on each poll below, so the waits see
        // the service change this document's counters.
        LibraryRoutes.Doc doc = library().doc(2);
        until("the download", () -> doc.readtimes == 211);
        User u = driver.user(PHONE);
        // The count is taken before the tap, so the favourite must add exactly one.
        int before = doc.collecttimes;
        Finger.tap(preview.findViewById(R.id.iv_share_or_favorite));
        until("the favourite", () -> doc.collecttimes == before + 1);
        until("the favourite toast", () -> AppDriver.toast().trim().equals("收藏成功"));

        report(preview);
        until("the report", () -> AppDriver.toast().trim().startsWith("举报成功"));
        // Lets more than two seconds pass before the second report, so the toast read next is not
        // still the first report's.
        AppDriver.sleep(2100);
        report(preview);
        until("the second report refused", () -> AppDriver.toast().trim().equals("您已举报过该文档"));
    }

    private static void report(PreviewActivity preview) {
        Finger.tap(preview.findViewById(R.id.iv_report));
        // The report dialog is found by its tag. If the fragment has no view of its own, its
        // dialog window's decor view is searched for the confirm button instead.
        until("the report dialog", () -> preview.getSupportFragmentManager().findFragmentByTag("ReportDialog") != null);
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment)
                preview.getSupportFragmentManager().findFragmentByTag("ReportDialog");
        View root = d.getView() != null ? d.getView() : d.getDialog().getWindow().getDecorView();
        Finger.tap(root.findViewById(R.id.tvConfirm));
    }

    /** My documents by kind; a favourite is removed. */
    @Test
    public void myDocuments() {
        MainNewActivity main = driver.startApp();
        PersonalCenterFragment me = openMe(main);
        until("my documents entry", () -> me.requireView().findViewById(R.id.tv_my_file).getVisibility() == View.VISIBLE);
        Finger.tap(me.requireView().findViewById(R.id.tv_my_file));
        MyLibraryActivity mine = driver.follow(main, MyLibraryActivity.class);
        until("all documents", () -> shownTab(mine) != null && text(shownTab(mine).requireView()).contains("课程设计报告.pdf")
                && text(shownTab(mine).requireView()).contains("高等数学公式大全.pdf"));
        assertTrue(text(shownTab(mine).requireView()).contains("数据结构复习提纲.pdf"));

        TabLayout tabs = mine.findViewById(R.id.tablayout);
        // Tab 4 is selected, but the wait checks the shown fragment's type argument, 2, instead of
        // trusting the index.
        tabs.getTabAt(4).select();
        until("the favourites", () -> {
            DataFragment f = shownTab(mine);
            return f != null && f.getArguments().getInt("type") == 2 && text(f.requireView()).contains("英语四级真题2025年6月.pdf")
                    && !text(f.requireView()).contains("课程设计报告.pdf");
        });
        // the selected tab reloads its list: the user acts on the list it shows once that answer is in
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) ((cn.edu.brarador.cqutprint.di.application.AppApplication) driver.app).getAppComponent().getRetrofit().callFactory()).dispatcher();
        // The start time keeps the wait from passing before the reload has even been sent: at
        // least 300 ms must pass and no call may still be running.
        long selected = System.currentTimeMillis();
        until("the tab's reload", () -> System.currentTimeMillis() - selected > 300 && requests.runningCallsCount() == 0);
        AppDriver.advance(100);
        // the row's third icon: for a favourite it asks to cancel the favourite
        DataFragment favs = shownTab(mine);
        View name = AppDriver.shownWithText(favs.requireView(), "高等数学公式大全.pdf");
        // Climbs from the name's text view to the RecyclerView's direct child, so the icon is
        // looked up only inside that document's row.
        View row = name;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Finger.tap(row.findViewById(R.id.imageView3));
        // The confirmation is tagged alertDialog. Waiting for its view means the confirm button
        // exists before it is tapped.
        until("the confirmation", () -> mine.getSupportFragmentManager().findFragmentByTag("alertDialog") != null
                && ((androidx.fragment.app.DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("alertDialog")).getView() != null);
        Finger.tap(((androidx.fragment.app.DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("alertDialog"))
                .requireView().findViewById(R.id.tvConfirm));
        User u = driver.user(PHONE);
        // shownTab is called on each poll because the list reloads after the removal.
        until("the favourite removed", () -> !text(shownTab(mine).requireView()).contains("高等数学公式大全.pdf"));
        assertTrue(library().doc(3) != null && !text(shownTab(mine).requireView()).isEmpty());
        assertFalse(library().doc(3) == null);
    }

    /** A file shared from all documents shows under review when that tab is selected. */
    @Test
    public void aSharedFileWaitsForReview() {
        MainNewActivity main = driver.startApp();
        PersonalCenterFragment me = openMe(main);
        until("my documents entry", () -> me.requireView().findViewById(R.id.tv_my_file).getVisibility() == View.VISIBLE);
        Finger.tap(me.requireView().findViewById(R.id.tv_my_file));
        MyLibraryActivity mine = driver.follow(main, MyLibraryActivity.class);
        until("all documents", () -> shownTab(mine) != null && text(shownTab(mine).requireView()).contains("实验记录.pdf"));
        View row = AppDriver.shownWithText(shownTab(mine).requireView(), "实验记录.pdf");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Finger.tap(row.findViewById(R.id.button1));
        until("the confirmation", () -> mine.getSupportFragmentManager().findFragmentByTag("alertDialog") != null
                && ((androidx.fragment.app.DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("alertDialog")).getView() != null);
        Finger.tap(((androidx.fragment.app.DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("alertDialog"))
                .requireView().findViewById(R.id.tvConfirm));
        // The same all-documents tab now marks the file as under review.
        until("the file under review", () -> text(shownTab(mine).requireView()).contains("待审核"));

        ((TabLayout) mine.findViewById(R.id.tablayout)).getTabAt(2).select();
        until("the review tab", () -> {
            DataFragment f = shownTab(mine);
            // Tab 2 shows the fragment whose type argument is 4, the review list, which must now
            // hold the shared file.
            return f != null && f.getArguments().getInt("type") == 4 && text(f.requireView()).contains("实验记录.pdf");
        });
        // one header strip: the working back arrow's bar lies last, on top of the titled bar, and adds no title of its own
        ViewGroup bar = mine.findViewById(R.id.topBar), strip = (ViewGroup) bar.getParent();
        assertSame(strip, mine.findViewById(R.id.toptop_bar).getParent());
        assertSame(bar, strip.getChildAt(strip.getChildCount() - 1));
        assertEquals("", text(bar));
        // The bar's first child is the back arrow; tapping it must finish the activity.
        Finger.tap(bar.getChildAt(0));
        assertTrue(mine.isFinishing());
    }
}
