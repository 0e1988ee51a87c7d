/*
 * Holds a flipped flag and two listener lists: callbacks get only lifecycle notices, while
 * components also receive each dispatched TaskResult and have this control set as their owner, so
 * they can call flip themselves. flip and reset change the flag, then notify callbacks before
 * components, choosing the notice from the flag's earlier state.
 */
package app.control;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Switch that notifies its callbacks and components when it is flipped or reset,
 * and forwards task results to its components.
 */
public class FlipControl {
    private static final String TAG = "CB."+FlipControl.class.getCanonicalName();
    private boolean flipped = false;

    private List<TaskLifecycle> callbacks = new ArrayList<TaskLifecycle>();
    private List<LifecycleComponent> components = new ArrayList<LifecycleComponent>();

    private String name = null;


    // --- Private block ---//
    private void notifyFlipped(boolean flipped){
        if(callbacks.size()<0){
            Logger.d(TAG,"notifyAllFlipped no callbacks");
            return;
        }

        if(flipped){
            for(TaskLifecycle c : callbacks){
                c.onCancel();
            }

            for(LifecycleComponent c : components){
                c.onCancel();
            }
        } else {
            for(TaskLifecycle c : callbacks){
                c.onStop();
            }

            for(LifecycleComponent c : components){
                c.onStop();
            }
        }
    }

    /**
     * Called with true when the control was not flipped before reset, which sends onStart; after a
     * real change from flipped to reset it sends onFinish.
     */
    private void notifyReset(boolean wasFlipped){
        if(callbacks.size()<0){
            Logger.d(TAG,"notifyAllReset no callbacks");
            return;
        }

        if(wasFlipped){
            for(TaskLifecycle c : callbacks){
                c.onStart();
            }

            for(LifecycleComponent c : components){
                c.onStart();
            }

        } else {
            for(TaskLifecycle c : callbacks){
                c.onFinish();
            }

            for(LifecycleComponent c : components){
                c.onFinish();
            }
        }
    }

    /**
     * A component's execute may call flip, which notifies every component before this loop moves
     * on.
     */
    private void notifyComponents(TaskResult result) {
        for(LifecycleComponent c : components){
            c.execute(result);
        }
    }




    // --- Public block --- //
    public void addCallback(TaskLifecycle callback) {
        // Callbacks are kept in an ArrayList, so the same callback can be added twice and is then
        // notified twice; removeCallback drops only one occurrence.
        boolean ok = this.callbacks.add(callback);
        Logger.d(TAG,"addCallback "+callback.toString()+"? "+ok);
    }

    public void addComponent(LifecycleComponent component) {
        Logger.d(TAG,"addComponent "+component.toString());
        component.setOwner(this);
        components.add(component);
    }


    /**
     * Returns whether the control was already flipped. On the first call the flag goes true,
     * listeners get onStop and it returns false; a second call sends onCancel and returns true.
     */
    public boolean flip() {
        Logger.d(TAG,"flip "+name);
        boolean flippedThen = this.flipped;
        this.flipped = true;

        if(flippedThen){
            notifyFlipped(true);
        } else {
            notifyFlipped(false);
        }
        return flippedThen;
    }


    public boolean isFlipped() {
        return flipped;
    }

    public void dispatchEvent(TaskResult event){
        Logger.d(TAG,"notify " + " " +name+" "+event);
        notifyComponents(event);
    }

    public void removeCallback(TaskLifecycle callback) {
        boolean ok = this.callbacks.remove(callback);
        Logger.d(TAG,"removeCallback "+callback.toString()+"? "+ok);
    }

    /**
     * Mirrors flip: it returns the earlier flag, then clears it.
     */
    public boolean reset(){
        Logger.d(TAG,"reset "+name);
        boolean flippedThen = this.flipped;
        this.flipped = false;

        if(!flippedThen){
            notifyReset(true);
        } else {
            notifyReset(false);
        }
        return flippedThen;
    }

    public FlipControl(String name){
        this();
        this.name=name;
    }

    private FlipControl(){
        this.name=null;
    }
}
