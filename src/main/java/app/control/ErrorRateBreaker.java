/*
 * Counts errors and successes in task results forwarded by a FlipControl, and flips that owner
 * once too many errors arrive in a row or the overall error ratio passes a threshold; its
 * lifecycle hooks do nothing.
 */
package app.control;

import logging.Logger;

/**
 * Watch for a task execution event trickle and scan for error rates
 */
public class ErrorRateBreaker extends LifecycleComponent {
    private static final String TAG = "se.r";

    private double maxErrorRatio;
    private int maxConsecutiveErrors;
    private int errorCount;
    private int consecutiveErrors;
    private int successCount;

    public ErrorRateBreaker(){
        configure(2,.8);
    }
    /**
     * consecutive is both the run of errors that flips the owner and the minimum number of results
     * before the ratio test applies.
     */
    public void configure(int consecutive, double max){
        maxConsecutiveErrors=consecutive;
        maxErrorRatio=max;
    }

    @Override
    public String toString(){
        return "ErrorCBComponent " + hashCode() ;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void execute(TaskResult result) {
        Logger.d(TAG, "onEvent " + result);

        // Count errors and successes
        if(result.getExceptions().size()>0){
            errorCount++;
            consecutiveErrors++;
        } else {
            successCount++;
            consecutiveErrors=0;
        }

        // Get out if we have too many consecutive errors
        if(consecutiveErrors>=maxConsecutiveErrors){
            // flip returns the earlier state, so the warning is logged only on the call that first
            // flips the owner.
            if(!owner.flip()){
                Logger.w(TAG, "onEvent flipped breaker (consecutive) "+consecutiveErrors);
            }
            return;
        }

        // Flip if the error rate exceeds threshold
        int totalResults=successCount+errorCount;
        double errRate= ((double)errorCount)/totalResults;
        // Counts are never cleared in this class, and totalResults is at least 1 here. With
        // configure(3, .5), the results error, success, error give a ratio of 2/3 over 3 results,
        // so the owner flips.
        if(errRate>maxErrorRatio && totalResults>=maxConsecutiveErrors){
            if(!owner.flip()){
                Logger.w(TAG, "onEvent flipped breaker (%) " + errRate);
            }
        }
    }

}
