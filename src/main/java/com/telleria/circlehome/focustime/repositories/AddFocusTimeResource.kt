/*
 * Adds a focus time for one pid through the create endpoint and mirrors the server's reply into
 * the local store, by filling the NetworkBoundResource hooks. The shared idRef carries an id
 * between processResponse and loadFromDb, so the lookup uses whatever id processResponse last
 * wrote.
 */
package com.telleria.circlehome.focustime.repositories

import app.api.CircleApi
import app.focustime.FocusTimeRepository2 as FocusTimeDao
import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class AddFocusTimeResource(
    private val adminService: CircleApi,
    private val pid: Int,
    private val focusTime: FocusTime,
    private val idRef: Ref.IntRef,
    private val repository: FocusTimeDao?
) : NetworkBoundResource<ResponseBody, FocusTime>() {
    override suspend fun loadFromDb(): FocusTime? {
        AppLog.logDebug(FocusTimeRepository.TAG, "addFocusTime id in loadFromDb: ${idRef.element}")
        // With a null repository this returns null; until a response arrives, idRef holds whatever
        // value the caller put in it.
        return repository?.getFocusTime(pid, idRef.element)
    }

    override fun createCall(): Call<ResponseBody> = adminService.createFocusTimes(pid, focusTime)
    override fun processResponse(resp: Response<ResponseBody>) : FocusTime? {
        val respStr = RetrofitUtils.parseResponseBody(resp)
        AppLog.logDebug(
            FocusTimeRepository.TAG,
            "addFocusTime resp code: ${resp.code()} resp str: $respStr"
        )
        // A new Moshi adapter is built for every response, and fromJson gives null for a JSON null
        // body.
        val focusTime = Moshi.Builder().build().adapter(FocusTime::class.java).fromJson(respStr)
        // The pid comes from the constructor, not from the JSON.
        focusTime?.pid = pid
        // fall back to the requested focus time's id when the response has none
        val id = focusTime?.id ?: this.focusTime.id
        // If the reply parses to a record with id 42, idRef becomes 42 and a later loadFromDb
        // reads that record; if parsing gives null, the requested focus time's id is used.
        idRef.element = id
        return focusTime
    }
    override suspend fun saveCallResult(time: FocusTime?) {
        // Nothing is saved when parsing gave null or there is no repository.
        time?.let { repository?.saveFocusTimes(time) }
    }
}
