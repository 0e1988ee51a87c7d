package com.telleria.circlehome.net;

import android.content.Context;

import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.net.MultipartParam;
import com.tornevan.core.util.Validation;
import app.control.ComponentRegistry;
import app.storage.SecureStore;

/**
 * Command factory for API version 1.0.
 */

class V1CommandFactory extends CircleCommandFactory {

    /**
     * Sent as the "api" query param on every command.
     */
    private String apiVersion = "1.0";

    @Override
    public HttpCommand createCommand(Context ctx, String command) {
        // Plain commands go to the stored VCC host with no extra params.
        return buildVccCommand(ctx, command, null);
    }

    /**
     * Query params are added in this order: api first, then token if non-empty, then caller
     * params. Unlike the VC factory, no circleid is added.
     */
    public HttpCommand buildCommand(Context ctx, String command, String host, int port, MultipartParam[] params, MultipartParam[] postParams) {
        String token = AdminAuthInfo.getToken(ctx);

        HttpCommand cmd = new HttpCommand();

        com.tornevan.core.net.HttpCommand.Builder cmdBuilder = new com.tornevan.core.net.HttpCommand.Builder();
        cmdBuilder.setCommand(command);

        cmdBuilder.addParam("api", apiVersion);
        if(Validation.isNonEmpty(token))
            cmdBuilder.addParam("token", token);

        if(params!=null) {
            for(int i=0; i<params.length; i++) {
                cmdBuilder.addParam(params[i].getName(), params[i].getValue(), params[i].getType());
            }
        }

        if(postParams!=null){
            for(int i=0; i<postParams.length; i++){
                cmdBuilder.addPostParam(postParams[i]);
            }
            // Built only after all post params are added; buildVcCommand passes null, so no body
            // is sent.
            String postData = cmdBuilder.getPostStr(true);
            cmd.setPostStr(postData, true);
        }

        cmd.setPort(port);
        cmd.setHostAddr(host);
        cmd.setUrl(cmdBuilder.getCommandStr());
        // Breaker for this host from the shared registry. HttpCommand.setCircuitBreaker drops it
        // when the setting is off.
        cmd.setCircuitBreaker(ComponentRegistry.getOrCreateInstance(host, policies, false));

        // the full command string carries the auth token, so only the command is logged
        AppLog.logDebug(LOG_TAG, "createCommand: " + command);
        return cmd;
    }

    /**
     * Runs a command against the VC on an overridable host.
     *
     * @param host the hostname or url to use.
     * @param params the parameters to send with the request. Null-safe.
     */
    public HttpCommand buildVcCommand(Context ctx, String command, String host, MultipartParam[] params) {
        // The port always comes from the "vc" config entry.
        return buildCommand(ctx, command, host, AmplifyConfigManager.getInstance().getPort("vc"), params, null);
    }

    /**
     * Runs a command against the VC.
     *
     * @param command the command to run
     * @param params arbitrary request params
     * @return the command
     */
    public HttpCommand buildVccCommand(Context ctx, String command, MultipartParam[] params) {
        SecureStore circleDb = CircleMediaDatabase.get(ctx);
        // Host is read from the stored "vccHost" value on every call.
        String host = circleDb.getValue("vccHost");
        return buildVcCommand(ctx, command, host, params);
    }
}
