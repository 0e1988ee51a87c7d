/*
 * Base for network resources that keep no local copy and parse nothing: both overridden hooks
 * return null.
 */
package com.telleria.circlehome.net.utils

import retrofit2.Response

abstract class DefaultNetworkResource<RequestType, Result> :
  NetworkBoundResource<RequestType, Result>() {

  open override suspend fun loadFromDb(): Result? {
    // No DB here
    return null
  }

  override fun processResponse(resp: Response<RequestType>): Result? {
    // Not processing data
    return null
  }
}
