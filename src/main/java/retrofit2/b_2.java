package retrofit2;

import java.io.IOException;

import okhttp3.Request;

import okio.Timeout;

/**
 * A single request/response exchange that can be executed synchronously, enqueued, cancelled or
 * cloned.
 */
public interface b_2<T> extends Cloneable {
  /**
   * Runs on the calling thread, whereas enqueue reports through the callback.
   */
  Response<T> execute() throws IOException;

  void enqueue(Callback<T> callback);

  boolean isExecuted();

  void cancel();

  boolean isCanceled();

  b_2<T> clone();

  Request request();

  Timeout timeout();
}
