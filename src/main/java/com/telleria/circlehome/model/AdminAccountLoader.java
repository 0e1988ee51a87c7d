/*
 * Fills the app-wide cached admin account object with name, email and phone values read from the
 * local key-value database, then returns that same cached object.
 */
package com.telleria.circlehome.model;

import android.content.Context;

import org.json.JSONObject;

public class AdminAccountLoader  {

    public static AdminAccountInfo loadAdminAccount(Context context, JSONObject jObj) {
        AdminAccountInfo result = CacheMediator.getInstance().sAdminAccountInfo;
        result.name = CircleMediaDatabase.get(context).getValue("name");
        result.email = CircleMediaDatabase.get(context).getValue("email");
        result.phone = CircleMediaDatabase.get(context).getValue("phone");
        return result;
    }

}
