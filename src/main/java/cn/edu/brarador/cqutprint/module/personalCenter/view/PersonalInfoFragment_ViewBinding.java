/*
 * Connects PersonalInfoFragment's view fields to the views under an inflated layout and clears
 * them again in unbind. The constructor only looks views up by id, casts them and assigns them. It
 * attaches no listeners, so unbind just nulls the same fields and this class keeps no view
 * references of its own. Both are marked for the UI thread, and unbind succeeds only once.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.uilib.TopBar;

public class PersonalInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to reject a second call.
   */
  private PersonalInfoFragment target;

  /**
   * Every lookup is required: a missing id or a view of another class makes the call throw with
   * the field name in its message, so the layout passed as source must hold all 22 ids.
   */
  @UiThread
  public PersonalInfoFragment_ViewBinding(PersonalInfoFragment target, View source) {
    this.target = target;

    target.rlChangePhone = Utils.findRequiredViewAsType(source, R.id.rl_change_phone, "field 'rlChangePhone'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", TopBar.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.edtNickname = Utils.findRequiredViewAsType(source, R.id.edt_nickname, "field 'edtNickname'", EditText.class);
    target.tvSchool = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'tvSchool'", TextView.class);
    target.rlSchool = Utils.findRequiredViewAsType(source, R.id.rl_school, "field 'rlSchool'", RelativeLayout.class);
    target.edtMajor = Utils.findRequiredViewAsType(source, R.id.edt_major, "field 'edtMajor'", EditText.class);
    target.rlSubject = Utils.findRequiredViewAsType(source, R.id.rl_subject, "field 'rlSubject'", RelativeLayout.class);
    target.tvJoinYear = Utils.findRequiredViewAsType(source, R.id.tv_join_year, "field 'tvJoinYear'", TextView.class);
    target.rlJoinYear = Utils.findRequiredViewAsType(source, R.id.rl_join_year, "field 'rlJoinYear'", RelativeLayout.class);
    target.tvLeaveYear = Utils.findRequiredViewAsType(source, R.id.tv_leave_year, "field 'tvLeaveYear'", TextView.class);
    target.rlLeaveYear = Utils.findRequiredViewAsType(source, R.id.rl_leave_year, "field 'rlLeaveYear'", RelativeLayout.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", TextView.class);
    target.rlGender = Utils.findRequiredViewAsType(source, R.id.rl_gender, "field 'rlGender'", RelativeLayout.class);
    target.iv7 = Utils.findRequiredViewAsType(source, R.id.iv7, "field 'iv7'", ImageView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    target.rlBirthday = Utils.findRequiredViewAsType(source, R.id.rl_birthday, "field 'rlBirthday'", RelativeLayout.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.lyContainer = Utils.findRequiredViewAsType(source, R.id.ly_container, "field 'lyContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInfoFragment target = this.target;
    // Thrown on a second call, because the next line leaves target null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With no listeners to remove, clearing these references is all that unbinding needs.
    target.rlChangePhone = null;
    target.topBar = null;
    target.tvTips = null;
    target.tvPhone = null;
    target.edtNickname = null;
    target.tvSchool = null;
    target.rlSchool = null;
    target.edtMajor = null;
    target.rlSubject = null;
    target.tvJoinYear = null;
    target.rlJoinYear = null;
    target.tvLeaveYear = null;
    target.rlLeaveYear = null;
    target.edtName = null;
    target.tvGender = null;
    target.rlGender = null;
    target.iv7 = null;
    target.tvBirthday = null;
    target.rlBirthday = null;
    target.edtEmail = null;
    target.lyContainer = null;
    target.scrollView = null;
  }
}
