/*
 * Gives the push listener an app-specific setup: a token authenticator, the app database as secure
 * store, an interceptor that adds the admin token header, the registration parameters and the
 * choice of whether to register. The constructor's context is held only weakly, so the two methods
 * that use it return null or false once it has been collected rather than throwing.
 */
package push2;

import android.content.Context;

import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;

import app.core.PushParams;
import app.http.interceptors.AuthorizationHeaderInterceptor;
import push.PushyListener;
import app.storage.SecureStore;
import token.TokenAuthenticator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.Interceptor;

public abstract class AbstractPushConfig extends PushyListener {
    private static final String TAG = "u4.a" ;

    private WeakReference<Context> contextRef ;


    public AbstractPushConfig(Context context) {
        super() ;
        contextRef = new WeakReference<>(context) ;
    }

    @Override
    public Authenticator getAuthenticator(Context context) {
        return new TokenAuthenticator(context) ;
    }

    @Override
    public SecureStore getSecureStore(Context context) {
        return CircleMediaDatabase.get(context) ;
    }


    @Override
    public List<Interceptor> getInterceptors(Context context) {
        // The token is read when the list is built, so the interceptor keeps sending that token
        // until a new list is requested.
        String adminToken = AdminAuthInfo.getToken(context);
        List<Interceptor> list = new ArrayList<>();
        list.add(new AuthorizationHeaderInterceptor(adminToken));
        return list ;
    }


    @Override
    public PushParams getPushParams() {
        // The weak reference can be cleared at any time, so the context is read once and then
        // checked.
        Context context = contextRef != null ? contextRef.get() : null ;
        // if this is null, we shouldn't do anything - try to avoid npe.
        if(context == null) {
            AppLog.logDebug(TAG,"getPushParams() null ctx, returning null") ;
            return null ;
        }

        // The cast relies on getSecureStore returning a CircleMediaDatabase, as this class's
        // version does.
        CircleMediaDatabase secureStore = (CircleMediaDatabase) getSecureStore(context);

        String[] products = new String[]{"circlehome"};
        // The device id is the app id plus a fixed suffix, so abc becomes abc_CIRCLEHOME.
        String deviceId = CircleIdentity.getAppId(context) + "_CIRCLEHOME";
        String family = CircleIdentity.getCircleId(context);
        String familyUuid = secureStore.getValue("cuuid");
        String adminToken = AdminAuthInfo.getToken(context);

        return new PushParams(
                products, deviceId, family, familyUuid, adminToken, getProviderName()) ;
    }


    @Override
    public boolean shouldRegister() {
        Context context = contextRef != null && contextRef.get() != null ? contextRef.get() : null;
        // if this is null, we shouldn't do anything - try to avoid npe.
        if(context == null) {
            AppLog.logDebug(TAG,"shouldRegister ctx is null") ;
            return false ;
        }

        // Order matters: with no admin token there is no registration even after a bad result, a
        // bad result forces registration, and otherwise needsRegistration decides.
        if(!CircleUtils.hasAdminToken(context)) {
            AppLog.logDebug(TAG, "shouldRegister returning false, no token");
            return false ;
        }

        // there was an issue with the registration result
        if(hasBadPushResult(context)) {
            AppLog.logDebug(TAG, "shouldRegister returning true, badPushResult");
            return true ;
        }

        boolean result = needsRegistration(context);
        AppLog.logDebug(TAG, "shouldRegister result: " + result);

        return result ;
    }


}
