/*
 * Runs updateDefaultAssignedProfile on the background thread and blocks in awaitResult until its
 * callback marks success or failure, then returns that outcome with the attempts count. The
 * context is held weakly; if it was collected, the !! throws before any request.
 */
package com.telleria.circlehome.hw.logic

import android.content.Context
import app.ui.bottomsheet.Task
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.net.CircleMediator
import java.lang.ref.WeakReference

class HwPingTask(context: Context, private val attempts: Int) :
  Task<Pair<Boolean, Int>>() {

  private val contextRef: WeakReference<Context> = WeakReference(context)

  override fun doInBackground(vararg params: Void): Pair<Boolean, Int>? {
    val ctx: Context = contextRef.get()!!

    CircleMediator.updateDefaultAssignedProfile(
      ctx,
      object : ResultCallback() {
        override fun onFailure(error: String) {
          markFailure()
        }

        override fun onSuccess(result: String) {
          markSuccess()
        }
      },
      attempts
    )
    // block until one of the callbacks reports back
    awaitResult()

    return Pair<Boolean, Int>(success, attempts)
  }
}
