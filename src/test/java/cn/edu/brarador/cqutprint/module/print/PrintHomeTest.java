package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.module.copy.CopyHomeActivity;
import cn.edu.brarador.cqutprint.module.print.view.OtherActivity;
import cn.edu.brarador.cqutprint.module.print.view.PrintHomeActivity;
import cn.edu.brarador.cqutprint.module.print.view.RegistrationActivity;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;

/** Job 17: the print hub shows what the school offers and leads to each way of printing. */
@RunWith(RobolectricTestRunner.class)
public class PrintHomeTest extends PrintTestSupport {

    @Test
    public void filePrintOffersTheSchoolsSourcesAndOpensLocalFiles() throws Exception {
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.FILE_PRINT));
        await("school functions", () -> a.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_local_file).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardview_school_library).getVisibility());
        a.findViewById(R.id.tv_email).performClick();
        assertEquals(OtherActivity.class.getName(), started(a).getComponent().getClassName());
        a.findViewById(R.id.btn_local_files).performClick();
        assertEquals(SelectFileActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void copyAndPhotoHaveTheirOneCard() throws Exception {
        PrintHomeActivity copy = start(PrintHomeActivity.class, intent(PrintHomeActivity.class)
                .putExtra("support", PrintHomeActivity.IDCARD_PRINT).putExtra("machine_name", "YL-N-01"));
        await("copy card", () -> copy.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, copy.findViewById(R.id.cardview_local_file).getVisibility());
        copy.findViewById(R.id.btn_img_print).performClick();
        Intent next = started(copy);
        assertEquals(CopyHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("YL-N-01", next.getStringExtra("machine_name"));

        PrintHomeActivity photo = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT));
        await("photo card", () -> photo.findViewById(R.id.cardview_image_print).getVisibility() == View.VISIBLE);
        photo.findViewById(R.id.cardview_image_print).performClick();
        assertEquals(RegistrationActivity.class.getName(), started(photo).getComponent().getClassName());
    }

    @Test
    public void aServiceTheSchoolLacksIsRefused() throws Exception {
        // the community print point prices documents only: no photo paper
        ApiContentManager acm = app().getAppComponent().getApiContentManager();
        SystemConfig config = acm.getSystemCofig();
        config.setSchool_id(1003);
        acm.updateSystemConfig(config);
        PrintHomeActivity a = start(PrintHomeActivity.class,
                intent(PrintHomeActivity.class).putExtra("support", PrintHomeActivity.PIC_PHTOT_PRINT));
        await("refusal", a::isFinishing);
        assertEquals(a.getString(R.string.print_home_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.cardview_image_print).getVisibility() != View.VISIBLE);
    }
}
