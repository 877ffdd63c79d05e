/*
 * Robolectric tests of what can be done around an answered question, and of the notes list on the
 * home menu: writing a note, seeing more notes and liking one, reporting an error, and how the
 * analysis and the notes are laid out. answer() runs before every test: it starts learner 61,
 * opens the first chapter's practice, answers q101 right and keeps the exercise page on q101,
 * whose notes then show. home, chapters and ex are kept in fields, so a test can walk back through
 * the pages in order and reach the home menu, and stop() ends the driver after each test.
 */
package cn.net.eldatia.zjt;

import android.app.Application;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.exer_chapter.page.ZjtExerChapterActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ErrorCorrectionActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerMoreNoteActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.WriteNoteActivity;
import cn.net.eldatia.zjt.units.user_note.page.ZjtUserNoteActivity;
import cn.net.eldatia.zjt.units.user_note.page.ZjtUserNoteListActivity;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notes, likes and error reports on an answered question; the notes list from the home menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class NoteTest {
    private ZjtDriver d;
    private MainActivity home;
    private ZjtExerChapterActivity chapters;
    private ExerDoexerciseActivity ex;

    /** q101 answered (right), staying on its page. */
    @Before
    public void answer() throws Exception {
        // Each test starts from a new learner with subjects, so notes, likes and reports from
        // another test are not there.
        d = ZjtDriver.startWithSubjects("61");
        home = d.home();
        tap(home, "章节练习");
        chapters = d.follow(home, ZjtExerChapterActivity.class);
        tap(chapters, "第一章 计算机系统");
        tap(d.popup(), "开始练习");
        ex = d.follow(chapters, ExerDoexerciseActivity.class);
        shows(ex, "二进制数 1011 转换为十进制是多少？");
        // 11 is the right answer: binary 1011 is 1×8+0×4+1×2+1×1.
        tap(ex, "11");
        // Holds the pager on q101, whose existing notes must then be shown.
        ex.viewPager.setCurrentItem(0);
        shows(ex, "学员小赵");
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void anEmptyNoteIsRefusedAWrittenOneIsListed() {
        click(ex, R.id.iv_write_note);
        WriteNoteActivity write = d.follow(ex, WriteNoteActivity.class);
        // Submitting with no text gives the 提交失败 toast and leaves the page open.
        click(write, R.id.ll_topbar_right);
        until("the refusal", () -> "提交失败".equals(toast()));
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.et_note)).setText("按权展开");
        click(write, R.id.ll_topbar_right);
        // The second submit, with text, closes the page.
        d.back(write);
        click(ex, R.id.ll_topbar_Left);
        tap(dialog(), "退出");
        d.back(ex);
        // The chapter list is left as well, because the notes list is on the home menu.
        click(chapters, R.id.ll_topbar_Left);
        d.back(chapters);
        tap(home, "笔记");
        ZjtUserNoteActivity notes = d.follow(home, ZjtUserNoteActivity.class);
        shows(notes, "章节练习");
        tap(notes, "章节练习");
        // wraps checks that the chapter list ends with its content, leaving no blank below it.
        wraps(notes, R.id.erv_chapter_lv1);
        readsOnLight(notes, "第一章 计算机系统");
        // Tapping 1 on the chapter row opens the note list, which shows both the note and its
        // question.
        tap(notes, "1");
        ZjtUserNoteListActivity list = d.follow(notes, ZjtUserNoteListActivity.class);
        shows(list, "按权展开");
        shows(list, "二进制数 1011 转换为十进制是多少？");
    }

    /** The analysis under the answer is light, and the page ends with the notes (no blank below them). */
    @Test
    public void theAnalysisIsLightAndThePageEndsWithTheNotes() {
        readsOnLight(ex, "按权展开：1×8+0×4+1×2+1×1=11。");
        wraps(ex, R.id.erv_note);
    }

    @Test
    public void moreNotesAndALike() {
        tap(ex, "查看更多笔记");
        ExerMoreNoteActivity more = d.follow(ex, ExerMoreNoteActivity.class);
        shows(more, "记住 8、4、2、1 的权值就很快。");
        // A like count of 3 becomes 4 after the tap.
        tap(more, "3");
        shows(more, "4");
        click(more, R.id.ll_topbar_right);
        WriteNoteActivity write = d.follow(more, WriteNoteActivity.class);
        ((EditText) write.findViewById(R.id.et_note)).setText("按权展开");
        click(write, R.id.ll_topbar_right);
        d.back(write);
        // Back on the more-notes page, the new note is listed next to the earlier one.
        shows(more, "按权展开");
        shows(more, "记住 8、4、2、1 的权值就很快。");
    }

    @Test
    public void reportAnError() {
        click(ex, R.id.iv_question);
        ErrorCorrectionActivity report = d.follow(ex, ErrorCorrectionActivity.class);
        shows(report, "答案有误");
        wraps(report, R.id.erv_checkbox);
        tap(report, "答案有误");
        ((EditText) report.findViewById(R.id.et_feedback)).setText("选项");
        ((EditText) report.findViewById(R.id.et_feedback)).setText("");
        assertTrue("a checked type still lets the report go", report.findViewById(R.id.ll_topbar_right).isEnabled());
        ((EditText) report.findViewById(R.id.et_feedback)).setText("选项 D 有误");
        click(report, R.id.ll_topbar_right);
        d.back(report);
        // One report for q101 with the typed text; the checked type is sent as "2".
        assertEquals(1, d.user().corrections().size());
        assertEquals("q101", d.user().corrections().get(0).getString("qid"));
        assertEquals("选项 D 有误", d.user().corrections().get(0).getString("content"));
        assertEquals("2", d.user().corrections().get(0).getString("type"));
    }
}
