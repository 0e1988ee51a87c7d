package hardware

import app.control.AsyncCallback
import app.ui.bottomsheet.Task
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.utils.AppLog

/**
 * Turns filtering by the hardware with the given cuuid on or off: enabled=false disables it,
 * enabled=true enables it again. The result is true when the server accepted the change.
 */
class DisableHardwareTask(private val cuuid: String?, private val enabled: Boolean) : Task<Boolean>() {

  override fun doInBackground(vararg params: Void): Boolean {
    val ctx = CircleHomeApplication.appContext ?: return false
    CircleMediator.setHardwareEnabled(
      ctx,
      enabled,
      object : AsyncCallback<Void?>() {
        override fun onSuccess(result: Void?) {
          markSuccess()
        }

        override fun onError(exception: Throwable) {
          AppLog.logWarning(TAG, "setHardwareEnabled($enabled) failed: ${exception.message}")
          markFailure()
        }
      },
      cuuid
    )
    // block until one of the callbacks reports back
    awaitResult()
    return success
  }

  companion object {
    private val TAG = DisableHardwareTask::class.java.canonicalName
  }
}
