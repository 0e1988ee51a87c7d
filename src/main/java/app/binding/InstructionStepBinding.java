/*
 * Binds one instruction step: a button, an instruction text and a step-number text under a
 * ConstraintLayout root. bind also requires a Guideline with id guideline1 and a RelativeLayout
 * with id instructionStep, five lookups in all. There is no inflate method, so the caller supplies
 * the inflated root, for instance one row of a list of steps.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornevan.circle.R;

public final class InstructionStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnInstruction;

  @NonNull
  public final TextView txtInstruction;

  @NonNull
  public final TextView txtStepNumber;

  private InstructionStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnInstruction, @NonNull Guideline guideline1,
      @NonNull RelativeLayout instructionStep, @NonNull TextView txtInstruction,
      @NonNull TextView txtStepNumber) {
    this.rootView = rootView;
    this.btnInstruction = btnInstruction;
    this.txtInstruction = txtInstruction;
    this.txtStepNumber = txtStepNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionStepBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.btnInstruction;
      Button btnInstruction = ViewBindings.findChildViewById(rootView, id);
      if (btnInstruction == null) {
        break missingId;
      }

      id = R.id.guideline1;
      // The view with id guideline1 must be a ConstraintLayout Guideline. A different view type
      // with that id fails the cast with ClassCastException.
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.instructionStep;
      // findChildViewById searches the descendants of rootView and skips rootView itself. The
      // RelativeLayout with id instructionStep must therefore sit inside the root, not be the
      // root.
      RelativeLayout instructionStep = ViewBindings.findChildViewById(rootView, id);
      if (instructionStep == null) {
        break missingId;
      }

      id = R.id.txtInstruction;
      TextView txtInstruction = ViewBindings.findChildViewById(rootView, id);
      if (txtInstruction == null) {
        break missingId;
      }

      id = R.id.txtStepNumber;
      TextView txtStepNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtStepNumber == null) {
        break missingId;
      }

      // The two text views share a type, so their argument order here decides which field receives
      // the instruction text and which receives the step number.
      return new InstructionStepBinding((ConstraintLayout) rootView, btnInstruction, guideline1,
          instructionStep, txtInstruction, txtStepNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
