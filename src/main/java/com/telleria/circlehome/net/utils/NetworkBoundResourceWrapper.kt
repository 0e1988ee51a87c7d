package com.telleria.circlehome.net.utils

import android.os.Message
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs several resources as one job and reports a single merged Resource through results.
 */
open class NetworkBoundResourceWrapper<Request, Result> {
  enum class ExecutionType {
    CONCURRENT,
    SEQUENTIAL
  }

  private val resources = ArrayList<NetworkBoundResource<Request, Result>>()
  private val results = MediatorLiveData<Resource<Result>>()
  private var running = false

  companion object {
    private val TAG = NetworkBoundResourceWrapper::class.java.canonicalName
  }

  fun addResource(nbr: NetworkBoundResource<Request, Result>) {
    resources.add(nbr)
  }

  fun addResources(nbrs: List<NetworkBoundResource<Request, Result>>) {
    resources.addAll(nbrs)
  }

  fun startExecution(type: ExecutionType): MediatorLiveData<Resource<Result>> {
    // With no sources, concurrent mode would stay LOADING forever and sequential mode would post
    // null at once.
    if (resources.isEmpty()) {
      throw IllegalArgumentException("Backing list is empty")
    }

    when (type) {
      ExecutionType.CONCURRENT -> executeConcurrent()
      ExecutionType.SEQUENTIAL -> executeSequential()
    }

    running = true
    return results
  }

  fun execute(type: ExecutionType, activity: LoadingBaseActivity?) {
    // A call during a run is ignored instead of restarting the shared results.
    if (isRunning()) {
      AppLog.logDebug(TAG, "execute: already running")
      return
    }
    val source = startExecution(type)

    val observer = ResourceObserver(activity)
    val newLiveData = MediatorLiveData<Resource<Result>>()
    observer.observed = newLiveData
    newLiveData.addSource(source) { t -> newLiveData.value = t }
    if (activity == null) {
      newLiveData.observeForever(observer)
    } else {
      // observe() must run on the main thread, and binding it to the activity drops the observer
      // when the activity is destroyed.
      activity.lifecycleScope.launch(Dispatchers.Main) {
        newLiveData.observe(activity, observer)
      }
    }
  }

  fun isRunning(): Boolean {
    return running
  }

  private fun executeConcurrent() {
    AppLog.logDebug(TAG, "executeConcurrent START")

    // Set loading immediately, when the parent starts, before anything else
    // happens
    results.value = Resource.loading(null)

    // MediatorLiveData runs on the caller's thread, which is NOT a background
    // thread (probably the main thread).
    var remaining = resources.size
    var lastFailure = -1
    val list = ArrayList<Resource<Result>>()

    for (nbr in resources) {
      val data = nbr.asLiveData()
      // Completion order decides the answer. If SUCCESS, ERROR, SUCCESS arrive in that order, the
      // ERROR is posted. With no error, the last one to finish is posted.
      results.addSource(data) { r ->
        AppLog.logDebug(TAG, "executeConcurrent RESULT $r")

        if (r.status === Status.SUCCESS || r.status === Status.ERROR) {
          // Stop listening to this resource, we will wait until all are done
          // and then post the last failure or last successful result
          results.removeSource(data)

          list.add(r)
          if (r.status === Status.ERROR) {
            lastFailure = list.lastIndex
          }
          remaining--
        }

        if (remaining == 0) {
          val lastResource = if (lastFailure < 0) list.last() else list[lastFailure]
          results.value = lastResource
        }
      }
    }
    AppLog.logDebug(TAG, "executeConcurrent END")
  }

  private fun executeSequential() {
    AppLog.logDebug(TAG, "executeSequential START")

    // Set loading immediately, when the parent starts, before anything else
    // happens
    results.value = Resource.loading(null)

    executeSequentialAt(0, null)

    AppLog.logDebug(TAG, "executeSequential END")
  }

  private fun executeSequentialAt(i: Int, lastResr: Resource<Result>?) {
    val done = i == resources.size
    if (done) {
      // This is the last step's NEXT or SUCCESS. The empty-list check keeps it from being null.
      results.value = lastResr
      return
    }

    // Each resource starts only after the previous one returned NEXT or SUCCESS. An ERROR ends the
    // chain, so later resources never start.
    val nbr = resources[i]
    val data = nbr.asLiveData()

    // MediatorLiveData runs on the caller's thread, which is NOT a background
    // thread (probably the main thread).
    results.addSource(data) { r ->
      AppLog.logDebug(TAG, "executeSequential RESULT $r")

      if (r.status === Status.NEXT || r.status === Status.SUCCESS) {
        results.removeSource(data)
        executeSequentialAt(i + 1, r)
      } else if (r.status === Status.ERROR) {
        results.removeSource(data)
        results.value = r
      }
    }
  }

  private inner class ResourceObserver(private val activity: LoadingBaseActivity?) :
    Observer<Resource<Result>> {
    var observed: MediatorLiveData<Resource<Result>>? = null

    override fun onChanged(resource: Resource<Result>) {
      AppLog.logDebug(TAG, "execute: observe: status: ${resource.status}, message: ${resource.message}")

      // Only the final result follows LOADING, so NEXT, SUCCESS or ERROR clears running and lets
      // execute start again.
      if (resource.status == Status.LOADING) {
        activity?.setLoading(true)
      } else if (resource.status == Status.NEXT || resource.status == Status.SUCCESS ||
        resource.status == Status.ERROR) {
        running = false
        activity?.hideLoadingAnimation { msg -> acceptMessage(msg) }
        observed?.removeObserver(this)
      }
    }

    private fun acceptMessage(message: Message): Boolean {
      return true
    }
  }
}
