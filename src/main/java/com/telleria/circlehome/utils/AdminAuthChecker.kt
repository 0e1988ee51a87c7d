/*
 * Treats admin authentication as meaning only that AdminAuthInfo holds a token.
 */
package com.telleria.circlehome.utils

import android.content.Context
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo

class AdminAuthChecker {
  fun isAdminAuth(ctx: Context): Boolean {
    return AdminAuthInfo.hasToken(ctx)
  }

}
