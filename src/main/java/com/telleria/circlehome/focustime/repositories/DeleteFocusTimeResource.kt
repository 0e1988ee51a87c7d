/*
 * Deletes one focus time on the server and, if that succeeds, updates its local state through
 * updateFocusTimeState instead of removing the row. loadFromDb returns null every time, so no
 * cached value is offered. processResponse turns the HTTP status into a marker object, and
 * saveCallResult acts only on that marker.
 */
package com.telleria.circlehome.focustime.repositories

import app.api.CircleApi
import app.focustime.FocusTimeRepository2 as FocusTimeDao
import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.focustime.model.FocusTimeFilters
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class DeleteFocusTimeResource(
    private val vccClient: VccClient,
    private val pid: Int,
    private val focusTimeId: Int,
    private val repository: FocusTimeDao?
) : NetworkBoundResource<ResponseBody, FocusTime>() {
    override suspend fun loadFromDb(): FocusTime? = null
    /**
     * The service is created from vccClient again on every createCall, and the cast fixes its type
     * to CircleApi.
     */
    override fun createCall(): Call<ResponseBody> = (vccClient.createService() as CircleApi)
        .deleteFocusTime(pid, focusTimeId)
    override fun processResponse(resp: Response<ResponseBody>) : FocusTime? {
        val respStr = RetrofitUtils.parseResponseBody(resp)
        AppLog.logDebug(
            FocusTimeRepository.TAG,
            "Delete focus time $focusTimeId resp code: ${resp.code()} resp str: $respStr"
        )
        // check if the network response was successful
        return if (!resp.isSuccessful) null else{
            // placeholder result; a non-null value lets saveCallResult update the local data
            val time = FocusTime(emptyList(), "", FocusTimeFilters(), -1, -1, "", true, "", true)
            time

        }
    }
    override suspend fun saveCallResult(time: FocusTime?) {
        // The marker's fields are ignored; the pid and focusTimeId from the constructor pick the
        // record to update.
        time?.let { repository?.updateFocusTimeState(pid, focusTimeId) }
    }
}
