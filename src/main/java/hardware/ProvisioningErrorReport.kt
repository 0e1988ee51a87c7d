package hardware

import app.control.AsyncCallback
import app.ui.bottomsheet.Task
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.utils.AppLog

/**
 * Reports hardware that could not be provisioned, or that the user removes, by deleting its
 * record for this circle on the server. The result is true when the server accepted it.
 */
class ProvisioningErrorReport(private val cuuid: String?) : Task<Boolean>() {

  override fun doInBackground(vararg params: Void): Boolean {
    val ctx = CircleHomeApplication.appContext ?: return false
    AppLog.logDebug(TAG, "reporting hardware $cuuid")
    CircleMediator.deleteHardware(
      ctx,
      object : AsyncCallback<Void>() {
        override fun onSuccess(result: Void?) {
          markSuccess()
        }

        override fun onError(exception: Throwable) {
          AppLog.logWarning(TAG, "deleteHardware failed: ${exception.message}")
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
    private val TAG = ProvisioningErrorReport::class.java.canonicalName
  }
}
