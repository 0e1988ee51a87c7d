package com.telleria.circlehome.model;

import android.content.Context;

import org.json.JSONObject;

public class AdminAccountLoader  {

    /**
     * Overwrites the shared cached AdminAccountInfo in place from stored name, email and phone,
     * and returns that cached instance. jObj is not read.
     */
    public static AdminAccountInfo loadAdminAccount(Context context, JSONObject jObj) {
        AdminAccountInfo result = CacheMediator.getInstance().sAdminAccountInfo;
        result.name = CircleMediaDatabase.getOrCreate2(context).getString("name");
        result.email = CircleMediaDatabase.getOrCreate2(context).getString("email");
        result.phone = CircleMediaDatabase.getOrCreate2(context).getString("phone");
        return result;
    }

}
