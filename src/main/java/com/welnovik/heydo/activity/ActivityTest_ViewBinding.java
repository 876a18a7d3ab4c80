/*
 * Looks up twenty-seven views in a source view by resource id and stores each one in a
 * package-visible field of an ActivityTest, cast to Button, TextView or LinearLayout. unbind sets
 * those fields back to null. The one-argument constructor uses the activity's window decor view as
 * the source, so it only works once the layout has been set. Binding and unbinding share the
 * single target reference: unbind clears it first and throws if it was already cleared, so each
 * instance can unbind only once.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityTest_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; a null here is what marks the bindings as cleared.
   */
  private ActivityTest target;

  @UiThread
  public ActivityTest_ViewBinding(ActivityTest target) {
    // Passes the decor view, which is the root of the whole window, so every id below is searched
    // across the entire view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityTest_ViewBinding(ActivityTest target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, with the quoted field description in its message,
    // if the id is missing from the source or the view has another type. One absent view therefore
    // stops the binding, and the fields assigned before it stay set.
    target.testConnectBle1 = Utils.findRequiredViewAsType(source, R.id.test_connect_ble1, "field 'testConnectBle1'", Button.class);
    target.testTxtHardware = Utils.findRequiredViewAsType(source, R.id.test_txt_hardware, "field 'testTxtHardware'", TextView.class);
    target.testLlHardware = Utils.findRequiredViewAsType(source, R.id.test_ll_hardware, "field 'testLlHardware'", LinearLayout.class);
    target.testTxtSoftware = Utils.findRequiredViewAsType(source, R.id.test_txt_software, "field 'testTxtSoftware'", TextView.class);
    target.testLlSoftware = Utils.findRequiredViewAsType(source, R.id.test_ll_software, "field 'testLlSoftware'", LinearLayout.class);
    target.testBtnColor = Utils.findRequiredViewAsType(source, R.id.test_btn_color, "field 'testBtnColor'", Button.class);
    target.testLlColor = Utils.findRequiredViewAsType(source, R.id.test_ll_color, "field 'testLlColor'", LinearLayout.class);
    target.testTxtColor = Utils.findRequiredViewAsType(source, R.id.test_txt_color, "field 'testTxtColor'", TextView.class);
    target.testTxtVoice = Utils.findRequiredViewAsType(source, R.id.test_txt_voice, "field 'testTxtVoice'", TextView.class);
    target.testBtnVoice = Utils.findRequiredViewAsType(source, R.id.test_btn_voice, "field 'testBtnVoice'", Button.class);
    target.testLlVoice = Utils.findRequiredViewAsType(source, R.id.test_ll_voice, "field 'testLlVoice'", LinearLayout.class);
    target.testBtnRecord = Utils.findRequiredViewAsType(source, R.id.test_btn_record, "field 'testBtnRecord'", Button.class);
    target.testLlRecord = Utils.findRequiredViewAsType(source, R.id.test_ll_record, "field 'testLlRecord'", LinearLayout.class);
    target.testTxtWater = Utils.findRequiredViewAsType(source, R.id.test_txt_water, "field 'testTxtWater'", TextView.class);
    target.testTxtTime = Utils.findRequiredViewAsType(source, R.id.test_txt_time, "field 'testTxtTime'", TextView.class);
    target.testTxtTilt1 = Utils.findRequiredViewAsType(source, R.id.test_txt_tilt1, "field 'testTxtTilt1'", TextView.class);
    target.testBtnTilt1 = Utils.findRequiredViewAsType(source, R.id.test_btn_tilt1, "field 'testBtnTilt1'", Button.class);
    // These three fields are spelled Tile while the rows beside them use Tilt; each assignment
    // must match the field name declared in ActivityTest exactly.
    target.testLlTile1 = Utils.findRequiredViewAsType(source, R.id.test_ll_tile1, "field 'testLlTile1'", LinearLayout.class);
    target.testTxtTilt2 = Utils.findRequiredViewAsType(source, R.id.test_txt_tilt2, "field 'testTxtTilt2'", TextView.class);
    target.testBtnTilt2 = Utils.findRequiredViewAsType(source, R.id.test_btn_tilt2, "field 'testBtnTilt2'", Button.class);
    target.testLlTile2 = Utils.findRequiredViewAsType(source, R.id.test_ll_tile2, "field 'testLlTile2'", LinearLayout.class);
    target.testTxtTilt3 = Utils.findRequiredViewAsType(source, R.id.test_txt_tilt3, "field 'testTxtTilt3'", TextView.class);
    target.testBtnTilt3 = Utils.findRequiredViewAsType(source, R.id.test_btn_tilt3, "field 'testBtnTilt3'", Button.class);
    target.testLlTile3 = Utils.findRequiredViewAsType(source, R.id.test_ll_tile3, "field 'testLlTile3'", LinearLayout.class);
    target.testLlTilt = Utils.findRequiredViewAsType(source, R.id.test_ll_tilt, "field 'testLlTilt'", LinearLayout.class);
    target.testBtnAlrm = Utils.findRequiredViewAsType(source, R.id.test_btn_alrm, "field 'testBtnAlrm'", Button.class);
    target.testLlAlrm = Utils.findRequiredViewAsType(source, R.id.test_ll_alrm, "field 'testLlAlrm'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local before clearing the field, so the nulling below still reaches
    // the activity while a second call finds null and throws.
    ActivityTest target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views; after this, any
    // ActivityTest code that reads these fields gets null.
    target.testConnectBle1 = null;
    target.testTxtHardware = null;
    target.testLlHardware = null;
    target.testTxtSoftware = null;
    target.testLlSoftware = null;
    target.testBtnColor = null;
    target.testLlColor = null;
    target.testTxtColor = null;
    target.testTxtVoice = null;
    target.testBtnVoice = null;
    target.testLlVoice = null;
    target.testBtnRecord = null;
    target.testLlRecord = null;
    target.testTxtWater = null;
    target.testTxtTime = null;
    target.testTxtTilt1 = null;
    target.testBtnTilt1 = null;
    target.testLlTile1 = null;
    target.testTxtTilt2 = null;
    target.testBtnTilt2 = null;
    target.testLlTile2 = null;
    target.testTxtTilt3 = null;
    target.testBtnTilt3 = null;
    target.testLlTile3 = null;
    target.testLlTilt = null;
    target.testBtnAlrm = null;
    target.testLlAlrm = null;
  }
}
