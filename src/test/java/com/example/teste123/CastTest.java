/*
 * Covers casting through the bridge: finding receivers, selecting one, changing channel, stopping,
 * and a receiver that fails. search calls videoCastSearch, idles the main looper for five
 * simulated seconds, then parses the routes array out of the aftervideoCastSearch call the page
 * received; receiverId turns a route name into the id that videoCastSelect takes. sessions is
 * declared after app so the launch, which joins Cast on a phone, has run before the shared Cast
 * context is read.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.example.teste123.standin.ShadowCastContext;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastTest
{
    /**
     * Script sent to the page when a cast session starts or fails; %s is true or false.
     */
    private static final String ON_CAST = "if(typeof window.onCast == \"function\"){window.onCast(%s)}";

    private final Launch app = new Launch();
    private final SessionManager sessions = ShadowCastContext.sharedInstance().getSessionManager();

    private JSONArray search(Launch on) throws Exception
    {
        on.bridge.videoCastSearch();
        // The routes reach the page only after main-looper work runs, so five seconds of simulated
        // time pass before the last script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String js = on.page.getLastEvaluatedJavascript();
        String prefix = "if(typeof window.aftervideoCastSearch == \"function\"){window.aftervideoCastSearch(";
        assertTrue(js.startsWith(prefix) && js.endsWith(")}"));
        // The JSON object is the text between the fixed prefix and the trailing ")}", so two
        // characters are cut from the end.
        return new JSONObject(js.substring(prefix.length(), js.length() - 2)).getJSONArray("routes");
    }

    private String receiverId(JSONArray routes, String name) throws Exception
    {
        for (int i = 0; i < routes.length(); i++)
        {
            if (routes.getJSONObject(i).getString("name").equals(name))
            {
                return routes.getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError(name + " not found in " + routes);
    }

    @Test
    public void searchListsEachReceiverOnceEveryTime() throws Exception
    {
        // Searching twice checks that a second scan adds no duplicates: each time exactly the two
        // receivers are listed.
        for (int time = 0; time < 2; time++)
        {
            JSONArray routes = search(app);
            assertEquals(2, routes.length());
            receiverId(routes, "TV da Sala");
            receiverId(routes, "TV do Quarto");
        }
    }

    @Test
    public void castsAChannelChangesItAndStops() throws Exception
    {
        String sala = receiverId(search(app), "TV da Sala");
        PlayerView playerView = app.activity.findViewById(R.id.player_view);
        // A loopback socket that listens but never answers keeps the local player buffering, so
        // the test can see casting stop local playback.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            app.bridge.videoPlay("http://127.0.0.1:" + silent.getLocalPort() + "/live.m3u8", 0);
            // Neither videoCastPlay before any receiver is chosen nor selecting an unknown id may
            // start a session; the local player keeps buffering and isVideoCasting stays false.
            app.bridge.videoCastPlay("https://cdn.example.org/canal1.m3u8", "Canal 1", "Jornal", 0);
            app.bridge.videoCastSelect("nenhum", "https://cdn.example.org/canal1.m3u8", "Canal 1", "Jornal");
            assertNull(sessions.getCurrentCastSession());
            assertFalse(app.bridge.isVideoCasting());
            assertEquals(Player.STATE_BUFFERING, playerView.getPlayer().getPlaybackState());

            app.bridge.videoCastSelect(sala, "https://cdn.example.org/canal1.m3u8", "Canal 1", "Jornal");
        }
        // Once casting, the local player must be idle and its view hidden, the receiver must hold
        // a live HLS MediaInfo with title and subtitle, and the page gets onCast(true).
        assertEquals(Player.STATE_IDLE, playerView.getPlayer().getPlaybackState());
        assertEquals(View.INVISIBLE, playerView.getVisibility());
        CastSession session = sessions.getCurrentCastSession();
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals("https://cdn.example.org/canal1.m3u8", media.getContentId());
        assertEquals(MimeTypes.APPLICATION_M3U8, media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
        assertEquals("Canal 1", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Jornal", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(String.format(ON_CAST, "true"), app.page.getLastEvaluatedJavascript());
        assertTrue(app.bridge.isVideoCasting());

        // Another channel while casting must reuse the same session and only change the media on
        // the receiver.
        app.bridge.videoCastPlay("https://cdn.example.org/canal2.m3u8", "Canal 2", "Novela", 0);
        assertSame(session, sessions.getCurrentCastSession());
        assertEquals("Canal 2", session.getRemoteMediaClient().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));

        app.bridge.videoCastStop();
        assertNull(sessions.getCurrentCastSession());
        assertFalse(app.bridge.isVideoCasting());
    }

    @Test
    public void tvBoxWithoutCastSelectsAListedReceiver() throws Exception
    {
        // A TV box não entra no Cast, mas o MediaRouter ainda lista os receptores da rede
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        // A second Launch is needed because the field app was started as a phone before the
        // touchscreen feature was removed.
        Launch tv = new Launch();
        String sala = receiverId(search(tv), "TV da Sala");
        tv.bridge.videoCastSelect(sala, "https://cdn.example.org/canal1.m3u8", "Canal 1", "Jornal");
        assertTrue(tv.bridge.isVideoCasting());
    }

    @Test
    public void sessionThatFailsToStartTellsThePage() throws Exception
    {
        String quarto = receiverId(search(app), "TV do Quarto");
        // Turned off after discovery, the receiver stays listed but its session fails to start: no
        // session remains and the page gets onCast(false).
        ShadowCastContext.receivers().turnOff("quarto");
        app.bridge.videoCastSelect(quarto, "https://cdn.example.org/canal1.m3u8", "Canal 1", "Jornal");
        assertNull(sessions.getCurrentCastSession());
        assertEquals(String.format(ON_CAST, "false"), app.page.getLastEvaluatedJavascript());
    }
}
