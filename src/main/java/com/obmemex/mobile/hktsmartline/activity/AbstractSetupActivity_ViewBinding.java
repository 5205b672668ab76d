/*
 * Binds the setup activity's view fields from a view tree and clears them again. The one-argument
 * constructor searches the window's decor view. The two-argument constructor looks up each id in
 * source, requires a view of the given type, and stores it in the target's matching field. unbind
 * nulls every field and drops the target, so it can run once per binding.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmemex.mobile.hktsmartline.R;

public class AbstractSetupActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which marks the binding as
   * cleared.
   */
  private AbstractSetupActivity target;

  @UiThread
  public AbstractSetupActivity_ViewBinding(AbstractSetupActivity target) {
    // The layout must already be set on the activity, because each lookup below requires its view
    // to be present in the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbstractSetupActivity_ViewBinding(AbstractSetupActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the stated class;
    // the quoted text names the field in that error.
    target.stepNumberSetting = Utils.findRequiredViewAsType(source, R.id.setup_number_setting, "field 'stepNumberSetting'", ScrollView.class);
    target.numSetupTitle = Utils.findRequiredViewAsType(source, R.id.setup_mobile_num_title, "field 'numSetupTitle'", TextView.class);
    target.numSetupHeader = Utils.findRequiredViewAsType(source, R.id.setup_mobile_num_header, "field 'numSetupHeader'", TextView.class);
    target.callThruNumInput = Utils.findRequiredViewAsType(source, R.id.setup_call_thru_number, "field 'callThruNumInput'", EditText.class);
    target.firstNameInput = Utils.findRequiredViewAsType(source, R.id.setup_first_name_edittext, "field 'firstNameInput'", EditText.class);
    target.lastNameInput = Utils.findRequiredViewAsType(source, R.id.setup_last_name_edittext, "field 'lastNameInput'", EditText.class);
    target.simRingNumInput = Utils.findRequiredViewAsType(source, R.id.setup_sim_ring_number, "field 'simRingNumInput'", EditText.class);
    target.callThruLayout = Utils.findRequiredViewAsType(source, R.id.setup_call_thru, "field 'callThruLayout'", LinearLayout.class);
    target.simRingLayout = Utils.findRequiredViewAsType(source, R.id.setup_sim_ring, "field 'simRingLayout'", LinearLayout.class);
    target.numSetupSuccessNotify = Utils.findRequiredViewAsType(source, R.id.setup_mobile_num_success_notify, "field 'numSetupSuccessNotify'", TextView.class);
    target.stepIdapCallForward = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option, "field 'stepIdapCallForward'", ScrollView.class);
    target.idapCallForwardTitle = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_title, "field 'idapCallForwardTitle'", TextView.class);
    target.idapCallForwardPart1 = Utils.findRequiredViewAsType(source, R.id.layout_idap_call_forward_option_part1, "field 'idapCallForwardPart1'", LinearLayout.class);
    target.idapCallForwardPart1WarningToggleBtn = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_part1_warning_toggleBtn, "field 'idapCallForwardPart1WarningToggleBtn'", ToggleButton.class);
    target.idapCallForwardDetails1 = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_part1_details1, "field 'idapCallForwardDetails1'", TextView.class);
    target.idapCallForwardDetails2 = Utils.findRequiredViewAsType(source, R.id.setup_idap_call_forward_option_part1_details2, "field 'idapCallForwardDetails2'", TextView.class);
    target.stepNgn3CallForward = Utils.findRequiredViewAsType(source, R.id.setup_ngn3_call_forward_option, "field 'stepNgn3CallForward'", ScrollView.class);
    target.ngn3CallForwardPart1 = Utils.findRequiredViewAsType(source, R.id.layout_ngn3_call_forward_option_part1, "field 'ngn3CallForwardPart1'", LinearLayout.class);
    target.ngn3CallForwardPart1WarningToggleBtn = Utils.findRequiredViewAsType(source, R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn, "field 'ngn3CallForwardPart1WarningToggleBtn'", ToggleButton.class);
    target.idapCallForwardDetails = Utils.findRequiredViewAsType(source, R.id.setup_ngn3_call_forward_option_part1_details, "field 'idapCallForwardDetails'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this version so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local so that the null check and the clearing act on the same
    // reference.
    AbstractSetupActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field set by the constructor drops the activity's references to the bound views
    // once they are no longer needed.
    target.stepNumberSetting = null;
    target.numSetupTitle = null;
    target.numSetupHeader = null;
    target.callThruNumInput = null;
    target.firstNameInput = null;
    target.lastNameInput = null;
    target.simRingNumInput = null;
    target.callThruLayout = null;
    target.simRingLayout = null;
    target.numSetupSuccessNotify = null;
    target.stepIdapCallForward = null;
    target.idapCallForwardTitle = null;
    target.idapCallForwardPart1 = null;
    target.idapCallForwardPart1WarningToggleBtn = null;
    target.idapCallForwardDetails1 = null;
    target.idapCallForwardDetails2 = null;
    target.stepNgn3CallForward = null;
    target.ngn3CallForwardPart1 = null;
    target.ngn3CallForwardPart1WarningToggleBtn = null;
    target.idapCallForwardDetails = null;
  }
}
