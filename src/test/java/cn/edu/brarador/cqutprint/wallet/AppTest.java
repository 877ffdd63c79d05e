/*
 * Starts a fresh service and signs in the test user before each test, and stops the service after
 * it, so subclasses start from the same state. Robolectric runs with a paused main looper, so
 * screen work waits in the queue until a test moves it forward. For that reason openMe does not
 * return right after its tap: it polls through the driver until the tab has settled.
 */
package cn.edu.brarador.cqutprint.wallet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.edu.brarador.cqutprint.Finger;
import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity;
import cn.edu.brarador.cqutprint.module.personalCenter.view.PersonalCenterFragment;

/** Base of the wallet, library and paper-check tests: the stand-in runs and user 13800000001 is signed in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class AppTest {
    static final String PHONE = "13800000001";
    /**
     * Made anew in startServer for each test and stopped in stopServer; subclasses use it to start
     * screens, follow new activities and read the service's state.
     */
    protected AppDriver driver;

    @Before
    public void startServer() throws Exception {
        driver = AppDriver.start();
        // login runs on the driver that start has just returned, so it must come after start.
        driver.login(PHONE);
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** Starts the app and opens the "me" tab. */
    protected PersonalCenterFragment openMe(MainNewActivity main) {
        Finger.tap(main.findViewById(R.id.person));
        // The tab change is not done when the tap returns. The fragment is looked up afresh on
        // each poll until it is resumed and has its view, and only then is it looked up again and
        // returned.
        AppDriver.until("the me tab", () -> {
            PersonalCenterFragment f = AppDriver.fragment(main, PersonalCenterFragment.class);
            return f != null && f.isResumed() && f.getView() != null;
        });
        return AppDriver.fragment(main, PersonalCenterFragment.class);
    }
}
