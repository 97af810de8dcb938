// Stand-in: CastContext of Google Play services' Cast framework (the host program is not on these
// machines). One shared context per application, built from the OptionsProvider that the manifest
// names, as Play services builds it, with its SessionManager and the Cast receivers on MediaRouter.
package com.example.teste123.standin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = CastContext.class, isInAndroidSdk = false)
public class ShadowCastContext
{
    private static CastContext shared;

    private CastOptions options;
    private SessionManager sessionManager;
    private CastReceivers receivers;

    @Implementation
    protected static CastContext getSharedInstance(Context context) throws Exception
    {
        if (shared == null)
        {
            Context app = context.getApplicationContext();
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String provider = metaData == null ? null : metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (provider == null)
            {
                throw new IllegalStateException("The manifest names no " + CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            CastContext castContext = Shadow.newInstanceOf(CastContext.class);
            ShadowCastContext shadow = Shadow.extract(castContext);
            shadow.options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(app);
            shadow.sessionManager = Shadow.newInstanceOf(SessionManager.class);
            ShadowSessionManager sessions = Shadow.extract(shadow.sessionManager);
            sessions.setContext(app);
            shadow.receivers = new CastReceivers(app, sessions);
            MediaRouter.getInstance(app).addProvider(shadow.receivers);
            shared = castContext;
        }
        return shared;
    }

    /** The shared context, or null while the app has not asked for it. */
    public static CastContext sharedInstance()
    {
        return shared;
    }

    /** The Cast receivers that the shared context lists. */
    public static CastReceivers receivers()
    {
        return ((ShadowCastContext) Shadow.extract(shared)).receivers;
    }

    static void reset()
    {
        shared = null;
    }

    @Implementation
    protected CastOptions getCastOptions()
    {
        return options;
    }

    @Implementation
    protected SessionManager getSessionManager()
    {
        return sessionManager;
    }
}
