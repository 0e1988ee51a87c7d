package com.telleria.circlehome.repositories

import com.telleria.circlehome.net.utils.DefaultNetworkResource
import okhttp3.ResponseBody
import retrofit2.Call

class ProfileRepository {

    class TimeLimitsToggleCall(
        private val enabled: Boolean,
        private val repository: ProfileRepository,
        private val pid: String
    ) : DefaultNetworkResource() {

        override fun createCall(): Call<ResponseBody?> {
            // The service takes the toggle as the strings "On" or "Off", not as a boolean.
            val value = if (enabled) "On" else "Off"
            return repository.adminService.updateUserTimeLimitsToggle(
                pid, value
            )
        }

        override suspend fun applyTimeLimitsToggle(result: Void?) {
            // The cached profile is set to the value that was sent; the result argument is not
            // read.
            repository.circleProfile.timeLimitsEnabled = enabled
        }
    }

}
