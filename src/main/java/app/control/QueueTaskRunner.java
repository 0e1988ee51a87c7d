/*
 * Supplies its FragmentTaskRunner base class with an unbounded first-in, first-out
 * LinkedBlockingQueue of tasks, with or without a TaskFragment passed to the base constructor.
 */
package app.control;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.ui.bottomsheet.TaskFragment;
import app.ui.bottomsheet.Task;

public class QueueTaskRunner extends FragmentTaskRunner {
    LinkedBlockingQueue<Task<Object>> queue = new LinkedBlockingQueue<Task<Object>>();
    
    @Override
    protected Queue<Task<Object>> getTaskQueue(){
        return queue;
    }

    public QueueTaskRunner(){
        super();
    }

    public QueueTaskRunner(TaskFragment fragment){
        super(fragment);
    }
}
