package hardware

import app.control.AsyncCallback
import app.ui.bottomsheet.Task
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.utils.AppLog

/**
 * Asks the server to reboot the hardware with the given cuuid. The result is true when the
 * request was accepted.
 */
class RebootRequest(private val cuuid: String?) : Task<Boolean>() {

  override fun doInBackground(vararg params: Void): Boolean {
    val ctx = CircleHomeApplication.appContext ?: return false
    CircleMediator.rebootHardware(
      ctx,
      object : AsyncCallback<Void>() {
        override fun onSuccess(result: Void?) {
          markSuccess()
        }

        override fun onError(exception: Throwable) {
          AppLog.logWarning(TAG, "rebootHardware failed: ${exception.message}")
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
    private val TAG = RebootRequest::class.java.canonicalName
  }
}
