/*
 * Fetches the default focus-time filters from the server and keeps them in the local repository by
 * filling in the hooks of a NetworkBoundResource over a raw ResponseBody. createCall sends the
 * request, processResponse parses the body into FocusTimeFilters with Moshi, saveCallResult stores
 * the result, and loadFromDb reads the stored filters back.
 */
package com.telleria.circlehome.focustime.repositories

import app.api.CircleApi
import app.focustime.FocusTimeRepository2
import com.telleria.circlehome.focustime.model.FocusTimeFilters
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.squareup.moshi.Moshi
import okhttp3.ResponseBody
import retrofit2.Response

class DefaultFocusTimeFiltersResource(private val adminService: CircleApi,
                                      private val repository: FocusTimeRepository2) :
    NetworkBoundResource<ResponseBody, FocusTimeFilters>() {

    override fun createCall() = adminService.getFocusTimeDefaults()

    override suspend fun loadFromDb(): FocusTimeFilters {
        return repository.getFocusTimeFilters()
    }

    override fun processResponse(resp: Response<ResponseBody>): FocusTimeFilters? {
        val res = RetrofitUtils.parseResponseBody(resp)
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(FocusTimeFilters::class.java)
        return adapter.fromJson(res)
    }

    override suspend fun saveCallResult(result: FocusTimeFilters?) {
        // A null parse result is skipped, so the filters already stored stay as they are.
        result?.let {
            repository.saveFilters(it)
        }
    }
}
