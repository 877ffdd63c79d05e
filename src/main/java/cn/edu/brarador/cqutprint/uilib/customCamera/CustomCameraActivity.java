/*
 * Gives CameraFragment a title-less, full-screen, portrait-locked window with a single FrameLayout
 * as its content.
 */
package cn.edu.brarador.cqutprint.uilib.customCamera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen host of the ID-card camera (CameraFragment).
 */
public class CustomCameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait is fixed to match the fragment's fixed 90 degree camera rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // Only on first creation; after recreation the fragment manager restores the fragment it
        // already had.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new CameraFragment())
                    .commit();
        }
    }
}
