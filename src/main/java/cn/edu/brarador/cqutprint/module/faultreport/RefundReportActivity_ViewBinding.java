/*
 * Connects a refund-report activity's fields to views in its layout and later detaches them. The
 * constructor looks up each view by resource id under a root view and assigns it to the matching
 * activity field. unbind clears those fields and can run only once per binding. The binding must
 * be created after the activity's content view is set, because the lookups only find views that
 * already exist.
 */
package cn.edu.brarador.cqutprint.module.faultreport;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.ClearEditText;
import cn.edu.brarador.cqutprint.uilib.TopBar;

public class RefundReportActivity_ViewBinding implements Unbinder {
  private RefundReportActivity target;

  @UiThread
  public RefundReportActivity_ViewBinding(RefundReportActivity target) {
    // Uses the window's decor view as the search root, so a view anywhere in the window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RefundReportActivity_ViewBinding(RefundReportActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error message.
    target.refundListView = Utils.findRequiredViewAsType(source, R.id.refund_listView, "field 'refundListView'", ListView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
    target.rl1 = Utils.findRequiredViewAsType(source, R.id.rl1, "field 'rl1'", RelativeLayout.class);
    target.rl2 = Utils.findRequiredViewAsType(source, R.id.rl2, "field 'rl2'", RelativeLayout.class);
    target.rl3 = Utils.findRequiredViewAsType(source, R.id.rl3, "field 'rl3'", RelativeLayout.class);
    target.tvReport = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tvReport'", TextView.class);
    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", ImageView.class);
    target.image3 = Utils.findRequiredViewAsType(source, R.id.image3, "field 'image3'", ImageView.class);
    target.info_order = Utils.findRequiredViewAsType(source, R.id.info_order, "field 'info_order'", ImageView.class);
    target.clearEditText = Utils.findRequiredViewAsType(source, R.id.clearEditText, "field 'clearEditText'", ClearEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RefundReportActivity target = this.target;
    // A second unbind call finds target null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields means the activity no longer refers to the bound views after unbind.
    target.refundListView = null;
    target.topBar = null;
    target.rl1 = null;
    target.rl2 = null;
    target.rl3 = null;
    target.tvReport = null;
    target.image1 = null;
    target.image2 = null;
    target.image3 = null;
    target.info_order = null;
    target.clearEditText = null;
  }
}
