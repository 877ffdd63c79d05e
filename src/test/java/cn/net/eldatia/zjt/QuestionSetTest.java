/*
 * Robolectric tests of question sets: claiming the free set from a home block, practising its
 * volume through to the report and the analysis of wrong answers, browsing all sets and one's own,
 * and resetting a volume. claimTheFreeSet() starts the learner, stores the home page in a field,
 * claims the free set and returns its detail page, so each test starts from an owned set with
 * nothing done. The report check waits for the submitted answers to reach the server before
 * reading them, and resetAVolume sends an answer straight through the service API so that the
 * reset has something to clear.
 */
package cn.net.eldatia.zjt;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerDoexerciseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerParseActivity;
import cn.net.eldatia.zjt.units.exer_doexercise.page.ExerSummaryActivity;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetDetailActivity;
import cn.net.eldatia.zjt.units.user_question_set.page.UserQuestionSetShoppingGuideActivity;
import cn.net.eldatia.zjt.units.user_question_set_center.page.MyQuestionSetActivity;
import cn.net.eldatia.zjt.units.user_question_set_list.page.UserQuestionSetListActivity;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Question sets: claim, practise a volume to its report and analysis, browse, mine, reset. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class QuestionSetTest {
    /**
     * Set in claimTheFreeSet(); stop() ends it after every test.
     */
    private ZjtDriver d;
    /**
     * Kept so that browseTheSetsAndMine can go on from home after finishing the detail page.
     */
    private MainActivity home;

    @After
    public void stop() {
        d.stop();
    }

    /** From the home block: the free set's guide, claimed, opens its detail page. */
    private UserQuestionSetDetailActivity claimTheFreeSet(String uid) throws Exception {
        d = ZjtDriver.startWithSubjects(uid);
        home = d.home();
        tap(home, "计算机基础免费题库");
        UserQuestionSetShoppingGuideActivity guide = d.follow(home, UserQuestionSetShoppingGuideActivity.class);
        shows(guide, "免费领取");
        click(guide, R.id.btn_buy);
        UserQuestionSetDetailActivity detail = d.follow(guide, UserQuestionSetDetailActivity.class);
        // Claiming is checked in the stored data as ownership of qs1.
        assertTrue(d.user().ownsGoods("question_set", "qs1"));
        // 0/4: the set's 4 questions, none done yet.
        shows(detail, "已做：0/4");
        return detail;
    }

    @Test
    public void practiseAVolumeThenReadTheReportAndTheAnalysis() throws Exception {
        UserQuestionSetDetailActivity detail = claimTheFreeSet("41");
        tap(detail, "基础练习卷");
        tap(d.popup(), "开始练习");
        ExerDoexerciseActivity ex = d.follow(detail, ExerDoexerciseActivity.class);
        // 4 questions practised in 2 groups of questions.
        shows(ex, "共 4 题，分 2 组练习");
        // next is pressed before the first answer, moving on from the page that shows the
        // grouping.
        click(ex, R.id.btn_next);
        tap(ex, "11");
        pause(800);
        tap(ex, "控制器");
        pause(300);
        click(ex, R.id.btn_next);
        pause(800);
        tap(ex, "HTTP");
        shows(ex, "第1组答题完成");
        click(ex, R.id.btn_next);
        pause(800);
        tap(ex, "32");
        // After the last answer the next button leads to the report.
        shows(ex, "查看练习报告");
        click(ex, R.id.btn_next);
        ExerSummaryActivity report = d.follow(ex, ExerSummaryActivity.class);
        shows(report, "道/4道");
        shows(report, "错题解析");
        // The report's submit is asynchronous; answeredRight stays null until a result is stored,
        // so both must be non-null before they are unboxed below.
        until("the report's submit to reach the server", () -> d.user().answeredRight("q104") != null && d.user().answeredRight("q108") != null);
        assertFalse(d.user().answeredRight("q104"));
        assertTrue(d.user().answeredRight("q108"));
        tap(report, "错题解析");
        ExerParseActivity parse = d.follow(report, ExerParseActivity.class);
        shows(parse, "计算机中执行算术运算和逻辑运算的部件是？");
        shows(parse, "运算器（ALU）负责算术与逻辑运算。");
        click(parse, R.id.btn_next);
        d.back(parse);
        // Leaving the report by its back container brings back the detail page.
        click(report, R.id.ll_back_container);
        d.back(report);
        shows(detail, "100");
    }

    @Test
    public void browseTheSetsAndMine() throws Exception {
        // The detail page is finished so that home is on top for the all-sets tap.
        claimTheFreeSet("42").finish();
        tap(home, "全部题库");
        UserQuestionSetListActivity all = d.follow(home, UserQuestionSetListActivity.class);
        shows(all, "计算机基础冲刺卷");
        click(all, R.id.tv_my);
        MyQuestionSetActivity mine = d.follow(all, MyQuestionSetActivity.class);
        shows(mine, "计算机基础免费题库");
        // My sets lists only the claimed set, not the one that was not bought.
        assertFalse(text(mine).contains("计算机基础冲刺卷"));
    }

    @Test
    public void resetAVolume() throws Exception {
        UserQuestionSetDetailActivity detail = claimTheFreeSet("43");
        // Stores a right answer for q101 through the service API, with d.base as the second
        // argument, before the reset.
        d.server.service().api("{\"clientcode\":\"zjt_43\",\"unitKey\":\"exer_doexercise\",\"action\":\"submit\",\"params\":"
                + "{\"data\":{\"answer\":{\"q101\":{\"a\":\"C\",\"r\":1}}}}}", d.base);
        assertTrue(d.user().answeredRight("q101"));
        tap(detail, "基础练习卷");
        tap(d.popup(), "重置进度");
        tap(dialog(), "重置");
        // The reset removes q101's answer and its toast counts 1 question reset.
        until("the reset", () -> d.user().answer("q101") == null);
        until("the reset's message", () -> "已重置 1 道题的进度".equals(toast()));
    }
}
