/*
 * Full-screen image viewer. It reads an "imageUrl" string from the launching intent, loads it with
 * Glide into a zoomable PhotoView, and closes when the user taps outside the drawn photo.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

public class BigImagePreviewActivity extends AppCompatActivity {

    @BindView(R.id.iv_pic)
    PhotoView ivPic;
    @BindView(R.id.activity_big_image_preview)
    RelativeLayout activityBigImagePreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image_preview_zjt);
        // Binding has to follow setContentView, because the view lookups need the inflated layout
        // to exist.
        ButterKnife.bind(this);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        // Glide is tied to the application context here, so the load is not scoped to this
        // activity's lifecycle.
        Glide.with(SkbApp.getAppContext()).load(imageUrl).into(ivPic);
        // Taps on the empty area around the scaled image close the viewer; taps on the image
        // itself do not.
        ivPic.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                finish();
            }
        });
    }


}
