/*
 * Keeps profile bed-time entries in step between the server API and the local database. Each add
 * or update builds a NetworkBoundResource: createCall sends the request, processResponse parses
 * the body with Moshi and stamps the profile id, saveCallResult inserts the parsed entry through
 * the DAO, and loadFromDb reads it back by profile and id. The resulting LiveData is observed
 * forever, and results reach callers through AsyncCallback listeners. A successful add also
 * switches the off-time toggle on for that profile.
 */
package com.telleria.circlehome.repositories

import android.app.Application
import android.content.Context
import app.api.CircleApi
import app.control.AsyncCallback
import com.telleria.circlehome.db.BedTimeDao
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.BedTime
import com.telleria.circlehome.model.BedTimeInfo
import com.telleria.circlehome.model.BedTimeQueryItem
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * The DAO is nullable, so the instance methods return null without touching the database when no
 * DAO was given.
 */
class BedTimeRepository(mApp: Application, private val dao: BedTimeDao?) {

    suspend fun deleteBedTime(pid: Int) = dao?.deleteBedTime(pid)

    companion object {
        val TAG = BedTimeRepository::class.java.canonicalName

        // Returns null when the database instance is null; the companion methods then return at
        // once, so no request is sent.
        private fun getDao(context: Context) =
            CircleDatabase.getInstance(context)?.bedTimeDao


        // Only SUCCESS and ERROR act on the listener; any other status passes through without
        // effect.
        private fun onAddBedTimeResult(
            listener: AsyncCallback<Int>, ctx: Context, pid: Int,
            f: Resource<BedTime>
        ) {
            if (f.status == Status.SUCCESS) {
                AppLog.logDebug(TAG, "addBedTime: Success: ${f.data}")
                // The listener gets the saved id, or 0 when the resource carries no data.
                listener.onSuccess(f.data?.id ?: 0)
                // Runs only after the listener has been told of success; the toggle's own outcome
                // is only logged and never reaches the caller.
                OffTimeRepository.updateOffTimeToggle(
                    ctx,
                    pid.toString(),
                    true,
                    object : ResultCallback() {
                        override fun onFailure(s: String) {
                            AppLog.logDebug(TAG, "updateOffTimeToggle: onFailure: $s")
                        }

                        override fun onSuccess(s: String) {
                            AppLog.logDebug(TAG, "updateOffTimeToggle: onSuccess: $s")
                        }
                    }
                )
            } else if (f.status == Status.ERROR) {
                listener.onError(Exception("Failed to add BedTime: Data: ${f.data}, Message: ${f.message}"))
            }
        }


        fun addBedTime(
            ctx: Context, pid: Int, bedTime: BedTime, bedTimeSavedListener: AsyncCallback<Int>
        ) {
            AppLog.logDebug(TAG, "Adding bed time: $bedTime")

            val adminService = VccClient(ctx).createService() as CircleApi
            // Checked before the resource is built, so a missing database means the server call is
            // never made.
            val dao = getDao(ctx) ?: return
            // Follows the id returned by the server so the saved entry can be read back
            var id: Int = bedTime.id

            // The observer is removed after the first success or error, so onAddBedTimeResult
            // runs for every status the resource emits until then.
            object : NetworkBoundResource<ResponseBody, BedTime>() {
                override fun createCall(): Call<ResponseBody> {
                    return adminService.addBedtime(pid, bedTime)
                }

                override suspend fun loadFromDb(): BedTime? {
                    // Reads with the id as last set by processResponse, so after a response it
                    // looks up the row under the server's id rather than the caller's.
                    return dao.getBedTimeByProfileAndDay(pid, id)
                }

                override fun processResponse(resp: Response<ResponseBody>): BedTime? {
                    val respStr = RetrofitUtils.parseResponseBody(resp)
                    AppLog.logDebug(TAG, "addBedTime resp code: ${resp.code()} respStr: $respStr")

                    val moshi = Moshi.Builder().build()
                    val jsonAdapter = moshi.adapter(
                        BedTime::class.java
                    )
                    val bedTimeNew = jsonAdapter.fromJson(respStr)
                    // Falls back to the caller's id when the body does not parse. For example,
                    // sending id 0 and getting back id 42 makes loadFromDb query id 42.
                    id = bedTimeNew?.id ?: bedTime.id
                    // Sets the profile id on the parsed entry so the stored row is tied to the
                    // profile passed in.
                    bedTimeNew?.pid = pid
                    return bedTimeNew
                }

                override suspend fun saveCallResult(item: BedTime?) {
                    // A null item, as when parsing fails, skips the insert.
                    item?.let {
                        dao.insertBedTimes(item)
                    }
                }
            }.asLiveData().let { liveData ->
                liveData.observeForever(object : Observer<Resource<BedTime>> {
                    override fun onChanged(f: Resource<BedTime>) {
                        onAddBedTimeResult(bedTimeSavedListener, ctx, pid, f)
                        // Detaching after the first terminal status stops later emissions from
                        // calling the listener a second time.
                        if (f.status == Status.SUCCESS || f.status == Status.ERROR) {
                            liveData.removeObserver(this)
                        }
                    }
                })
            }

        }

        // Runs on the IO dispatcher in GlobalScope, so it is tied to no lifecycle; the caller gets
        // back the launched Job.
        @JvmStatic
        fun getAllBedTimes(ctx: Context) = GlobalScope.launch(Dispatchers.IO) {
            AppLog.logDebug(TAG, "getAllBedTimes")

            val adminService = VccClient(ctx).createService() as CircleApi
            // A missing database ends the coroutine before any request is sent.
            val dao = getDao(ctx) ?: return@launch

            val nbr = object : NetworkBoundResource<ResponseBody, List<BedTime>>() {
                override fun createCall(): Call<ResponseBody> {
                    return adminService.bedtimes
                }

                override suspend fun loadFromDb(): List<BedTime>? {
                    return dao.getAllBedTimes()
                }

                // The server returns a list of query items, each holding its own bed times; these
                // are flattened into one list. Two items with 2 and 3 entries give 5 bed times,
                // and an unparsable body gives an empty list.
                override fun processResponse(resp: Response<ResponseBody>): List<BedTime> {
                    val respStr = RetrofitUtils.parseResponseBody(resp)
                    val ret = ArrayList<BedTime>()

                    AppLog.logDebug(
                        TAG,
                        "getAllBedTimes resp code: ${resp.code()} resp str: $respStr"
                    )

                    val moshi = Moshi.Builder().build()
                    val jsonAdapter =
                        moshi.adapter<List<BedTimeQueryItem>>(
                            Types.newParameterizedType(
                                List::class.java, BedTimeQueryItem::class.java
                            )
                        )
                    jsonAdapter.fromJson(respStr)?.forEach {
                        ret.addAll(it.bedtimesWithPid)
                    }
                    return ret
                }

                override suspend fun saveCallResult(item: List<BedTime>?) {
                    item?.let {
                        // Spreads the list into the vararg insert so all entries are written in
                        // one DAO call.
                        dao.insertBedTimes(*item.toTypedArray())
                    }
                }

            }

            // Switches to the main thread because LiveData.observeForever must be called there.
            // The result is only logged; no caller is notified.
            withContext(Dispatchers.Main) {
                nbr.asLiveData().observeForever { f: Resource<List<BedTime>> ->
                    if (f.status == Status.SUCCESS) {
                        AppLog.logDebug(TAG, "getAllBedTimes Success: ${f.data}")
                    } else {
                        AppLog.logDebug(TAG, "getAllBedTimes Status: ${f.status}")
                    }
                }
            }
        }

        // The listener may be null, in which case the update still runs and its outcome is only
        // logged.
        private fun onUpdateBedTimeResult(
            listener: AsyncCallback<Int>?, f: Resource<BedTime>
        ) {
            // As in onAddBedTimeResult, success reports the id or 0, and no off-time toggle is
            // changed.
            if (f.status == Status.SUCCESS) {
                AppLog.logDebug(TAG, "updateBedTime: Success: ${f.data}")
                listener?.onSuccess(f.data?.id ?: 0)
            } else if (f.status == Status.ERROR) {
                listener?.onError(Exception("Failed to update BedTime: Data: ${f.data}, Message: ${f.message}"))
            }
        }

        fun updateBedTime(
            ctx: Context, pid: Int, bedTime: BedTime, listener: AsyncCallback<Int>?
        ) {
            val adminService = VccClient(ctx).createService() as CircleApi
            val dao = getDao(ctx) ?: return
            // Starts as the caller's id and is used in the request path; processResponse replaces
            // it with the server's id so loadFromDb finds the row saved under that id.
            var bedTimeId: Int = bedTime.id

            object : NetworkBoundResource<ResponseBody, BedTime>() {
                override fun createCall(): Call<ResponseBody> {
                    return adminService.updateBedtime(pid, bedTimeId, bedTime)
                }

                override suspend fun loadFromDb(): BedTime? {
                    return dao.getBedTimeByProfileAndDay(pid, bedTimeId)
                }

                override fun processResponse(resp: Response<ResponseBody>): BedTime? {
                    val respStr = RetrofitUtils.parseResponseBody(resp)
                    AppLog.logDebug(TAG, "Update resp str: $respStr")

                    val moshi = Moshi.Builder().build()
                    val jsonAdapter = moshi.adapter(
                        BedTime::class.java
                    )
                    val bedTimeResp = jsonAdapter.fromJson(respStr)
                    AppLog.logDebug(TAG, "Update resp bed time: $bedTimeResp")

                    bedTimeResp?.pid = pid
                    // Falls back to the caller's id when the response does not parse.
                    bedTimeId = bedTimeResp?.id ?: bedTime.id
                    return bedTimeResp
                }

                override suspend fun saveCallResult(item: BedTime?) {
                    item?.let {
                        // Nothing is written when parsing yields null.
                        dao.insertBedTimes(item)
                    }
                }
            }.asLiveData().let { liveData ->
                liveData.observeForever(object : Observer<Resource<BedTime>> {
                    override fun onChanged(f: Resource<BedTime>) {
                        onUpdateBedTimeResult(listener, f)
                        // Same rule as in addBedTime: the observer detaches after the first
                        // SUCCESS or ERROR.
                        if (f.status == Status.SUCCESS || f.status == Status.ERROR) {
                            liveData.removeObserver(this)
                        }
                    }
                })
            }

        }

        // Hands the work to the editable profile instance on GlobalScope's default dispatcher; the
        // listener is passed straight through.
        fun updateBedTimeRewards(
            ctx: Context, resListener: AsyncCallback<Boolean>
        ) = GlobalScope.launch {
            CircleProfile
                .getEditableInstance(ctx)
                .syncFlexOffTimesRewards(ctx, resListener)
        }

        fun updateBedTimeState(
            ctx: Context,
            pid: Int,
            bti: BedTimeInfo,
            resListener: AsyncCallback<Int>
        ) = GlobalScope.launch {
            // mapToBedTime may return null, in which case nothing is sent and the listener is
            // never called.
            val bedTime = bti.mapToBedTime(pid)
            bedTime?.let {
                // updateBedTime registers a LiveData observer, so it is called on the main thread.
                withContext(Dispatchers.Main) {
                    updateBedTime(
                        ctx,
                        pid,
                        it,
                        resListener
                    )
                }
            }
        }
    }

    /**
     * Looks up a bed time by profile and name; returns null when the repository has no DAO.
     */
    suspend fun getBedTime(pid: Int, name: String) = dao?.getBedTimeByProfileAndName(pid, name)
}
