package com.telleria.circlehome.net.utils

/**
 * NEXT moves a sequential run on to the next resource. Only SUCCESS and ERROR end a run.
 */
enum class Status {
  SUCCESS,
  ERROR,
  NEXT,
  LOADING
}
