/*
 * Sends an edited focus time for one profile to the server and copies the server's version into
 * the local repository. The target id is held in a shared Ref.IntRef. createCall and loadFromDb
 * read it, and processResponse overwrites it, so any holder of the same ref sees the id that came
 * back. The repository is optional, and without one nothing is read or saved locally.
 */
package com.telleria.circlehome.focustime.repositories

import app.api.CircleApi
import app.focustime.FocusTimeRepository2
import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Response

class UpdateFocusTimeResource(private val adminService: CircleApi,
                              private val pid: Int,
                              private val focusTimeId: Ref.IntRef,
                              private val focusTime: FocusTime,
                              private val repository: FocusTimeRepository2?) :
        NetworkBoundResource<ResponseBody, FocusTime>() {

    /**
     * Reads the ref when the call is built, so the id sent is whatever the ref holds at that
     * moment.
     */
    override fun createCall() = adminService.updateFocusTime(pid, focusTimeId.element, focusTime)

    override suspend fun loadFromDb(): FocusTime? {
        return repository?.getFocusTime(pid, focusTimeId.element)
    }

    override fun processResponse(resp: Response<ResponseBody>): FocusTime? {
        val res = RetrofitUtils.parseResponseBody(resp)
        AppLog.logDebug(FocusTimeRepository.TAG, "updateFocusTime resp str: " + res)
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(FocusTime::class.java)
        val newFocusTime = adapter.fromJson(res)
        // Sets this profile's pid on the parsed copy before it is stored or returned.
        newFocusTime?.pid = pid
        AppLog.logDebug(FocusTimeRepository.TAG, "updateFocusTime resp focus time: " + newFocusTime)
        // Use the id returned by the server, falling back to the id that was sent
        focusTimeId.element = newFocusTime?.id ?: focusTime.id
        return newFocusTime
    }

    override suspend fun saveCallResult(newFocusTime: FocusTime?) {
        newFocusTime?.let {
            repository?.saveFocusTimes(it)
        }
    }
}
