/*
 * Binds the views of TestActivity's layout into the activity's fields and routes clicks on its
 * record and stop buttons to the activity. The constructor looks up each view by id, casts it to
 * the field's type and stores it in the activity. It also keeps the two clickable views so that
 * unbind can later detach their listeners. unbind clears every field and listener and may run only
 * once per binding.
 */
package com.altadex.popularization.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altadex.popularization.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  /**
   * Holds the record button so unbind can remove its click listener after the activity's fields
   * are cleared.
   */
  private View view7f09004b;

  /**
   * Holds the stop button, kept for the same reason as the record button.
   */
  private View view7f09004c;

  /**
   * Searches the activity's whole window, so the content view must already be set when this runs.
   */
  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required, so a missing id or a view of the wrong type fails here rather than
   * leaving a null field.
   */
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btRecord, "field 'btRecord' and method 'onViewClicked'");
    target.btRecord = Utils.castView(view, R.id.btRecord, "field 'btRecord'", Button.class);
    view7f09004b = view;
    // Both buttons call the same onViewClicked, so the activity must tell them apart by the
    // clicked view; the debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btStop, "field 'btStop' and method 'onViewClicked'");
    target.btStop = Utils.castView(view, R.id.btStop, "field 'btStop'", Button.class);
    view7f09004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    target.tvSoundSize = Utils.findRequiredViewAsType(source, R.id.tvSoundSize, "field 'tvSoundSize'", TextView.class);
    target.rgAudioFormat = Utils.findRequiredViewAsType(source, R.id.rgAudioFormat, "field 'rgAudioFormat'", RadioGroup.class);
    target.rgSimpleRate = Utils.findRequiredViewAsType(source, R.id.rgSimpleRate, "field 'rgSimpleRate'", RadioGroup.class);
    target.tbEncoding = Utils.findRequiredViewAsType(source, R.id.tbEncoding, "field 'tbEncoding'", RadioGroup.class);
    target.audioView = Utils.findRequiredViewAsType(source, R.id.audioView, "field 'audioView'", AudioView.class);
    target.spUpStyle = Utils.findRequiredViewAsType(source, R.id.spUpStyle, "field 'spUpStyle'", Spinner.class);
    target.spDownStyle = Utils.findRequiredViewAsType(source, R.id.spDownStyle, "field 'spDownStyle'", Spinner.class);
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btRecord = null;
    target.btStop = null;
    target.tvState = null;
    target.tvSoundSize = null;
    target.rgAudioFormat = null;
    target.rgSimpleRate = null;
    target.tbEncoding = null;
    target.audioView = null;
    target.spUpStyle = null;
    target.spDownStyle = null;

    // Uses the saved views because the activity's button fields were nulled just above.
    view7f09004b.setOnClickListener(null);
    view7f09004b = null;
    view7f09004c.setOnClickListener(null);
    view7f09004c = null;
  }
}
