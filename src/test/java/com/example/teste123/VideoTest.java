/*
 * Plays real HLS through the bridge: a local HTTP server serves the test resources, a registered
 * AVC decoder lets the player handle the video track, and await polls bridge state while advancing
 * the main looper. setUp builds the server, the decoder and the Launch in that order; tearDown
 * releases the player and stops the server so neither outlives the test. The tests cover play and
 * pause, seek clamping, resize mode, track listing and selection, error reporting with retries,
 * lifecycle pauses and system bars on rotation.
 */
package com.example.teste123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
    private HttpServer server;
    private String url;
    private Launch app;
    private PlayerView playerView;

    @Before
    public void setUp() throws Exception
    {
        // O servidor HLS da página: os arquivos de src/test/resources/hls, 404 para o resto
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            // Request paths map onto the /hls classpath folder; a missing resource gives a null
            // stream, answered with 404 and an empty body.
            try (InputStream in = VideoTest.class.getResourceAsStream("/hls" + exchange.getRequestURI().getPath()))
            {
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                // HttpServer takes -1 as "no body" while 0 would mean chunked, so an empty body
                // must send -1.
                exchange.sendResponseHeaders(in == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Port 0 at create let the system choose a free port, read back here.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8";

        // O aparelho precisa de um decodificador H.264 (perfil Baseline) para a faixa de vídeo
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        // 64x48 is the size of the largest rendition listed in listsAndChangesTracks, inside the
        // 16x16 to 1920x1088 range the decoder claims.
        avc.setString("size-range", "16x16-1920x1088");
        CodecProfileLevel baseline = new CodecProfileLevel();
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new CodecProfileLevel[] {baseline})
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The decoder copies each input buffer to output unchanged; input buffers are 64 KiB and
        // output buffers 64*48*2 = 6144 bytes, one 64x48 frame at two bytes per pixel.
        ShadowMediaCodec.addDecoder("fake.avc.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 48 * 2, (in, out) -> out.put(in)));

        app = new Launch();
        playerView = app.activity.findViewById(R.id.player_view);
    }

    @After
    public void tearDown()
    {
        // The player is released before the server stops, so its loading stops first.
        playerView.getPlayer().release();
        server.stop(0);
    }

    /**
     * Polls for up to 20 s of real time: each round sleeps 10 ms so player threads can progress
     * and idles the main looper 10 ms so posted callbacks run.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean())
        {
            // The deadline is checked before sleeping, so a condition that never holds fails with
            // "timed out" instead of hanging.
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void playsPausesResumesAndStops() throws Exception
    {
        app.bridge.videoPlay(url, 0);
        await(app.bridge::isVideoPlaying);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        assertEquals(6000, app.bridge.videoDuration());

        app.bridge.videoPause();
        assertFalse(app.bridge.isVideoPlaying());
        app.bridge.videoResume();
        await(app.bridge::isVideoPlaying);
        // A página chama a ponte pela thread do JavaScript, não pela do app
        CompletableFuture.runAsync(app.bridge::pausePlayer).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.bridge.isVideoPlaying());
        app.bridge.videoStop();
        // After videoStop the player is idle; videoShow then only toggles the view between visible
        // and invisible.
        assertEquals(Player.STATE_IDLE, playerView.getPlayer().getPlaybackState());

        app.bridge.videoShow(false);
        assertEquals(View.INVISIBLE, playerView.getVisibility());
        app.bridge.videoShow(true);
        assertEquals(View.VISIBLE, playerView.getVisibility());
    }

    @Test
    public void startsAtTheSeekAndGoesToClampedPositions() throws Exception
    {
        app.bridge.videoPlay(url, 2000);
        await(app.bridge::isVideoPlaying);
        long position = app.bridge.videoCurrentPosition();
        assertTrue(position >= 2000);

        // videoGoTo takes a step in seconds from the current position and returns min, max and cur
        // in milliseconds: 1 moves at least 1000 ms ahead, -100 clamps to 0 and 100 clamps to the
        // 6000 ms duration.
        JSONObject moved = new JSONObject(app.bridge.videoGoTo(1));
        assertEquals(0, moved.getLong("min"));
        assertEquals(6000, moved.getLong("max"));
        assertTrue(moved.getLong("cur") >= position + 1000);
        assertTrue(app.bridge.videoCurrentPosition() >= moved.getLong("cur"));
        assertEquals(0, new JSONObject(app.bridge.videoGoTo(-100)).getLong("cur"));
        assertTrue(app.bridge.videoCurrentPosition() < 1000);
        assertEquals(6000, new JSONObject(app.bridge.videoGoTo(100)).getLong("cur"));
    }

    @Test
    public void fillZoomsOnlyInLandscape()
    {
        // In portrait FILL must keep RESIZE_MODE_FIT; only after turning to landscape does it
        // zoom, and FIT restores fit.
        app.bridge.videoSize("FILL");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        app.bridge.videoSize("FILL");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.getResizeMode());
        app.bridge.videoSize("FIT");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
    }

    /**
     * Changes only the orientation of a copy of the current configuration and delivers it through
     * the controller, as a rotation would.
     */
    private void turn(int orientation)
    {
        Configuration config = new Configuration(app.activity.getResources().getConfiguration());
        config.orientation = orientation;
        app.controller.configurationChange(config);
    }

    @Test
    public void listsAndChangesTracks() throws Exception
    {
        app.bridge.videoPlay(url, 0);
        await(app.bridge::isVideoPlaying);
        String all = app.bridge.videoTracksInfo();
        // Each track type is a group with indexes inside it: group 0 holds both video qualities,
        // bitrate as value plus size, both active before any choice; group 1 holds the pt
        // subtitle, off, with empty sizes.
        assertEquals("[{\"group\":0,\"index\":0,\"type\":\"quality\",\"value\":\"200000\",\"width\":\"64\",\"height\":\"48\",\"active\":true},"
                + "{\"group\":0,\"index\":1,\"type\":\"quality\",\"value\":\"100000\",\"width\":\"32\",\"height\":\"24\",\"active\":true},"
                + "{\"group\":1,\"index\":0,\"type\":\"legend\",\"value\":\"pt\",\"width\":\"\",\"height\":\"\",\"active\":false}]",
                new JSONObject(all).getJSONArray("options").toString());

        // videoTrackChange(group, index, true) forces one track: quality 1 must leave quality 0
        // inactive and legend 0 turns the subtitle on; both are polled until the player applies
        // them.
        app.bridge.videoTrackChange(0, 1, true);
        await(() -> app.bridge.videoTracksInfo().contains("\"index\":0,\"type\":\"quality\",\"value\":\"200000\",\"width\":\"64\",\"height\":\"48\",\"active\":false"));
        app.bridge.videoTrackChange(1, 0, true);
        await(() -> app.bridge.videoTracksInfo().contains("\"legend\",\"value\":\"pt\",\"width\":\"\",\"height\":\"\",\"active\":true"));
        // false for a group must clear every override, back to automatic selection.
        app.bridge.videoTrackChange(0, 0, false);
        assertTrue(playerView.getPlayer().getTrackSelectionParameters().overrides.isEmpty());

        // Group 7 does not exist, so nothing changes and playback must go on.
        app.bridge.videoTrackChange(7, 0, true);
        assertTrue(playerView.getPlayer().getTrackSelectionParameters().overrides.isEmpty());
        await(app.bridge::isVideoPlaying);
    }

    @Test
    public void missingStreamReachesThePageAndGivesUpAfterTheRetries() throws Exception
    {
        // A file the server lacks gives 404: the page gets onVideoError with the error name and
        // response code joined by a pipe, and after the retries one toast gives up.
        app.bridge.videoPlay(url.replace("master", "missing"), 0);
        await(() -> String.valueOf(app.page.getLastEvaluatedJavascript()).contains("onVideoError"));
        assertEquals("if(typeof window.onVideoError == \"function\"){window.onVideoError(\"Source error|Response code: 404\")}",
                app.page.getLastEvaluatedJavascript());
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Não foi possível reproduzir o vídeo após várias tentativas", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConnectionAsksToRetryThenGivesUp() throws Exception
    {
        // Binding to port 0 and closing at once yields a port with nothing listening, so
        // connections are refused.
        int port;
        try (ServerSocket closed = new ServerSocket(0))
        {
            port = closed.getLocalPort();
        }
        // Each of the four attempts must add exactly one notice: three dialogs, then a toast in
        // place of a fourth dialog.
        for (int attempt = 1; attempt <= 4; attempt++)
        {
            app.bridge.videoPlay("http://127.0.0.1:" + port + "/master.m3u8", 0);
            int errors = attempt;
            await(() -> ShadowDialog.getShownDialogs().size() + ShadowToast.shownToastCount() == errors);
        }
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("Não foi possível reproduzir o vídeo após várias tentativas", ShadowToast.getTextOfLatestToast());

        // The positive button of the "Erro de Conexão" dialog retries, and the refused connection
        // must bring a fourth dialog, not another toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erro de Conexão", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getShownDialogs().size() == 4);
    }

    @Test
    public void pauseStopsTheVideoAndResumePlaysItAgain() throws Exception
    {
        app.bridge.videoPlay(url, 0);
        await(app.bridge::isVideoPlaying);
        // Pausing the activity must take the player to idle, and resuming must start it playing
        // again.
        app.controller.pause();
        assertEquals(Player.STATE_IDLE, playerView.getPlayer().getPlaybackState());
        app.controller.resume();
        await(app.bridge::isVideoPlaying);
    }

    @Test
    public void turningTheScreenHidesAndShowsTheSystemBars()
    {
        WindowInsetsController bars = app.activity.getWindow().getInsetsController();
        // Mask of status and navigation bars: in landscape neither may be requested visible, in
        // portrait both must be.
        int statusAndNavigation = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        turn(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(0, bars.getRequestedVisibleTypes() & statusAndNavigation);
        turn(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(statusAndNavigation, bars.getRequestedVisibleTypes() & statusAndNavigation);
    }
}
