// Stand-in: SessionManager of Google Play services' Cast framework (the host program is not on these
// machines). Keeps the app's listeners and the current Cast session, which CastReceivers starts and
// ends as their routes are selected and left.
package com.example.teste123.standin;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = SessionManager.class, isInAndroidSdk = false)
public class ShadowSessionManager
{
    private final Set<SessionManagerListener<Session>> listeners = new LinkedHashSet<>();
    private Context context;
    private CastSession current;

    void setContext(Context context)
    {
        this.context = context;
    }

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

    /**
     * The stopCasting argument is ignored here, and the route is always unselected with the
     * stopped reason; in Play services the flag decides whether the receiver app is stopped as
     * well.
     */
    @Implementation
    protected void endCurrentSession(boolean stopCasting)
    {
        // Como no Play services: a sessão termina quando a rota do receptor é deixada
        if (current != null)
        {
            MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }
    }

    void start(boolean reachable)
    {
        CastSession session = Shadow.newInstanceOf(CastSession.class);
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners))
        {
            listener.onSessionStarting(session);
        }
        if (reachable)
        {
            current = session;
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners))
        {
            if (reachable)
            {
                listener.onSessionStarted(session, UUID.randomUUID().toString());
            }
            else
            {
                listener.onSessionStartFailed(session, CastStatusCodes.NETWORK_ERROR);
            }
        }
    }

    void end()
    {
        CastSession session = current;
        if (session == null)
        {
            return;
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners))
        {
            listener.onSessionEnding(session);
        }
        current = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners))
        {
            listener.onSessionEnded(session, CastStatusCodes.SUCCESS);
        }
    }
}
