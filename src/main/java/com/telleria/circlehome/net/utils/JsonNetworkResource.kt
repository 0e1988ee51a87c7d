/*
 * Network resource that reads the raw response body as a JSON object and keeps no local copy; both
 * flags pass unchanged to the base class.
 */
package com.telleria.circlehome.net.utils

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

abstract class JsonNetworkResource(
    fetchFirst: Boolean = false,
    returnStaleOnError: Boolean = false
) : NetworkBoundResource<ResponseBody, JSONObject>(fetchFirst, returnStaleOnError) {

  open override suspend fun loadFromDb(): JSONObject? {
    // Using JSON here so no DB
    return null
  }

  /**
   * Parsing is left to RetrofitUtils.parseResponseJson, and its result, null included, becomes the
   * result.
   */
  override fun processResponse(resp: Response<ResponseBody>): JSONObject? {
    // Using JSON here
    return RetrofitUtils.parseResponseJson(resp)
  }
}
