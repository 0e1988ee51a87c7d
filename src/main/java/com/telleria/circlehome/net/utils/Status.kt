package com.telleria.circlehome.net.utils

/**
 * NEXT moves a sequential run on to the next resource; from the last resource it ends the run,
 * as SUCCESS and ERROR do.
 */
enum class Status {
  SUCCESS,
  ERROR,
  NEXT,
  LOADING
}
