package tasks

import android.content.Context
import app.control.AsyncCallback
import app.ui.bottomsheet.Task
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.utils.AppLog
import java.lang.ref.WeakReference

/**
 * Asks the server whether the hardware with the given cuuid is online. The result is true only
 * when it is; a failed query gives false.
 */
class HwStatusTask(context: Context, private val cuuid: String?) : Task<Boolean>() {

  private val contextRef: WeakReference<Context> = WeakReference(context)

  @Volatile
  private var online = false

  override fun doInBackground(vararg params: Void): Boolean {
    val ctx: Context = contextRef.get() ?: return false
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
