/*
 * Holds one status with optional data and message; the factories fix which fields each status
 * fills.
 */
package com.telleria.circlehome.net.utils

data class Resource<T>(val status: Status, val data: T?, val message: String?) {

  companion object {
    fun <T> success(data: T?): Resource<T> {
      return Resource(Status.SUCCESS, data, null)
    }

    fun <T> next(): Resource<T> {
      return Resource(Status.NEXT, null, null)
    }

    /**
     * Only error sets a message; every other factory leaves it null.
     */
    fun <T> error(msg: String, data: T?): Resource<T> {
      return Resource(Status.ERROR, data, msg)
    }

    fun <T> loading(data: T?): Resource<T> {
      return Resource(Status.LOADING, data, null)
    }

    /**
     * A success without data, for a result that is not to be used.
     */
    fun <T> empty(): Resource<T> {
      // Equal by value to success(null), as a data class.
      return Resource(Status.SUCCESS, null, null)
    }
  }
}
