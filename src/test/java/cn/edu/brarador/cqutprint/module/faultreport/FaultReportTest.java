/*
 * Drives the help-centre screens under Robolectric against the test print service that
 * PrintTestSupport provides. One test taps the contact row and waits for a log line saying the
 * customer-service chat is not available. The other starts at the report row and goes through the
 * terminal list and the school and province pickers. It then picks a fault position and a fault,
 * submits, and checks both the toast and the report the server stored. Screen results are passed
 * by hand: the test takes the intent a screen started for a result, starts that activity itself,
 * and feeds its result code and intent back with receiveResult.
 */
package cn.edu.brarador.cqutprint.module.faultreport;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.Province;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.module.print.PrintTestSupport;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectProvinceActivity;
import cn.edu.brarador.cqutprint.module.selectSchool.view.SelectSchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.printservice.ScanRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older help centre ("帮助中心"): contacting customer service, and reporting a terminal's fault. */
@RunWith(RobolectricTestRunner.class)
public class FaultReportTest extends PrintTestSupport {

    @Test
    public void contactOpensTheChat() throws Exception {
        FaultReportActivity help = start(FaultReportActivity.class, intent(FaultReportActivity.class));
        Finger.tap(help.findViewById(R.id.rl_contact));
        // The chat cannot open here, so the test waits for a line under that tag that holds both
        // the service name and "not available".
        await("the chat", () -> ShadowLog.getLogsForTag("Unicorn").stream()
                .anyMatch(l -> l.msg.contains("示例客服") && l.msg.contains("not available")));
    }

    @Test
    public void reportATerminalFault() throws Exception {
        FaultReportActivity help = start(FaultReportActivity.class, intent(FaultReportActivity.class));
        Finger.tap(help.findViewById(R.id.rl_report));
        // Tapping the report row only records the start of the detail screen, so the test starts
        // it from the recorded intent.
        FaultReportDetailActivity detail = start(FaultReportDetailActivity.class, started(help));

        // pick the terminal: the user's school first, then another school chosen on the terminal list
        Finger.tap(detail.findViewById(R.id.ly_terminal));
        // The recorded request is kept so the picked terminal can be delivered back to the detail
        // screen once the terminal list finishes.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        TerminalActivity terminals = start(TerminalActivity.class, pick.intent);
        ListView list = terminals.findViewById(R.id.listview);
        // The list first shows the signed-in user's school, which has three terminals.
        await("the school's terminals", () -> list.getCount() == 3);
        Finger.tap(terminals.findViewById(R.id.ly_school));
        SelectSchoolActivity schools = start(SelectSchoolActivity.class, started(terminals));
        // The school picker asks for a province first, also for a result.
        ShadowActivity.IntentForResult askProvince = shadowOf(schools).getNextStartedActivityForResult();
        SelectProvinceActivity provinces = start(SelectProvinceActivity.class, askProvince.intent);
        tapShown(provinces.findViewById(R.id.listView), "重庆市");
        // Returns the province screen's result to the school picker, as Android would on return,
        // so the picker lists that province's schools.
        shadowOf(schools).receiveResult(askProvince.intent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        tapShown(schools.findViewById(R.id.listView), "云岭理工大学（南校区）");
        // Choosing another school reloads the list with that school's single terminal.
        await("the other school's terminal", () -> list.getCount() == 1);
        assertEquals("一食堂门口", row(list, 0));
        list.performItemClick(Finger.reach(list.getChildAt(0)), 0, 0);
        // Tapping the terminal finishes the list with RESULT_OK, and its result intent carries the
        // choice.
        assertTrue(terminals.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terminals).getResultCode());
        // Delivers the choice through the request saved earlier, so the detail screen shows the
        // terminal's name.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(terminals).getResultIntent());
        assertEquals("一食堂门口", ((TextView) detail.findViewById(R.id.tv_terminal)).getText().toString());

        // the machine's fault positions, then one of its faults
        ListView positions = detail.findViewById(R.id.lv_position);
        // The positions load for the chosen machine only after the terminal is set.
        await("the fault positions", () -> positions.getChildCount() > 0);
        assertEquals("纸盒", row(positions, 0));
        positions.performItemClick(Finger.reach(positions.getChildAt(0)), 0, 0);
        ListView faults = detail.findViewById(R.id.lv_fault);
        // row() binds a fresh view from the adapter, so it can read the fault before the list lays
        // out any child; the await after it ensures a child exists to click.
        assertEquals("卡纸", row(faults, 0));
        await("the faults shown", () -> faults.getChildCount() > 0);
        faults.performItemClick(Finger.reach(faults.getChildAt(0)), 0, 0);
        Finger.tap(detail.findViewById(R.id.tv_submit));
        // A successful submit finishes the detail screen, and the toast carries the report number
        // the server returned.
        await("the report sent", detail::isFinishing);
        assertEquals("申报成功，申报编号：1", ShadowToast.getTextOfLatestToast().toString());
        // Threads that answer requests share the server state, so it is read while holding its
        // monitor.
        synchronized (server.state()) {
            ScanRoutes.FaultReport r = server.state().area(ScanRoutes.Scan.class).faultReports.get(0);
            // The ids match the other school picked and its terminal, and the first position and
            // fault each have id 1.
            assertEquals(100201, r.machineId);
            assertEquals(1002, r.schoolId);
            assertEquals(1, r.positionId);
            assertEquals(1, r.faultId);
            assertEquals(user.id, r.userId);
        }
    }

    /** Taps the row on the screen that shows the province or school of this name, once the list shows it. */
    private static void tapShown(ListView list, String name) throws Exception {
        // The one-element array lets the lambda record the matching position.
        int[] at = {-1};
        await(name, () -> {
            // Only visible rows are checked, since only they have child views to tap; if several
            // rows match, the last one wins.
            for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
                Object item = list.getItemAtPosition(i);
                // && binds tighter than ||, so an item matches if it is a Province with that name
                // or a School with that name.
                if (item instanceof Province && name.equals(((Province) item).getProvince_name())
                        || item instanceof School && name.equals(((School) item).getSchool_name())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // getChildAt counts from the first shown row, so the adapter position is offset: a match
        // at 7 with row 5 first visible is child 2.
        list.performItemClick(Finger.reach(list.getChildAt(at[0] - list.getFirstVisiblePosition())), at[0], at[0]);
    }

    /** A row's text as the list binds it. */
    private static String row(ListView list, int position) {
        // getView with no recycled view binds a new row, so this works for rows that are not yet
        // laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView1)).getText().toString();
    }
}
