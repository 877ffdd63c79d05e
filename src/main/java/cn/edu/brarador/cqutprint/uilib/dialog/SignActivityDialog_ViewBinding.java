/*
 * Binds twenty-nine views of SignActivityDialog from a root view that the caller passes in. These
 * are seven TextViews named first through seven, seven TextViews text1 to text7, seven image_cover
 * and seven image_select ImageViews, and one confirm button. Unbind nulls every field and detaches
 * the dialog, after which the binder cannot be reused.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;

public class SignActivityDialog_ViewBinding implements Unbinder {
  private SignActivityDialog target;

  /**
   * No window-based constructor exists here, so the caller must pass a view that already contains
   * the dialog's layout.
   */
  @UiThread
  public SignActivityDialog_ViewBinding(SignActivityDialog target, View source) {
    this.target = target;

    // If any of the twenty-nine ids is missing or has the wrong view type, construction throws
    // partway through. The fields set so far stay assigned and the rest stay unchanged.
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", TextView.class);
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", TextView.class);
    target.third = Utils.findRequiredViewAsType(source, R.id.third, "field 'third'", TextView.class);
    target.four = Utils.findRequiredViewAsType(source, R.id.four, "field 'four'", TextView.class);
    target.five = Utils.findRequiredViewAsType(source, R.id.five, "field 'five'", TextView.class);
    target.six = Utils.findRequiredViewAsType(source, R.id.six, "field 'six'", TextView.class);
    target.seven = Utils.findRequiredViewAsType(source, R.id.seven, "field 'seven'", TextView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
    target.text4 = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4'", TextView.class);
    target.text5 = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5'", TextView.class);
    target.text6 = Utils.findRequiredViewAsType(source, R.id.text6, "field 'text6'", TextView.class);
    target.text7 = Utils.findRequiredViewAsType(source, R.id.text7, "field 'text7'", TextView.class);
    // Cover and select ImageViews come in pairs sharing a suffix, for example image_cover3 and
    // image_select3, and both of each pair are required in the layout.
    target.image_cover1 = Utils.findRequiredViewAsType(source, R.id.image_cover1, "field 'image_cover1'", ImageView.class);
    target.image_cover2 = Utils.findRequiredViewAsType(source, R.id.image_cover2, "field 'image_cover2'", ImageView.class);
    target.image_cover3 = Utils.findRequiredViewAsType(source, R.id.image_cover3, "field 'image_cover3'", ImageView.class);
    target.image_cover4 = Utils.findRequiredViewAsType(source, R.id.image_cover4, "field 'image_cover4'", ImageView.class);
    target.image_cover5 = Utils.findRequiredViewAsType(source, R.id.image_cover5, "field 'image_cover5'", ImageView.class);
    target.image_cover6 = Utils.findRequiredViewAsType(source, R.id.image_cover6, "field 'image_cover6'", ImageView.class);
    target.image_cover7 = Utils.findRequiredViewAsType(source, R.id.image_cover7, "field 'image_cover7'", ImageView.class);
    target.image_select1 = Utils.findRequiredViewAsType(source, R.id.image_select1, "field 'image_select1'", ImageView.class);
    target.image_select2 = Utils.findRequiredViewAsType(source, R.id.image_select2, "field 'image_select2'", ImageView.class);
    target.image_select3 = Utils.findRequiredViewAsType(source, R.id.image_select3, "field 'image_select3'", ImageView.class);
    target.image_select4 = Utils.findRequiredViewAsType(source, R.id.image_select4, "field 'image_select4'", ImageView.class);
    target.image_select5 = Utils.findRequiredViewAsType(source, R.id.image_select5, "field 'image_select5'", ImageView.class);
    target.image_select6 = Utils.findRequiredViewAsType(source, R.id.image_select6, "field 'image_select6'", ImageView.class);
    target.image_select7 = Utils.findRequiredViewAsType(source, R.id.image_select7, "field 'image_select7'", ImageView.class);
    // The field confirmBtn is bound from id btn_confirm. Renaming the id means editing only this
    // line; renaming the field means editing this line, its quoted name and the matching unbind
    // line.
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignActivityDialog target = this.target;
    // The first unbind passes this check and clears target, so any second call throws instead of
    // quietly succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the dialog holds none of its twenty-nine views, and its code must not touch
    // those fields again.
    target.first = null;
    target.second = null;
    target.third = null;
    target.four = null;
    target.five = null;
    target.six = null;
    target.seven = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
    target.text5 = null;
    target.text6 = null;
    target.text7 = null;
    target.image_cover1 = null;
    target.image_cover2 = null;
    target.image_cover3 = null;
    target.image_cover4 = null;
    target.image_cover5 = null;
    target.image_cover6 = null;
    target.image_cover7 = null;
    target.image_select1 = null;
    target.image_select2 = null;
    target.image_select3 = null;
    target.image_select4 = null;
    target.image_select5 = null;
    target.image_select6 = null;
    target.image_select7 = null;
    target.confirmBtn = null;
  }
}
