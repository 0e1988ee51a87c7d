package com.telleria.circlehome.net.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.control.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

/**
 * A generic class that can provide a resource backed by both the database and the network.
 * <p>
 * It manages the status of the call (loading/success/failure), sending data to UI
 * and storing the result in the database and delivering it from the database.
 */
abstract class NetworkBoundResource<RequestType, Result>(
    private val fetchFirst: Boolean = false,
    private val returnStaleOnError: Boolean = false
) {
    /**
     * Kept across asLiveData runs; it stays 200 until a fetch sets it.
     */
    protected var statusCode: Int = 200
    /**
     * When false, success emits an empty resource instead of the database result.
     */
    protected var cacheValid: Boolean = true
    private val listeners = mutableListOf<ResultCallback<Boolean>>()

    private fun executeCall(): Response<RequestType> = createCall().execute()

    fun notifyListeners(success: Boolean) {
        listeners.forEach { listener ->
            listener.onResult(success)
        }
    }

    fun addListener(component: ResultCallback<Boolean>): Boolean {
        return listeners.add(component)
    }

    /**
     * Loading is always emitted first, then exactly one error or success result.
     */
    fun asLiveData(): LiveData<Resource<Result>> = liveData {
        emit(Resource.loading(null))

        var networkSuccess = true
        var statusMessage: String = ""

        // --- NETWORK ---
        if (shouldFetch()) {
            try {
                // Call execution on IO
                val response = withContext(Dispatchers.IO) {
                    executeCall() // blocking Retrofit call
                }

                networkSuccess = response.isSuccessful
                statusCode = response.code()

                // With returnStaleOnError, a failed response body is still processed and saved,
                // but the run still ends as an error.
                if (!networkSuccess && !returnStaleOnError) {
                    statusMessage = "Network error: ${response.errorBody()} msg: ${response.message()}"
                } else {
                    val body = processResponse(response)
                    withContext(Dispatchers.IO) {
                        saveCallResult(body)
                    }
                }
            } catch (t: Exception) {
                networkSuccess = false
                // Any exception, including one from processResponse or saveCallResult, is reported
                // as status 400.
                statusCode = 400
                statusMessage = "Network exception: $t"
            }
        }

        // ---  READ FROM DB ---
        val dbResult = loadFromDb()

        // --- FINAL DECISION ---
        when {
            // With fetchFirst, a failed fetch is still reported as success with the stored data.
            !networkSuccess && !fetchFirst -> {
                // Failed network: report the error along with the stored data
                notifyListeners(false)
                onFetchFailed()
                emit(Resource.error(statusMessage, dbResult))
            }

            else -> {
                notifyListeners(true)
                if (cacheValid) {
                    emit(Resource.success(dbResult))
                } else {
                    emit(Resource.empty())
                }
            }
        }
    }

    /**
     * Returning false skips the network, so the stored data is emitted as success.
     */
    open fun shouldFetch(): Boolean = true

    abstract fun createCall(): Call<RequestType>

    abstract suspend fun loadFromDb(): Result?

    @Throws(IOException::class)
    abstract fun processResponse(response: Response<RequestType>): Result?

    abstract suspend fun saveCallResult(item: Result?)

    protected open fun onFetchFailed() {
    }
}
