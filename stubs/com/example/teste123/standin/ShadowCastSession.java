// Stand-in: CastSession of Google Play services' Cast framework (the host program is not on these
// machines): a session with its RemoteMediaClient.
package com.example.teste123.standin;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = CastSession.class, isInAndroidSdk = false)
public class ShadowCastSession
{
    private final RemoteMediaClient remoteMediaClient = Shadow.newInstanceOf(RemoteMediaClient.class);

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient()
    {
        return remoteMediaClient;
    }
}
