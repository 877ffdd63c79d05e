/*
 * Walks the paper pages from the home tab: checking a thesis, the store cards, reaching the report
 * button on a short screen, ordering a word package, and claiming words shared through a link.
 * Word balances are read from the service's paper area by user id and vendor key, before and after
 * an action, so what a screen shows is tied to what the service recorded. openPaper is the common
 * entry. It waits until the first vendor's remaining words show, and only then returns.
 */
package cn.edu.brarador.cqutprint.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.home.view.HomeNewFragment;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.home.view.SplashActivity;
import cn.edu.brarador.cqutprint.module.paper.PaperActivity;
import cn.edu.brarador.cqutprint.module.paper.PaperCheckActivity;
import cn.edu.brarador.cqutprint.module.paper.PaperDtlActivity;
import cn.edu.brarador.cqutprint.module.paper.PaperResultActivity;
import cn.edu.brarador.cqutprint.module.paper.PaperShareActivity;
import standin.printservice.LibraryRoutes;
import standin.printservice.User;

import static cn.edu.brarador.cqutprint.wallet.AppDriver.text;
import static cn.edu.brarador.cqutprint.wallet.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check a thesis, buy a word package, claim shared words. */
// text is measured as a phone's font is, so the package pagers fit their pages
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaperTest extends AppTest {

    private LibraryRoutes.Paper paper() {
        return driver.service.state().area(LibraryRoutes.Paper.class);
    }

    private PaperActivity openPaper(MainNewActivity main) {
        until("the home tab", () -> {
            HomeNewFragment home = AppDriver.fragment(main, HomeNewFragment.class);
            return home != null && home.getView() != null;
        });
        // The scan button on the home tab opens the paper page, which follow then returns.
        Finger.tap(AppDriver.fragment(main, HomeNewFragment.class).requireView().findViewById(R.id.bt_scan));
        PaperActivity paper = driver.follow(main, PaperActivity.class);
        // The remaining-words text only appears once the vendor list has been answered.
        until("the vendors", () -> text(paper).contains("剩余字数：5000字"));
        return paper;
    }

    /** No file is refused; a thesis is uploaded, counted, paid with package words and its report listed. */
    @Test
    public void checkThesis() throws Exception {
        MainNewActivity main = driver.startApp();
        PaperActivity paper = openPaper(main);
        Finger.tap(paper.findViewById(R.id.vpcs));
        PaperCheckActivity check = driver.follow(paper, PaperCheckActivity.class);
        // The check types have arrived once the view carries a tag, so step 1 is not used before
        // they load.
        until("the check types", () -> ((TextView) check.findViewById(R.id.check_types)).getTag() != null);

        Finger.tap(check.findViewById(R.id.step1_next));
        until("no file refused", () -> AppDriver.toast().equals("请选择文件"));

        File pdf = new File(driver.app.getCacheDir(), "thesis.pdf");
        // The PDF is written as a real file, so any refusal comes from the screen rejecting the
        // file's type.
        Files.write(pdf.toPath(), LibraryRoutes.pdf(Arrays.asList("My thesis"), 2));
        pick(check, pdf);
        until("a PDF refused", () -> AppDriver.toast().equals("不支持该文件类型"));

        File thesis = new File(driver.app.getCacheDir(), "thesis.docx");
        // The text has well over ten words, which the word-count assertion at the end needs.
        docx(thesis, "My thesis on campus printing. Trees: binary trees, heaps, balanced search trees. "
                + "A queue model of the print terminals, measured for a whole term.");
        AppDriver.sleep(2100);
        pick(check, thesis);
        until("the upload", () -> ((TextView) check.findViewById(R.id.file_name)).getText().toString().equals("thesis.docx"));
        AppDriver.sleep(2100);
        Finger.tap(check.findViewById(R.id.step1_next));
        until("the price", () -> check.findViewById(R.id.step2_need_pay_words_layout).getVisibility() == android.view.View.VISIBLE);
        User u = driver.user(PHONE);
        // The balance under the first vendor's key before paying. Afterwards it must be lower by
        // exactly the counted words; for example, 5000 with 25 counted must leave 4975.
        int before = paper().words(u.id, "cqvip");
        Finger.tap(check.findViewById(R.id.step2_confirm));
        until("the paid check", () -> ((TextView) check.findViewById(R.id.step3_check_word)).getText().toString().endsWith("字"));
        assertEquals("thesis.docx", ((TextView) check.findViewById(R.id.step3_file_name)).getText().toString());
        // The step-3 text ends in 字, and removing it leaves the number, so "25字" gives 25.
        int words = Integer.parseInt(((TextView) check.findViewById(R.id.step3_check_word)).getText().toString().replace("字", ""));
        assertTrue(words > 10);
        assertEquals(before - words, paper().words(u.id, "cqvip"));
    }

    /** Picks the file in the document picker the screen opens. */
    private void pick(PaperCheckActivity check, File file) {
        Finger.tap(check.findViewById(R.id.uploader));
        // The uploader's tap starts a chooser, and the test answers that intent with the file's
        // URI as an OK result, as the document picker would.
        Intent chooser = driver.nextStarted(check);
        shadowOf(check).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A minimal .docx holding the text in one paragraph. */
    private static void docx(File file, String text) throws Exception {
        // Writes only two zip entries: the content types and the main document part, with the text
        // in one run of one paragraph. The text goes in unescaped, so it must hold no XML special
        // characters.
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            z.putNextEntry(new java.util.zip.ZipEntry("[Content_Types].xml"));
            z.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>").getBytes("UTF-8"));
            z.putNextEntry(new java.util.zip.ZipEntry("word/document.xml"));
            z.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                    + "<w:body><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:body></w:document>").getBytes("UTF-8"));
        }
    }

    /** The paper page's two store cards, 维普 and PaperDD, show their words left and price, each card as high as its words. */
    @Test
    public void storeCards() {
        PaperActivity paper = openPaper(driver.startApp());
        // The expected text of each card, in the same order as ids: its words line, then its
        // price.
        String[] words = {"剩余字数：5000字\n¥3.00元\n", "剩余字数：0字\n¥1.50元\n"};
        int[] ids = {R.id.vpcs, R.id.paper_dd};
        for (int i = 0; i < ids.length; i++) {
            ViewGroup card = (ViewGroup) Finger.reach(paper.findViewById(ids[i]));
            assertEquals(words[i], text(card));
            // The card's height must equal its first child's, so the card wraps its content with
            // no spare room.
            assertEquals(card.getChildAt(0).getHeight(), card.getHeight());
        }
    }

    /** On a phone's screen the paper page's title bar is on top and the page scrolls to its report button, which opens the reports. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void reportButtonIsReached() {
        PaperActivity paper = openPaper(driver.startApp());
        AppDriver.barOnTop(paper, R.id.topBar);
        View reports = paper.findViewById(R.id.paper_result_bt);
        // Asks the scrolling parents to bring the whole button into view at once, as a user's
        // scroll would.
        reports.requestRectangleOnScreen(new Rect(0, 0, reports.getWidth(), reports.getHeight()), true);
        Rect seen = new Rect();
        // The visible rect must cover the button's full height, so a button that is only partly
        // shown fails.
        assertTrue("the report button on the screen", reports.getGlobalVisibleRect(seen) && seen.height() == reports.getHeight());
        Finger.tap(reports);
        // Only the intent for the reports screen is checked; that screen is not opened or
        // followed.
        driver.startedIntent(paper, PaperResultActivity.class);
    }

    /** A word package is ordered and goes to Alipay, which can't be had here; the words stay as they were. */
    @Test
    public void buyWordPackage() {
        MainNewActivity main = driver.startApp();
        PaperActivity paper = openPaper(main);
        ViewPager pager = paper.findViewById(R.id.paper_packages);
        until("the packages", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        View pack = AppDriver.shownWithText(pager, "30000字");
        while (pack.getParent() != pager) pack = (View) pack.getParent();
        Finger.tap(pack.findViewById(R.id.pucharse));
        PaperDtlActivity dtl = driver.follow(paper, PaperDtlActivity.class);
        until("the package and its gift coupon", () -> text(dtl).contains("¥") && text(dtl).contains("有效期：15天"));
        AppDriver.sleep(2100);
        Finger.tap(dtl.findViewById(R.id.buy_paper));
        // A purchase without a pay method is refused before any order is made.
        until("no pay method refused", () -> AppDriver.toast().equals("请选择支付方式"));
        Finger.tap(dtl.findViewById(R.id.pay_method_alipay));
        AppDriver.sleep(2100);
        Finger.tap(dtl.findViewById(R.id.buy_paper));
        User u = driver.user(PHONE);
        // The payment cannot complete in this test, so the order ends as cancelled and the first
        // vendor's balance must still be 5000.
        until("the cancelled payment", () -> AppDriver.toast().contains("支付取消"));
        assertEquals(5000, paper().words(u.id, "cqvip"));
    }

    /** Words are claimed from a shared red packet, once. */
    @Test
    public void claimSharedWords() {
        // The app is started from the splash screen with a share link, as if it were opened from
        // outside. The share's id, words and count come from the link's query.
        MainNewActivity main = driver.startApp(new Intent(driver.app, SplashActivity.class)
                .setData(Uri.parse("newhigh://app/share?share_id=70&words=1000&numbers=5")));
        PaperShareActivity share = driver.follow(main, PaperShareActivity.class);
        until("the share", () -> text(share).contains("阿青"));
        Finger.tap(share.findViewById(R.id.click2word));
        User u = driver.user(PHONE);
        // The claimed words go to the second vendor's key, and got is read only once that balance
        // is above zero.
        until("the words", () -> paper().words(u.id, "paperdd") > 0);
        int got = paper().words(u.id, "paperdd");
        // Moves the looper clock six seconds before waiting for the result text, which must show
        // the same count the service recorded.
        AppDriver.advance(6000);
        until("the result", () -> text(share).contains("恭喜你获得" + got + "字!"));
    }
}
