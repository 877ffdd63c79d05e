/*
 * Drives the practice app from its home menu under Robolectric, with a paused main looper and a
 * tall 360dp screen. Before each test, the setup runs one chapter practice: it marks the first
 * question as a favourite, answers it wrong and goes back home. Each test then opens one record
 * screen from home: the wrong-question book, favourites or the learning portfolio. It checks what
 * the screen shows and what the server's record of the user holds afterwards. The driver d is
 * shared by the setup, the test and stop, and a new one is made for every test.
 */
package cn.net.eldatia.zjt;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.exer_chapter.page.ZjtExerChapterActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerSummaryActivity;
import cn.net.eldatia.zjt.units.user_favorite.page.ZjtUserFavoriteActivity;
import cn.net.eldatia.zjt.units.user_portfolio.page.UserPortfolioActivity;
import cn.net.eldatia.zjt.units.user_wrongs.page.UserWrongsActivity;

import standin.zjt.ZjtUser;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The learner's records from the home menu after a first practice: wrong questions, favourites, portfolio. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class RecordsTest {
    private ZjtDriver d;
    private MainActivity home;

    /** q101 answered wrong and kept as favourite. */
    @Before
    public void practise() throws Exception {
        // Called before every test, so each test starts from its own server state with only this
        // one practice in it.
        d = ZjtDriver.startWithSubjects("51");
        home = d.home();
        tap(home, "章节练习");
        ZjtExerChapterActivity chapters = d.follow(home, ZjtExerChapterActivity.class);
        tap(chapters, "第一章 计算机系统");
        tap(d.popup(), "开始练习");
        ExerDoexerciseActivity ex = d.follow(chapters, ExerDoexerciseActivity.class);
        shows(ex, "二进制数 1011 转换为十进制是多少？");
        // The favourite mark is set before answering, while the question is still open, so the
        // favourites test has one entry to find.
        click(ex, R.id.fl_favorite);
        // 1011 in binary is 8 + 0 + 2 + 1 = 11, so tapping 9 is a wrong answer, which is what puts
        // q101 in the wrong-question book.
        tap(ex, "9");
        shows(ex, "你的答案");
        // Leaving in the middle of a practice asks for confirmation first, so the dialog's exit
        // button has to be tapped before the screen goes back.
        click(ex, R.id.ll_topbar_Left);
        tap(dialog(), "退出");
        d.back(ex);
        click(chapters, R.id.ll_topbar_Left);
        d.back(chapters);
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void redoAWrongQuestionAndMarkItConsolidated() {
        tap(home, "错题本");
        UserWrongsActivity wrongs = d.follow(home, UserWrongsActivity.class);
        shows(wrongs, "待巩固");
        tap(wrongs, "章节练习");
        wraps(wrongs, R.id.erv_chapter_lv1);
        readsOnLight(wrongs, "第一章 计算机系统");
        tap(wrongs, "待巩固");
        ExerDoexerciseActivity redo = d.follow(wrongs, ExerDoexerciseActivity.class);
        // One wrong question makes one group of one question, which matches the single mistake
        // from the setup.
        shows(redo, "共 1 题，分 1 组练习");
        click(redo, R.id.btn_next);
        // The consolidate mark is set before the right answer, 11, is given, and the last line
        // waits for the server to record q101 as consolidated.
        click(redo, R.id.fl_consolidate);
        tap(redo, "11");
        shows(redo, "第1组答题完成");
        click(redo, R.id.btn_next);
        ExerSummaryActivity summary = d.follow(redo, ExerSummaryActivity.class);
        shows(summary, "道/1道");
        readsOnLight(summary, "第1组");
        until("q101 consolidated", () -> d.user().wrongStatus("q101") == ZjtUser.CONSOLIDATED);
    }

    /** The report's submit fails: the learner is told, and the report's back still leaves it. */
    @Test
    public void aReportWhoseSubmitFailedCanBeLeft() {
        tap(home, "错题本");
        UserWrongsActivity wrongs = d.follow(home, UserWrongsActivity.class);
        tap(wrongs, "章节练习");
        tap(wrongs, "待巩固");
        ExerDoexerciseActivity redo = d.follow(wrongs, ExerDoexerciseActivity.class);
        click(redo, R.id.btn_next);
        tap(redo, "11");
        shows(redo, "第1组答题完成");
        // The hook throws only for a body containing "finish":true, so the answers already sent go
        // through and only the final submit fails.
        d.server.beforeReply = body -> {
            if (body.contains("\"finish\":true")) throw new IllegalStateException("server down");
        };
        click(redo, R.id.btn_next);
        ExerSummaryActivity summary = d.follow(redo, ExerSummaryActivity.class);
        // The message means the server is busy; the summary screen still opens, and the test
        // checks that its back button still leaves.
        until("the failure's message", () -> "服务器忙".equals(toast()));
        click(summary, R.id.ll_topbar_Left);
        d.back(summary);
    }

    @Test
    public void favourites() {
        tap(home, "收藏");
        ZjtUserFavoriteActivity favourites = d.follow(home, ZjtUserFavoriteActivity.class);
        shows(favourites, "章节练习");
        tap(favourites, "章节练习");
        wraps(favourites, R.id.erv_chapter_lv1);
        readsOnLight(favourites, "第一章 计算机系统");
        // The tap on "1" picks the entry that holds the one favourite question from the setup.
        tap(favourites, "1");
        ExerDoexerciseActivity again = d.follow(favourites, ExerDoexerciseActivity.class);
        shows(again, "收藏练习");
    }

    /** The portfolio, its reset, and its back button, drawn white on the top bar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portfolio() {
        tap(home, "学习档案");
        UserPortfolioActivity portfolio = d.follow(home, UserPortfolioActivity.class);
        shows(portfolio, "1/9");
        shows(portfolio, "建议继续练习：数制与编码（已做 1/3 题）");
        tap(portfolio, "重置");
        tap(dialog(), "重置");
        // The reset is checked twice: q101's saved answer must be gone on the server, and the
        // toast must say one question's progress was reset.
        until("the reset", () -> d.user().answer("q101") == null);
        until("the reset's message", () -> "已重置 1 道题的进度".equals(toast()));
        ImageView back = portfolio.findViewById(R.id.iv_topbar_left);
        until("the back icon", () -> back.getDrawable() != null);
        View screen = portfolio.getWindow().getDecorView();
        // Drawing the whole window into a bitmap needs the native graphics mode set on this test.
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The icon's centre pixel is compared with a pixel two pixels in from its corner, taken as
        // the bar behind it. A contrast ratio of at least 3 counts as standing out.
        int icon = drawn.getPixel(at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2);
        assertTrue("the back icon stands out", ColorUtils.calculateContrast(icon, drawn.getPixel(at[0] + 2, at[1] + 2)) >= 3);
        click(portfolio, R.id.iv_topbar_left);
        // Back from the portfolio must bring back the same home activity the test started from.
        assertEquals(home, d.back(portfolio));
    }
}
