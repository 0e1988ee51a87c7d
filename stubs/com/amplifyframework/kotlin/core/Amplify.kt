// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the
// Kotlin facade's entry point, Amplify.Auth.
package com.amplifyframework.kotlin.core

import com.amplifyframework.kotlin.auth.KotlinAuthFacade

class Amplify {
    companion object {
        @JvmField
        val Auth = KotlinAuthFacade()
    }
}
