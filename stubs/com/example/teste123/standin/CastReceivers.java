// Stand-in: the Cast receivers on the network, which Google Play services (not on these machines)
// lists to MediaRouter. Two receivers answer each new scan; selecting one's route starts a Cast
// session and leaving it ends the session, as Play services does.
package com.example.teste123.standin;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.util.HashSet;
import java.util.Set;

public class CastReceivers extends MediaRouteProvider
{
    private static final String[][] RECEIVERS = {{"sala", "TV da Sala"}, {"quarto", "TV do Quarto"}};

    private final ShadowSessionManager sessions;
    private final Set<String> turnedOff = new HashSet<>();

    CastReceivers(Context context, ShadowSessionManager sessions)
    {
        super(context);
        this.sessions = sessions;
    }

    /** The receiver goes off the network after it was found: a session on it fails to start. */
    public void turnOff(String id)
    {
        turnedOff.add(id);
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request)
    {
        if (request == null)
        {
            return;
        }
        IntentFilter video = new IntentFilter();
        video.addCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO);
        video.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        MediaRouteProviderDescriptor.Builder found = new MediaRouteProviderDescriptor.Builder();
        for (String[] receiver : RECEIVERS)
        {
            // Como as rotas do Play services, cada uma leva os dados do aparelho achado nesta busca
            Bundle device = new Bundle();
            device.putString("friendlyName", receiver[1]);
            found.addRoute(new MediaRouteDescriptor.Builder(receiver[0], receiver[1]).addControlFilter(video)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).setExtras(device).build());
        }
        setDescriptor(found.build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId)
    {
        return new RouteController()
        {
            @Override
            public void onSelect()
            {
                sessions.start(!turnedOff.contains(routeId));
            }

            @Override
            public void onUnselect(int reason)
            {
                sessions.end();
            }
        };
    }
}
