/*
 * ButterKnife view binding for the image viewer. The constructor looks up each view by id in the
 * source view and assigns it to the activity's field. unbind() nulls those fields again and can
 * run only once per binding.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.page;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.eldatia.zjt.R;

import com.github.chrisbanes.photoview.PhotoView;

public class BigImagePreviewActivity_ViewBinding<T extends BigImagePreviewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BigImagePreviewActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the layout or the view has a
    // different type, so a layout change surfaces here at bind time.
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", PhotoView.class);
    target.activityBigImagePreview = Utils.findRequiredViewAsType(source, R.id.activity_big_image_preview, "field 'activityBigImagePreview'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails fast, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivPic = null;
    target.activityBigImagePreview = null;

    this.target = null;
  }
}
