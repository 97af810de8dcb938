// Stand-in: Google Play services' Cast module, the host program that runs Cast sessions, is not on
// these machines. This registers the stand-in shadows of the Cast framework for every Robolectric run
// (the app's start included) and clears them after each test.
package com.example.teste123.standin;

import androidx.mediarouter.media.MediaRouter;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class CastStandIn implements ShadowProvider
{
    @Override
    public void reset(ClassTracker tracker)
    {
        ShadowCastContext.reset();
        // O MediaRouter do androidx guarda um roteador global que sobreviveria ao teste
        MediaRouter.resetGlobalRouter();
    }

    @Override
    public String[] getProvidedPackageNames()
    {
        return new String[] {"com.google.android.gms.cast.framework"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows()
    {
        return Arrays.asList(
                shadow("com.google.android.gms.cast.framework.CastContext", ShadowCastContext.class),
                shadow("com.google.android.gms.cast.framework.SessionManager", ShadowSessionManager.class),
                shadow("com.google.android.gms.cast.framework.CastSession", ShadowCastSession.class),
                shadow("com.google.android.gms.cast.framework.media.RemoteMediaClient", ShadowRemoteMediaClient.class));
    }

    private static Map.Entry<String, String> shadow(String real, Class<?> standIn)
    {
        return new AbstractMap.SimpleEntry<>(real, standIn.getName());
    }
}
