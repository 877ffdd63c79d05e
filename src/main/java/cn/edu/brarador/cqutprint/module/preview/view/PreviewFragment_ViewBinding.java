/*
 * Looks up three views of a PreviewFragment inside a root view that the caller passes in, and
 * stores them in the fragment's fields. Unbind later clears those fields and leaves this binder
 * unusable.
 */
package cn.edu.brarador.cqutprint.module.preview.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;

import com.github.barteksc.pdfviewer.PDFView;

public class PreviewFragment_ViewBinding implements Unbinder {
  private PreviewFragment target;

  @UiThread
  public PreviewFragment_ViewBinding(PreviewFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type, and the
    // quoted field name appears in that error.
    target.ly_loading_failed = Utils.findRequiredViewAsType(source, R.id.ly_loading_failed, "field 'ly_loading_failed'", LinearLayout.class);
    target.pdfview = Utils.findRequiredViewAsType(source, R.id.pdfview, "field 'pdfview'", PDFView.class);
    target.tvpage = Utils.findRequiredViewAsType(source, R.id.tvPage, "field 'tvpage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewFragment target = this.target;
    // A second unbind call fails here, because the first one reset target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ly_loading_failed = null;
    target.pdfview = null;
    target.tvpage = null;
  }
}
