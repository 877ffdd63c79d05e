/*
 * Robolectric tests of the course pages reached from the home page: claiming a free course and
 * opening a live class and a replay from its detail page, the chat room in a replay, the
 * my-courses and all-courses lists, and a course for members of an identity. The tests build the
 * driver in different ways, so each one sets d itself and stop() ends it after every test.
 * startOwningTheCourse sends a purchase of c1 straight to a ZjtService before the driver starts,
 * so the first page load already sees the course as owned. aMembersCourseShowsItsIdentity edits
 * the loaded data before building the service from it, which is the only way a change to the data
 * reaches the pages.
 */
package cn.net.eldatia.zjt;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.net.eldatia.zjt.ui.MainActivity;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseDetailActivity;
import cn.net.eldatia.zjt.units.user_course.page.UserCourseShoppingGuideActivity;
import cn.net.eldatia.zjt.units.user_course_center.page.MyCourseActivity;
import cn.net.eldatia.zjt.units.user_course_list.page.UserCourseListActivity;
import cn.net.eldatia.zjt.units.user_course_live.page.UserCourseLiveActivity;
import cn.net.eldatia.zjt.units.user_course_vod.page.UserCourseVodActivity;
import standin.zjt.ZjtService;

import static cn.net.eldatia.zjt.ZjtDriver.*;
import static org.junit.Assert.assertTrue;

/** Courses: claim a free one, its lives, replays and exercises, a live class and a replay with its chat room, mine, all. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Application.class, qualifiers = "w360dp-h2000dp")
public class CourseTest {
    private ZjtDriver d;

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void claimAFreeCourseAndWatchIt() throws Exception {
        d = ZjtDriver.startWithSubjects("71");
        MainActivity home = d.home();
        tap(home, "C 语言入门");
        UserCourseShoppingGuideActivity guide = d.follow(home, UserCourseShoppingGuideActivity.class);
        shows(guide, "免费领取");
        // d.turn rotates the guide and returns the recreated activity; the free-claim label must
        // still be there after the change.
        guide = d.turn(guide);
        shows(guide, "免费领取");
        // Claiming is done by the buy button, which for a free course leads straight to the detail
        // page.
        click(guide, R.id.btn_buy);
        UserCourseDetailActivity detail = d.follow(guide, UserCourseDetailActivity.class);
        // Ownership is checked in the learner's stored data, not only by the pages that follow.
        assertTrue(d.user().ownsGoods("course", "c1"));
        shows(detail, "直播中");
        shows(detail, "课堂练习");
        tap(detail, "第 1 讲 开发环境与第一个程序");
        UserCourseLiveActivity live = d.follow(detail, UserCourseLiveActivity.class);
        shows(live, "说说你的看法");
        // The live page is finished by hand and d.back waits until the detail page is on top again
        // before the next tap.
        live.finish();
        d.back(live);
        // Tapping the unit title opens the unit so that its lesson can be reached by the next tap.
        tap(detail, "第一单元 入门");
        // The lesson is tapped inside the fl_exercise view, and the replay page it opens is
        // checked for its duration and the next lesson.
        tapIn(detail, "1.1 认识 C 语言", R.id.fl_exercise);
        UserCourseVodActivity vod = d.follow(detail, UserCourseVodActivity.class);
        shows(vod, "时长 15:00");
        shows(vod, "1.2 变量与类型");
    }

    /** Starts the module for the learner uid, who has bought the course c1 (C 语言入门). */
    private static ZjtDriver startOwningTheCourse(String uid) throws Exception {
        // withSubjects sets the learner's subjects on the service, then the purchase of c1 goes in
        // as a raw API call whose clientcode is zjt_ followed by the uid, with an empty second
        // argument.
        ZjtService service = withSubjects(new ZjtService(), uid, "s_base,s_prog");
        service.api("{\"clientcode\":\"zjt_" + uid + "\",\"unitKey\":\"user_course\",\"action\":\"submit_user_virtual_goods\","
                + "\"params\":{\"no\":\"c1\"}}", "");
        // The driver starts on the service already prepared, rather than on a fresh one.
        return ZjtDriver.start(uid, service);
    }

    @Test
    public void aReplayHasTheChatRoomOfItsLive() throws Exception {
        d = startOwningTheCourse("73");
        MainActivity home = d.home();
        tap(home, "我的课程");
        MyCourseActivity mine = d.follow(home, MyCourseActivity.class);
        tap(mine, "C 语言入门");
        UserCourseDetailActivity detail = d.follow(mine, UserCourseDetailActivity.class);
        tap(detail, "第 2 讲 变量与类型");
        UserCourseVodActivity replay = d.follow(detail, UserCourseVodActivity.class);
        shows(replay, "聊天室");
        // The chat room is the last tab of stl_label; selecting by count minus one finds it
        // however many tabs come before it.
        TabLayout tabs = replay.findViewById(R.id.stl_label);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        shows(replay, "说说你的看法");
    }

    @Test
    public void myCoursesAndAllCourses() throws Exception {
        d = startOwningTheCourse("72");
        MainActivity home = d.home();
        tap(home, "我的课程");
        MyCourseActivity mine = d.follow(home, MyCourseActivity.class);
        shows(mine, "C 语言入门");
        // Only owned courses appear in my courses, so the course the learner has not bought must
        // be absent.
        assertTrue(!text(mine).contains("计算机基础精讲"));
        // The list is finished and waited out so that home is on top again before the all-courses
        // tap.
        mine.finish();
        d.back(mine);
        tap(home, "全部课程");
        UserCourseListActivity all = d.follow(home, UserCourseListActivity.class);
        shows(all, "计算机基础精讲");
        shows(all, "￥99");
    }

    /** A course for members of an identity, not yet owned, is labelled with the identity's name at home and in all courses. */
    @Test
    public void aMembersCourseShowsItsIdentity() throws Exception {
        JSONObject data = ZjtService.load("zjt.json");
        // Course c2 is made available to identity 1 before the service is built from the data;
        // fluentPut returns the object, so the second put lands on c2 too.
        data.getJSONObject("p").getJSONObject("course").getJSONObject("c2").fluentPut("usability", "identity").put("associated_no", "1");
        d = ZjtDriver.start("74", withSubjects(new ZjtService(data), "74", "s_base,s_prog"));
        MainActivity home = d.home();
        shows(home, "VIP 会员");
        tap(home, "全部课程");
        shows(d.follow(home, UserCourseListActivity.class), "VIP 会员");
    }
}
