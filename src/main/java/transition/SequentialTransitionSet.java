/*
 * Runs a fade-out, then a bounds change, then a fade-in; sequential ordering makes each transition
 * wait for the one before it to finish.
 */
package transition;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class SequentialTransitionSet extends TransitionSet {
    public SequentialTransitionSet() {
        initTransitions();
    }

    private void initTransitions(){
        setOrdering(TransitionSet.ORDERING_SEQUENTIAL) ;
        addTransition(new Fade(Fade.OUT)).
                addTransition(new ChangeBounds()).
                addTransition(new Fade(Fade.IN));
    }
}
