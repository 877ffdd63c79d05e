/*
 * Hosts one fragment from ZJTManager inside main_fragment_container, after styling the status bar
 * and, on API 28 and later, setting ActivityThread's hidden-API warning flag through reflection.
 * onCreate sets the layout, binds views with ButterKnife, then adds the fragment only on a fresh
 * start.
 */
package cn.net.eldatia.zjt.ui;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.pdu.ZJTManager;
import cn.net.eldatia.zjt.utils.StatusBarDarkUtil;

import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    @BindView(R.id.main_fragment_container)
    FrameLayout mainFragmentContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up main_fragment_container
        // in it.
        setContentView(R.layout.activity_main_zjt);
        // 28 is Android 9, the first release that warns about hidden API use.
        if (Build.VERSION.SDK_INT >= 28) {
            disableHiddenApiWarning();
        }
        initStatusBar();
        ButterKnife.bind(this);

        List<Fragment> fragments = new ArrayList<>();
        // Also starts the module when it isn't yet, as after a process restore. A restored main
        // fragment is already in the container, so no second one is added.
        Fragment mainFragment = ZJTManager.getInstance().getMainFragment(this, "000000");
        if (savedInstanceState != null) {
            return;
        }
        fragments.add(mainFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The single fragment is added and shown in one transaction; commit schedules it rather
        // than running it at once.
        transaction.add(R.id.main_fragment_container, fragments.get(0));
        transaction.show(fragments.get(0)).commit();

    }

    protected void initStatusBar() {
        // Darkening status-bar icons needs API 23 (M), so only from there is the bar white with
        // the dark setting turned on; older devices get colorPrimary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
            StatusBarDarkUtil.setStatusBarDark(this, true);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
        }
    }

    /***********解决android p上反射相关api报错问题***************/
    private void disableHiddenApiWarning() {
        // 设备 Build.VERSION.SDK_INT >= 28
        // 反射 获取包信息
        try {
            // Looks up PackageParser$Package's String constructor and makes it accessible; the
            // result is not kept. Each block has its own try, so a failure here does not skip the
            // second block.
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 反射 获取当前的ActivityThread对象
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);

            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Sets mHiddenApiWarningShown to true on this process's ActivityThread; an exception
            // from any step is printed and ignored.
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
