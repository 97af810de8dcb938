// Stand-in: SessionManager of Google Play services' Cast framework (the host program is not on these
// machines). Keeps the app's listeners and the current Cast session.
package com.example.teste123.standin;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SessionManager.class, isInAndroidSdk = false)
public class ShadowSessionManager
{
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession current;

    @Implementation
    protected void addSessionManagerListener(SessionManagerListener<Session> listener)
    {
        listeners.add(listener);
    }

    @Implementation
    protected CastSession getCurrentCastSession()
    {
        return current;
    }

    @Implementation
    protected void endCurrentSession(boolean stopCasting)
    {
        if (current == null)
        {
            return;
        }
    }
}
