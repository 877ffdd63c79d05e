/*
 * Binds fifteen views of PrintHomeActivity (a top bar, buttons, text views and card views) into
 * the activity's fields, and clears them again in unbind. The one-argument constructor searches
 * the activity's whole window, so the content layout must already be set or the first required
 * lookup throws. The two-argument form lets a caller search any view tree. After unbind the binder
 * holds no target and cannot be reused.
 */
package cn.edu.brarador.cqutprint.module.print.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.TopBar;

public class PrintHomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; it also serves as the flag that rejects a
   * second unbind.
   */
  private PrintHomeActivity target;

  @UiThread
  public PrintHomeActivity_ViewBinding(PrintHomeActivity target) {
    // The decor view is the window's root, so any id in the activity's layout can be reached from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrintHomeActivity_ViewBinding(PrintHomeActivity target, View source) {
    this.target = target;

    // Lookups run in field order and stop at the first missing or mistyped view, leaving the
    // earlier fields already assigned.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
    target.btnImgPrint = Utils.findRequiredViewAsType(source, R.id.btn_img_print, "field 'btnImgPrint'", Button.class);
    target.btnMyLibrary = Utils.findRequiredViewAsType(source, R.id.btn_my_library, "field 'btnMyLibrary'", Button.class);
    target.btnSchoolLibrary = Utils.findRequiredViewAsType(source, R.id.btn_school_library, "field 'btnSchoolLibrary'", Button.class);
    target.btnLocalFiles = Utils.findRequiredViewAsType(source, R.id.btn_local_files, "field 'btnLocalFiles'", Button.class);
    target.btn_phone_print = Utils.findRequiredViewAsType(source, R.id.btn_phone_print, "field 'btn_phone_print'", Button.class);
    target.tvOffice = Utils.findRequiredViewAsType(source, R.id.tv_office, "field 'tvOffice'", TextView.class);
    target.tvWps = Utils.findRequiredViewAsType(source, R.id.tv_wps, "field 'tvWps'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.tv_more = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tv_more'", TextView.class);
    target.cardviewImagePrint = Utils.findRequiredViewAsType(source, R.id.cardview_image_print, "field 'cardviewImagePrint'", CardView.class);
    target.cardviewMayLibrary = Utils.findRequiredViewAsType(source, R.id.cardview_may_library, "field 'cardviewMayLibrary'", CardView.class);
    target.cardviewSchoolLibrary = Utils.findRequiredViewAsType(source, R.id.cardview_school_library, "field 'cardviewSchoolLibrary'", CardView.class);
    target.cardviewLocalFile = Utils.findRequiredViewAsType(source, R.id.cardview_local_file, "field 'cardviewLocalFile'", CardView.class);
    target.cardview_phone_print = Utils.findRequiredViewAsType(source, R.id.cardview_phone_print, "field 'cardview_phone_print'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrintHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Resetting target before clearing means any later unbind throws at the check above, while the
    // local copy still reaches the activity's fields.
    this.target = null;

    // Nulling each bound field drops the activity's references to its views, so using any of them
    // after this point gives a NullPointerException.
    target.topBar = null;
    target.btnImgPrint = null;
    target.btnMyLibrary = null;
    target.btnSchoolLibrary = null;
    target.btnLocalFiles = null;
    target.btn_phone_print = null;
    target.tvOffice = null;
    target.tvWps = null;
    target.tvEmail = null;
    target.tv_more = null;
    target.cardviewImagePrint = null;
    target.cardviewMayLibrary = null;
    target.cardviewSchoolLibrary = null;
    target.cardviewLocalFile = null;
    target.cardview_phone_print = null;
  }
}
