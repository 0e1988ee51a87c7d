package tasks

import android.content.Context
import app.control.AsyncCallback
import app.tasks.WeakContextTask
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.utils.AppLog

/**
 * Asks the server whether the hardware with the given cuuid is online. The result is true only
 * when it is; a failed query gives false.
 */
class HwStatusTask(context: Context, private val cuuid: String?) : WeakContextTask(context) {

  @Volatile
  private var online = false

  override fun doInBackground(vararg params: Void): Boolean {
    val ctx: Context = getContext() ?: return false
    CircleMediator.queryHardwareIsOnline(
      ctx,
      object : AsyncCallback<Boolean>() {
        override fun onSuccess(result: Boolean) {
          online = result
          markSuccess()
        }

        override fun onError(exception: Throwable) {
          AppLog.logWarning(TAG, "queryHardwareIsOnline failed: ${exception.message}")
          markFailure()
        }
      },
      cuuid
    )
    // block until one of the callbacks reports back
    awaitResult()
    return success && online
  }

  companion object {
    private val TAG = HwStatusTask::class.java.canonicalName
  }
}
