/*
 * Robolectric tests of chapter practice opened from the home menu: answering questions, quitting,
 * resetting a chapter's progress, and question content that carries images. practise() stores the
 * driver it is given, walks home, chapter list, chapter popup and exercise page, and leaves the
 * chapter list in a field, because several tests check it again after quit() has closed the
 * exercise page. The image tests change the first question's content in the loaded data and build
 * the service from it before practise() runs, so the changed content is what the exercise page
 * shows.
 */
package cn.net.eldatia.zjt;

import android.app.Application;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.exer_chapter.page.ZjtExerChapterActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.BigImagePreviewActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;
import cn.net.eldatia.zjt.widgets.DraweeSpan;
import cn.net.eldatia.zjt.widgets.DraweeTextView;
import standin.zjt.ZjtService;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chapter practice from the home menu: doing exercises, quitting, resetting the progress, question images. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class ExerciseTest {
    /**
     * Set by practise(), so stop() can end whichever driver a test built.
     */
    private ZjtDriver d;
    /**
     * Kept so that tests can check the practised count after returning from the exercise page.
     */
    private ZjtExerChapterActivity chapters;

    @After
    public void stop() {
        d.stop();
    }

    /** Home menu, chapter practice, first chapter. */
    private ExerDoexerciseActivity practise(ZjtDriver driver) {
        d = driver;
        MainActivity home = d.home();
        tap(home, "章节练习");
        chapters = d.follow(home, ZjtExerChapterActivity.class);
        // A fresh learner starts at 0 of the chapter's 6 questions practised.
        shows(chapters, "已练：0/6");
        tap(chapters, "第一章 计算机系统");
        // The chapter tap opens a popup, and starting is chosen there.
        tap(d.popup(), "开始练习");
        ExerDoexerciseActivity ex = d.follow(chapters, ExerDoexerciseActivity.class);
        shows(ex, "二进制数 1011 转换为十进制是多少？");
        return ex;
    }

    /**
     * Leaving takes the back button and then a confirmation in the dialog; d.back waits for the
     * exercise page to close.
     */
    private void quit(ExerDoexerciseActivity ex) {
        click(ex, R.id.ll_topbar_Left);
        tap(dialog(), "退出");
        d.back(ex);
    }

    @Test
    public void aWrongAnswerIsMarkedWrongAndKeptForConsolidation() throws Exception {
        ExerDoexerciseActivity ex = practise(ZjtDriver.startWithSubjects("31"));
        // q101 is marked as a favourite before its wrong answer, and the favourite is checked at
        // the end.
        click(ex, R.id.fl_favorite);
        // 9 is wrong for q101: binary 1011 is 8+0+2+1=11, and the result is shown at once under
        // your answer.
        tap(ex, "9");
        shows(ex, "你的答案");
        click(ex, R.id.btn_next);
        // The pauses let the page move on to the next question before the next answer is tapped; 8
        // and 对 go to q102 and q103, which the asserts below find answered right.
        pause(800);
        tap(ex, "8");
        pause(800);
        tap(ex, "对");
        shows(ex, "计算机中执行算术运算和逻辑运算的部件是？");
        quit(ex);
        assertFalse(d.user().answeredRight("q101"));
        assertTrue(d.user().answeredRight("q102") && d.user().answeredRight("q103"));
        assertTrue(d.user().isFavorite("q101"));
        // The wrongly answered q101 is stored with wrong status 1 and counts as 0 of 1
        // consolidated.
        assertEquals(1, d.user().wrongStatus("q101"));
        // 3 of 6: every answered question counts as practised, right or wrong.
        shows(chapters, "已练：3/6");
        shows(chapters, "巩固：0/1");
    }

    @Test
    public void resetTheChapterProgress() throws Exception {
        ExerDoexerciseActivity ex = practise(ZjtDriver.startWithSubjects("32"));
        tap(ex, "11");
        pause(800);
        quit(ex);
        shows(chapters, "已练：1/6");
        // One fragment is expected per subject of the learner, so returning from the exercise must
        // not add another page.
        assertEquals("one page a subject", 2, chapters.getSupportFragmentManager().getFragments().size());
        tap(chapters, "第一章 计算机系统");
        tap(d.popup(), "重置进度");
        tap(dialog(), "重置");
        shows(chapters, "已练：0/6");
        // The reset removes q101's stored answer entirely, not only the count shown on the list.
        assertNull(d.user().answer("q101"));
    }

    @Test
    public void enlargeAQuestionImage() throws Exception {
        JSONObject data = ZjtService.load("zjt.json");
        JSONObject q = data.getJSONArray("questions").getJSONObject(0);
        // An image tag goes after the question's text; the size in brackets is not part of the URL
        // the preview receives, as the last assert shows.
        q.put("c", q.getString("c") + "[img={base}/zjt/img/q101.png?c=2E7DD7&w=120&h=60(120,60)]");
        ExerDoexerciseActivity ex = practise(ZjtDriver.start("33", withSubjects(new ZjtService(data), "33", "s_base")));
        DraweeTextView question = ex.findViewById(R.id.tv_question_content);
        Spanned text = (Spanned) question.getText();
        // Character offset where the first image span starts in the question text.
        int at = text.getSpanStart(text.getSpans(0, text.length(), DraweeSpan.class)[0]);
        Layout layout = question.getLayout();
        int line = layout.getLineForOffset(at);
        // x is 2 px inside the span's left edge and y is the middle of its line; both add the
        // view's total padding, because layout coordinates leave it out.
        float x = layout.getPrimaryHorizontal(at) + 2 + question.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + question.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP with down time and event time both now is sent to the view, and the
        // preview page has to open from it.
        question.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        BigImagePreviewActivity preview = d.follow(ex, BigImagePreviewActivity.class);
        assertTrue(preview.getIntent().getStringExtra("imageUrl").endsWith("/zjt/img/q101.png?c=2E7DD7&w=120&h=60"));
    }

    @Test
    public void aQuestionEndingInTwoImagesShowsBoth() throws Exception {
        JSONObject data = ZjtService.load("zjt.json");
        JSONObject q = data.getJSONArray("questions").getJSONObject(0);
        q.put("c", q.getString("c") + "[img={base}/zjt/img/a.png?w=120&h=60(120,60)][img={base}/zjt/img/b.png?w=120&h=60(120,60)]");
        ExerDoexerciseActivity ex = practise(ZjtDriver.start("34", withSubjects(new ZjtService(data), "34", "s_base")));
        Spanned text = (Spanned) ((DraweeTextView) ex.findViewById(R.id.tv_question_content)).getText();
        // Two tags one after another at the end of the content must give two spans, neither of
        // them lost.
        assertEquals(2, text.getSpans(0, text.length(), DraweeSpan.class).length);
    }
}
