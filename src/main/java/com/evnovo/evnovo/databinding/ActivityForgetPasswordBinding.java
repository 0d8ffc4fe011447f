/*
 * Binds the views of the forgot-password layout to typed fields so an activity can use them
 * without separate lookups. Either inflate overload inflates the layout and passes its root to
 * bind. bind looks up all 30 child views by id and calls the private constructor only when every
 * one is found. Otherwise it throws with the resource name of the first view missing in its lookup
 * order. The fields group into three step containers, each with its own error text, progress bar
 * and validate button, plus input fields, messages, images and layout guidelines.
 */
package com.evnovo.evnovo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evnovo.evnovo.R;

/**
 * Every field is final and assigned once by the constructor, so a binding never changes which
 * views it points to.
 */
public final class ActivityForgetPasswordBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot and passed to setContentView by a caller.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The input fields: code, id, password and passwordConfirm.
   */
  @NonNull
  public final EditText code;

  @NonNull
  public final TextView confMsg;

  @NonNull
  public final TextView errorStepOne;

  @NonNull
  public final TextView errorStepThree;

  @NonNull
  public final TextView errorStepTwo;

  @NonNull
  public final TextView forgot;

  /**
   * Layout guidelines that only position other views; they draw nothing.
   */
  @NonNull
  public final Guideline glBottom;

  @NonNull
  public final Guideline glEnd;

  @NonNull
  public final Guideline glImage;

  @NonNull
  public final Guideline glMiddle;

  @NonNull
  public final Guideline glStart;

  @NonNull
  public final Guideline glTop;

  @NonNull
  public final EditText id;

  @NonNull
  public final ImageView live;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView newMsg;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText passwordConfirm;

  /**
   * There is one progress bar, one error text and one validate button per step, matched to a step
   * by the suffix of its name.
   */
  @NonNull
  public final ProgressBar progressBarStepOne;

  @NonNull
  public final ProgressBar progressBarStepThree;

  @NonNull
  public final ProgressBar progressBarStepTwo;

  @NonNull
  public final Button returnBtn;

  @NonNull
  public final Button returnBtnStepTwo;

  /**
   * The three step containers, which the screen can show or hide as a group.
   */
  @NonNull
  public final ConstraintLayout stepOne;

  @NonNull
  public final ConstraintLayout stepThree;

  @NonNull
  public final ConstraintLayout stepTwo;

  @NonNull
  public final Button validateStepOne;

  @NonNull
  public final Button validateStepThree;

  @NonNull
  public final Button validateStepTwo;

  private ActivityForgetPasswordBinding(@NonNull ConstraintLayout rootView, @NonNull EditText code,
      @NonNull TextView confMsg, @NonNull TextView errorStepOne, @NonNull TextView errorStepThree,
      @NonNull TextView errorStepTwo, @NonNull TextView forgot, @NonNull Guideline glBottom,
      @NonNull Guideline glEnd, @NonNull Guideline glImage, @NonNull Guideline glMiddle,
      @NonNull Guideline glStart, @NonNull Guideline glTop, @NonNull EditText id,
      @NonNull ImageView live, @NonNull ImageView logo, @NonNull TextView msg,
      @NonNull TextView newMsg, @NonNull EditText password, @NonNull EditText passwordConfirm,
      @NonNull ProgressBar progressBarStepOne, @NonNull ProgressBar progressBarStepThree,
      @NonNull ProgressBar progressBarStepTwo, @NonNull Button returnBtn,
      @NonNull Button returnBtnStepTwo, @NonNull ConstraintLayout stepOne,
      @NonNull ConstraintLayout stepThree, @NonNull ConstraintLayout stepTwo,
      @NonNull Button validateStepOne, @NonNull Button validateStepThree,
      @NonNull Button validateStepTwo) {
    this.rootView = rootView;
    this.code = code;
    this.confMsg = confMsg;
    this.errorStepOne = errorStepOne;
    this.errorStepThree = errorStepThree;
    this.errorStepTwo = errorStepTwo;
    this.forgot = forgot;
    this.glBottom = glBottom;
    this.glEnd = glEnd;
    this.glImage = glImage;
    this.glMiddle = glMiddle;
    this.glStart = glStart;
    this.glTop = glTop;
    this.id = id;
    this.live = live;
    this.logo = logo;
    this.msg = msg;
    this.newMsg = newMsg;
    this.password = password;
    this.passwordConfirm = passwordConfirm;
    this.progressBarStepOne = progressBarStepOne;
    this.progressBarStepThree = progressBarStepThree;
    this.progressBarStepTwo = progressBarStepTwo;
    this.returnBtn = returnBtn;
    this.returnBtnStepTwo = returnBtnStepTwo;
    this.stepOne = stepOne;
    this.stepThree = stepThree;
    this.stepTwo = stepTwo;
    this.validateStepOne = validateStepOne;
    this.validateStepThree = validateStepThree;
    this.validateStepTwo = validateStepTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's XML layout parameters have no parent to resolve against, and the
   * view is not attached anywhere.
   */
  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand. The parent, if any, still
    // supplies layout parameters. When attachToParent is true, parent must not be null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_forget_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so the checks in bind apply to inflated and existing views
    // alike.
    return bind(root);
  }

  @NonNull
  public static ActivityForgetPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so when a lookup returns null, id still holds the id that
    // failed.
    missingId: {
      id = R.id.code;
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.conf_msg;
      TextView confMsg = ViewBindings.findChildViewById(rootView, id);
      if (confMsg == null) {
        break missingId;
      }

      id = R.id.error_step_one;
      TextView errorStepOne = ViewBindings.findChildViewById(rootView, id);
      if (errorStepOne == null) {
        break missingId;
      }

      id = R.id.error_step_three;
      TextView errorStepThree = ViewBindings.findChildViewById(rootView, id);
      if (errorStepThree == null) {
        break missingId;
      }

      id = R.id.error_step_two;
      TextView errorStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (errorStepTwo == null) {
        break missingId;
      }

      id = R.id.forgot;
      TextView forgot = ViewBindings.findChildViewById(rootView, id);
      if (forgot == null) {
        break missingId;
      }

      id = R.id.gl_bottom;
      Guideline glBottom = ViewBindings.findChildViewById(rootView, id);
      if (glBottom == null) {
        break missingId;
      }

      id = R.id.gl_end;
      Guideline glEnd = ViewBindings.findChildViewById(rootView, id);
      if (glEnd == null) {
        break missingId;
      }

      id = R.id.gl_image;
      Guideline glImage = ViewBindings.findChildViewById(rootView, id);
      if (glImage == null) {
        break missingId;
      }

      id = R.id.gl_middle;
      Guideline glMiddle = ViewBindings.findChildViewById(rootView, id);
      if (glMiddle == null) {
        break missingId;
      }

      id = R.id.gl_start;
      Guideline glStart = ViewBindings.findChildViewById(rootView, id);
      if (glStart == null) {
        break missingId;
      }

      id = R.id.gl_top;
      Guideline glTop = ViewBindings.findChildViewById(rootView, id);
      if (glTop == null) {
        break missingId;
      }

      // The local is named id_ because id already names the int holding the current lookup id.
      id = R.id.id;
      EditText id_ = ViewBindings.findChildViewById(rootView, id);
      if (id_ == null) {
        break missingId;
      }

      id = R.id.live;
      ImageView live = ViewBindings.findChildViewById(rootView, id);
      if (live == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.new_msg;
      TextView newMsg = ViewBindings.findChildViewById(rootView, id);
      if (newMsg == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_confirm;
      EditText passwordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirm == null) {
        break missingId;
      }

      id = R.id.progress_bar_step_one;
      ProgressBar progressBarStepOne = ViewBindings.findChildViewById(rootView, id);
      if (progressBarStepOne == null) {
        break missingId;
      }

      id = R.id.progress_bar_step_three;
      ProgressBar progressBarStepThree = ViewBindings.findChildViewById(rootView, id);
      if (progressBarStepThree == null) {
        break missingId;
      }

      id = R.id.progress_bar_step_two;
      ProgressBar progressBarStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (progressBarStepTwo == null) {
        break missingId;
      }

      id = R.id.return_btn;
      Button returnBtn = ViewBindings.findChildViewById(rootView, id);
      if (returnBtn == null) {
        break missingId;
      }

      id = R.id.return_btn_step_two;
      Button returnBtnStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (returnBtnStepTwo == null) {
        break missingId;
      }

      id = R.id.step_one;
      ConstraintLayout stepOne = ViewBindings.findChildViewById(rootView, id);
      if (stepOne == null) {
        break missingId;
      }

      id = R.id.step_three;
      ConstraintLayout stepThree = ViewBindings.findChildViewById(rootView, id);
      if (stepThree == null) {
        break missingId;
      }

      id = R.id.step_two;
      ConstraintLayout stepTwo = ViewBindings.findChildViewById(rootView, id);
      if (stepTwo == null) {
        break missingId;
      }

      id = R.id.validate_step_one;
      Button validateStepOne = ViewBindings.findChildViewById(rootView, id);
      if (validateStepOne == null) {
        break missingId;
      }

      id = R.id.validate_step_three;
      Button validateStepThree = ViewBindings.findChildViewById(rootView, id);
      if (validateStepThree == null) {
        break missingId;
      }

      id = R.id.validate_step_two;
      Button validateStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (validateStepTwo == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityForgetPasswordBinding((ConstraintLayout) rootView, code, confMsg,
          errorStepOne, errorStepThree, errorStepTwo, forgot, glBottom, glEnd, glImage, glMiddle,
          glStart, glTop, id_, live, logo, msg, newMsg, password, passwordConfirm,
          progressBarStepOne, progressBarStepThree, progressBarStepTwo, returnBtn, returnBtnStepTwo,
          stepOne, stepThree, stepTwo, validateStepOne, validateStepThree, validateStepTwo);
    }
    // getResourceName returns the full name, such as "com.evnovo.evnovo:id/code" for R.id.code,
    // which makes the error point at the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets callers treat every bound field as present.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
