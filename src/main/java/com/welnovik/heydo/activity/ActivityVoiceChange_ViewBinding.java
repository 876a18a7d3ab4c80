/*
 * Binds ActivityVoiceChange's nine view fields to the views with matching ids and clears them
 * again. The one-argument constructor searches the window's decor view, while the two-argument
 * form takes any root view. unbind nulls each field and drops the target, so it can run only once.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityVoiceChange_ViewBinding implements Unbinder {
  private ActivityVoiceChange target;

  @UiThread
  public ActivityVoiceChange_ViewBinding(ActivityVoiceChange target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityVoiceChange_ViewBinding(ActivityVoiceChange target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent from the layout or points to another view
    // type, naming the field in the message. Layout changes must therefore keep these ids and
    // types.
    target.voiceBoy = Utils.findRequiredViewAsType(source, R.id.voice_boy, "field 'voiceBoy'", RelativeLayout.class);
    target.voiceGirl = Utils.findRequiredViewAsType(source, R.id.voice_girl, "field 'voiceGirl'", RelativeLayout.class);
    target.voiceEasy = Utils.findRequiredViewAsType(source, R.id.voice_easy, "field 'voiceEasy'", RelativeLayout.class);
    target.voiceImageBoy = Utils.findRequiredViewAsType(source, R.id.voice_image_boy, "field 'voiceImageBoy'", ImageView.class);
    target.voiceTxtBoy = Utils.findRequiredViewAsType(source, R.id.voice_txt_boy, "field 'voiceTxtBoy'", TextView.class);
    target.voiceImageGirl = Utils.findRequiredViewAsType(source, R.id.voice_image_girl, "field 'voiceImageGirl'", ImageView.class);
    target.voiceTxtGirl = Utils.findRequiredViewAsType(source, R.id.voice_txt_girl, "field 'voiceTxtGirl'", TextView.class);
    target.voiceImageEasy = Utils.findRequiredViewAsType(source, R.id.voice_image_easy, "field 'voiceImageEasy'", ImageView.class);
    target.voiceTxtEasy = Utils.findRequiredViewAsType(source, R.id.voice_txt_easy, "field 'voiceTxtEasy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityVoiceChange target = this.target;
    // A second unbind call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voiceBoy = null;
    target.voiceGirl = null;
    target.voiceEasy = null;
    target.voiceImageBoy = null;
    target.voiceTxtBoy = null;
    target.voiceImageGirl = null;
    target.voiceTxtGirl = null;
    target.voiceImageEasy = null;
    target.voiceTxtEasy = null;
  }
}
