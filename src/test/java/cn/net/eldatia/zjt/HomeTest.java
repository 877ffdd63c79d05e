/*
 * Robolectric tests of the module's start and its home page (ZJTManager.getMainFragment): the
 * client code set at start, commands sent by the host through ZJTManager.Cmd, choosing an exam, an
 * area and subjects, the blocks shown for each subject, and the module's web page and its links.
 * homeShowsTheBlocksOfEachSubject installs a server hook that delays one reply, so that the home
 * has to handle the suggestions of two subjects arriving out of order. The web page tests open the
 * page with a Cmd carrying the html and call the WebViewClient directly, with the link a tap would
 * pass; openModulePage sets d, and stop() ends the driver after every test.
 */
package cn.net.eldatia.zjt;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicInteger;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.exer_chapter.page.ZjtExerChapterActivity;
import cn.net.eldatia.zjt.units.startup.page.StartupActivity;
import cn.net.eldatia.zjt.units.user_area.page.UserAreaActivity;
import cn.net.eldatia.zjt.units.user_subject.page.UserSubjectActivity;
import cn.net.eldatia.zjt.units.user_subjectgroup.page.UserSubjectGroupActivity;
import cn.net.eldatia.zjt.units.user_webview.page.UserWebviewActivity;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start of the module, choice of exam and subjects, the home page (ZJTManager.getMainFragment), commands from the host. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class HomeTest {
    private ZjtDriver d;

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void aCommandFromTheHostRunsTheStartupUnitOnTheHomePage() throws Exception {
        d = ZjtDriver.start("21");
        MainActivity home = d.home();
        shows(home, "选择考试");
        // Starting learner 21 sets the client code to zjt_ followed by the uid.
        assertEquals("zjt_21", Pdu.getClientCode());
        // An openUnit command from the host for the startup unit; the driver follows from d.home()
        // fetched again, not from the earlier reference.
        ZJTManager.getInstance().Cmd("{\"cmd_click\":{\"cmdType\":\"openUnit\",\"param\":{\"unitKey\":\"startup\"}}}");
        StartupActivity startup = d.follow(d.home(), StartupActivity.class);
        // The pending command type is empty once the command has run.
        assertEquals("", ZJTManager.getInstance().CMD_TYPE);
        assertTrue("the startup unit is the root of the stack", home.isFinishing());
        // Gives the startup unit a second to load, and prints the page text as the message when it
        // failed.
        pause(1000);
        assertFalse(text(startup), text(startup).contains("加载失败"));
    }

    @Test
    public void chooseExamAreaAndSubjects() throws Exception {
        d = ZjtDriver.start("22");
        MainActivity home = d.home();
        tap(home, "选择考试");
        UserSubjectGroupActivity groups = d.follow(home, UserSubjectGroupActivity.class);
        tap(groups, "计算机等级考试");
        UserSubjectActivity subjects = d.follow(groups, UserSubjectActivity.class);
        shows(subjects, "C 语言程序设计");
        tap(subjects, "全国");
        UserAreaActivity areas = d.follow(subjects, UserAreaActivity.class);
        tap(areas, "重庆");
        // Back from the area picker to the subject page, which then shows the area chosen.
        d.back(areas);
        shows(subjects, "重庆");
        // Leaving the subject page by its back button is what returns to home with the choices
        // applied.
        click(subjects, R.id.ll_topbar_Left);
        d.back(subjects);
        // The choices are stored as the settings subjectgroup and area in the learner's data.
        assertEquals("sg_ncre", d.user().setting("subjectgroup"));
        assertEquals("cq", d.user().setting("area"));
        shows(home, "计算机等级");
        // 0/3: the suggestion for the first topic, for a learner who has answered nothing.
        shows(home, "建议继续练习：数制与编码（已做 0/3 题）");
    }

    /** A cold start: the home is asked for at once, while the module's start is still on its way; the first subject's suggestion arrives just after the second's. Turning the phone keeps one home. */
    @Test
    public void homeShowsTheBlocksOfEachSubject() throws Exception {
        d = ZjtDriver.startWithSubjects("23");
        AtomicInteger asked = new AtomicInteger();
        // Runs before each server reply; the first get_suggest sets asked to 1 and is held until a
        // second one comes or 5000 calls of sleep(1) pass, then 3 more, while the second gets 2
        // and returns at once, so its reply goes out first.
        d.server.beforeReply = body -> {
            if (!body.contains("get_suggest") || asked.incrementAndGet() > 1) return;
            for (int i = 0; i < 5000 && asked.get() < 2; i++) sleep(1);
            sleep(3);
        };
        // Asked for at once, without first waiting for the module's start to finish.
        MainActivity home = d.home();
        for (String s : new String[]{"计算机基础", "C 语言", "错题本", "建议继续练习：数据类型与运算（已做 0/3 题）", "建议继续练习：数制与编码（已做 0/3 题）",
                "第一章 计算机系统", "推荐题库", "计算机基础冲刺卷", "精品课程", "C 语言入门"}) {
            shows(home, s);
        }
        // After rotation the recreated home must hold exactly one fragment, not an old home and a
        // new one.
        assertEquals(1, d.turn(home).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aWebPageOfTheModuleOpensUnitsFromItsLinks() throws Exception {
        UserWebviewActivity page = openModulePage("24", "<p>指南</p>");
        WebView web = page.findViewById(R.id.url_action_web_view);
        // The link is handed to the WebViewClient as a tap would pass it; %22 is the URL encoding
        // of a double quote around the JSON keys and values.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "urlaction://openUnit/{%22unitKey%22:%22exer_chapter%22}");
        d.follow(page, ZjtExerChapterActivity.class);
    }

    /** A plain link of the module's page loads in the same view; a page from elsewhere runs no command, a page of the module's server does. */
    @Test
    public void onlyPagesOfTheModuleRunCommands() throws Exception {
        UserWebviewActivity page = openModulePage("25", "<a href='https://example.org/guide'>指南</a>");
        WebView web = page.findViewById(R.id.url_action_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A plain https link is loaded in the same WebView, as its last loaded URL shows.
        client.shouldOverrideUrlLoading(web, "https://example.org/guide");
        assertEquals("https://example.org/guide", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "urlaction://openUnit/{%22unitKey%22:%22exer_chapter%22}");
        pause(1000);
        // While the page on show is from elsewhere, the urlaction link starts no activity.
        assertNull("a page from elsewhere opened a unit", shadowOf(page).peekNextStartedActivityForResult());
        // Loading a page under the module's own base address lets the next urlaction link open the
        // unit.
        client.shouldOverrideUrlLoading(web, d.base + "/zjt/share/question_set");
        client.shouldOverrideUrlLoading(web, "urlaction://openUnit/{%22unitKey%22:%22exer_chapter%22}");
        d.follow(page, ZjtExerChapterActivity.class);
    }

    /** Starts the module and opens its web page unit on the given html, which shows 指南. */
    private UserWebviewActivity openModulePage(String subjects, String html) throws Exception {
        d = ZjtDriver.startWithSubjects(subjects);
        shows(d.home(), "C 语言");
        // The html goes into the command JSON unescaped, so the tests pass single quotes and no
        // double quotes in it.
        ZJTManager.getInstance().Cmd("{\"cmd_click\":{\"cmdType\":\"openUnit\",\"param\":{\"unitKey\":\"user_webview\",\"options\":"
                + "{\"constructParam\":{\"wv\":{\"model\":\"html\",\"url\":\"\",\"html\":\"" + html + "\"}}}}}}");
        UserWebviewActivity page = d.follow(d.home(), UserWebviewActivity.class);
        WebView web = page.findViewById(R.id.url_action_web_view);
        // Waits until the html has been loaded into the WebView through loadDataWithBaseURL and
        // contains the marker text.
        until("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("指南"));
        return page;
    }
}
