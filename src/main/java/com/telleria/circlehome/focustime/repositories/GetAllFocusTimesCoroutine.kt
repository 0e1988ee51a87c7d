/*
 * Fetches every focus time from the server, flattens the per-query items into one list, stores it
 * locally and reacts to the outcome. invoke builds the service and DAO from the context, then
 * builds an anonymous NetworkBoundResource whose hooks read all stored focus times, call the list
 * endpoint, parse the reply and save it. Its LiveData is observed on the main thread, and each
 * Resource it emits goes to handleAllFocusTimesResult, which runs the default filter query on
 * success. When no DAO is available, nothing is fetched.
 */
package com.telleria.circlehome.focustime.repositories

import android.content.Context
import app.api.CircleApi
import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.focustime.model.FocusTimeQueryItem
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class GetAllFocusTimesCoroutine (private val context: Context) {
    suspend operator fun invoke()  {
        AppLog.logDebug(FocusTimeRepository.TAG, "getAllFocusTimes")
        val adminService = VccClient(context).createService() as CircleApi
        val repository = FocusTimeRepository.getFocusTimeDao(context)
        // With a null DAO the whole fetch is skipped without logging.
        repository?.let { repo ->
            val nbr = object : NetworkBoundResource<ResponseBody, List<FocusTime>>() {
                override suspend fun loadFromDb() = repo.getAllFocusTimes()
                override fun createCall(): Call<ResponseBody> = adminService.getFocusTimes()
                override fun processResponse(resp: Response<ResponseBody>): List<FocusTime> {
                    val respStr = RetrofitUtils.parseResponseBody(resp)
                    val allFocusTimes = mutableListOf<FocusTime>()
                    AppLog.logDebug(
                        FocusTimeRepository.TAG,
                        "getAllFocusTimes resp code: ${resp.code()} resp str: $respStr"
                    )
                    // Moshi needs an explicit parameterized type here because type erasure drops
                    // the element type of List<FocusTimeQueryItem> at runtime.
                    val type = Types.newParameterizedType(
                        List::class.java, FocusTimeQueryItem::class.java
                    )
                    val res = Moshi.Builder().build().adapter<List<FocusTimeQueryItem>>(type).fromJson(respStr)
                    // A null parse result leaves the list empty, so an empty list is returned,
                    // never null.
                    res?.let { list ->
                        list.forEach { item ->
                            val assignedPidFocusTimes = item.assignPidToFocusTimes()
                            allFocusTimes.addAll(assignedPidFocusTimes)
                        }
                    }
                    return allFocusTimes
                }

                override suspend fun saveCallResult(list: List<FocusTime>?) {
                    list?.let {
                        // The spread passes the whole list as varargs in a single call.
                        repo.saveFocusTimes(*it.toTypedArray())
                    }
                }
            }
            // LiveData allows observeForever only on the main thread, hence the switch. The
            // observer is never removed, so it stays registered after invoke returns and gets
            // every later emission.
            withContext(Dispatchers.Main){
                nbr.asLiveData().observeForever { resource ->
                    handleAllFocusTimesResult(context, resource)
                }
            }
        }
    }
    private fun handleAllFocusTimesResult(context: Context, resource: Resource<List<FocusTime>>) {
        // Every status other than SUCCESS, such as loading or error, is only logged.
        if (resource.status == Status.SUCCESS) {
            AppLog.logDebug(FocusTimeRepository.TAG, "getAllFocusTimes Success: ${resource.data}")
            // The default filters are queried again each time a SUCCESS resource arrives.
            FocusTimeRepository.queryDefaultFocusTimeFilters(context)
        } else {
            AppLog.logDebug(FocusTimeRepository.TAG,
                "getAllFocusTimes Status: ${resource.status}, Message: ${resource.message}")
        }
    }
}
