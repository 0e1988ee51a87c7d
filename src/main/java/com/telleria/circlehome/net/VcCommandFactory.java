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
 * VC Command factory, used for API versions other than <code>1.0</code>.
 */
class VcCommandFactory extends CircleCommandFactory {



    /**
     * Plain commands go to the stored VCC host with no extra params.
     */
    @Override
    public HttpCommand createCommand(Context ctx, String command) {
        return buildVccCommand(ctx, command, null);
    }

    /**
     * Query params are added in this order: token and circleid (each skipped when null or empty),
     * then caller params. Null params or postParams add nothing.
     */
    public HttpCommand buildCommand(Context ctx, String command, String host, int port, MultipartParam[] params, MultipartParam[] postParams) {
        String token = AdminAuthInfo.getToken(ctx);
        SecureStore circleDb = CircleMediaDatabase.get(ctx);
        String vccCircleId = circleDb.getValue("vccCircleId");

        HttpCommand cmd = new HttpCommand();

        com.tornevan.core.net.HttpCommand.Builder cmdBuilder = new com.tornevan.core.net.HttpCommand.Builder();
        cmdBuilder.setCommand(command);

        if(Validation.isNonEmpty(token)){
            cmdBuilder.addParam("token", token);
        }
        if(Validation.isNonEmpty(vccCircleId))
            cmdBuilder.addParam("circleid", vccCircleId);

        if(params!=null) {
            for(int i=0; i<params.length; i++) {
                cmdBuilder.addParam(params[i].getName(), params[i].getValue(), params[i].getType());
            }
        }

        if(postParams!=null){
            for(int i=0; i<postParams.length; i++){
                cmdBuilder.addPostParam(postParams[i]);
            }
            // The post body is built only after every post param is added, and only when
            // postParams is non-null. buildVcCommand always passes null, so it never sends a body.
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
        // The port always comes from the "vc" config entry, whatever host is given.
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
        // Host comes from the stored "vccHost" value on every call.
        String host = circleDb.getValue("vccHost");
        return buildVcCommand(ctx, command, host, params);
    }
}
