/*
 * Hosts a web page that drives native HLS video playback and casting through a JavaScript bridge.
 * onCreate sets the orientation, works out a device ID and device flags, and configures the
 * WebView with the "Bridge" interface. It also builds one ExoPlayer whose listener retries
 * failures, reports errors to the page and caches a JSON list of tracks. Page calls arrive on a
 * WebView thread and move onto the UI thread with runOnUiThread; bridge getters that return a
 * value block on a CountDownLatch until the UI thread has read the player. Native-to-page events
 * go through evaluateJavascript and call optional window functions only if the page defined them.
 * Cast discovery fills the shared routes list, and selecting a route starts a session whose
 * listener loads the stream on the receiver.
 */
package com.example.teste123;

import static androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;
import static androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Used as the log tag for every Log call in this class.
     */
    private final String AppName = "StreamBox";
    /**
     * Start page, loaded once in onCreate and again each time the page calls tryReload.
     */
    private final String mainURL = "https://mid.streambox.example/Customers/app/v3.newapp/";

    /**
     * Obtained in onCreate and null-checked before use, because updateSystemBarsVisibility can
     * also run from onConfigurationChanged.
     */
    private WindowInsetsControllerCompat windowInsetsController;

    /**
     * Always this activity; anonymous classes use it where they need a Context or Activity.
     */
    private Activity activity;
    private ExoPlayer player;
    private WebView webView;

    private ConstraintLayout mConstraintLayout;

    private CastContext mcastContext;
    private CastSession mcastSession;
    private SessionManager sessionManager;

    private PlayerView playerView;

    /**
     * myVideo is the last stream URL requested by the page, set by videoPlay and by the cast
     * methods. The retry path and the cast loader read it back. myChannel and myPgm become the
     * cast title and subtitle.
     */
    private String myVideo = "", myChannel = "", myPgm="";
    /**
     * Routes found by the current cast search. The list is cleared at the start of each search,
     * filled without duplicate IDs by MyCallback, and looked up by ID in videoCastSelect.
     */
    private List<MediaRouter.RouteInfo> routes = new ArrayList<>();
    private MediaRouter router;
    private MediaRouteSelector selector;
    private MediaRouter.Callback callback;
    /**
     * During discovery this holds the route most recently added to routes; videoCastSelect
     * overwrites it with the chosen route just before cast().
     */
    private MediaRouter.RouteInfo myRoute;
    /**
     * Set from the manufacturer and model checks in onCreate. Both flags make isRunningOnTV return
     * true. isInfomir4410 also selects the second player view.
     */
    private boolean isFiberHome = false, isInfomir4410=false;

    /**
     * Formatted with dashes between bytes; it stays empty unless one of the two manufacturer
     * branches in onCreate reads it.
     */
    private String myMAC = "";
    /**
     * Starts as the Android ID and is replaced by the MAC string on the two manufacturer-specific
     * device types.
     */
    private String myDeviceID = "";

    /**
     * Last track list built by onTracksChanged, returned unchanged by videoTracksInfo; it is an
     * empty string until the first tracks event.
     */
    private String js_info="";

    /**
     * Incremented for each error that handlePlaybackError handles. It is reset to zero only by the
     * retry button of the connection dialog; once it reaches MAX_RETRY_ATTEMPTS, each further
     * error only shows a toast.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_ATTEMPTS = 3;
    /**
     * Bound to the main looper, so delayed work (retry prepare, end of cast discovery) runs on the
     * UI thread, where the player, the WebView and MediaRouter are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The device flags are still false at this point, so only the UI-mode and touchscreen
        // checks inside isRunningOnTV can pick landscape here.
        if (isRunningOnTV(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Esta linha permite que o app desenhe através das barras do sistema.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.activity_main);

        Log.d(AppName,"ONCREATE.....: INICIO");

        // Permite que o conteúdo do app preencha o "notch" ou câmera frontal.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            // On API 28+ the window may extend into the cutout area on the short edges, so video
            // can fill the full landscape width.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Inicializa o controlador de insets para esconder/mostrar as barras.
        windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null)
        {
            // Hidden bars come back only briefly when the user swipes from a screen edge, then
            // hide again.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            windowInsetsController.setAppearanceLightStatusBars(false); // Ajusta cor dos ícones da barra de status.
        }
        // Sets the initial bar state from the current orientation: hidden in landscape, shown in
        // portrait.
        updateSystemBarsVisibility(); // Atualiza as barras ao iniciar.

        // Monta tudo também quando o sistema recria a activity com um estado salvo
        {
            // The block below runs on every onCreate, including recreation with a saved state.
            activity = this;
            // Handler para a tecla "Back" que repassa a tecla Escape para a aplicação web.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
            {
                // The callback is created enabled, so the system Back action never finishes the
                // activity directly. The page receives an Escape key instead and can close the app
                // through exitApp.
                @Override
                public void handleOnBackPressed()
                {
                    // Esta lógica será executada sempre que a tecla "Back" ou "Escape" for pressionada.
                    runOnUiThread(() ->
                    {
                        Log.d(AppName,"Forçando tecla Back/Escape no WebView");
                        // A plain Event has no key fields, so key, keyCode and which are set as
                        // ordinary properties. A window keydown listener that reads any of the
                        // three then sees Escape (27).
                        String jsCode = "javascript:(function(){" +
                                "var e = new Event('keydown');" +
                                "e.key = 'Escape';" +
                                "e.keyCode = 27;" +
                                "e.which = 27;" +
                                "window.dispatchEvent(e);" +
                                "})();";
                        // Runs after page scripts have loaded; the result of the script is not
                        // needed, so no callback is passed.
                        webView.evaluateJavascript(jsCode, null);
                    });
                }
            });
            // Obter Android ID
            try
            {
                // Secure.ANDROID_ID is a per-device hex string. If the lookup throws, myDeviceID
                // keeps its empty initial value.
                myDeviceID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
                Log.d(AppName,"DEVICE ID....: "+myDeviceID);
            }
            catch (Exception ex)
            {
                Log.d(AppName,"DEVICE ID....: Exception getting deviceID: "+ex);
            }

            Log.d(AppName,"MANUFACTURER.: "+Build.MANUFACTURER);
            Log.d(AppName,"MODEL........: "+Build.MODEL);

            // Case-sensitive substring match on the manufacturer string; the else-if means at most
            // one of the two branches runs.
            if (Build.MANUFACTURER.indexOf("Infomir")>=0)
            {
                myMAC = get_MacAddress_Infomir();
                // Turns a colon-separated MAC such as 00:11:22:33:44:55 into 00-11-22-33-44-55;
                // the reader used here already separates bytes with dashes, so for it the call
                // changes nothing.
                myMAC = myMAC.replaceAll(":","-");
                Log.d(AppName,"MAC ADDRESS..: " + myMAC);
                // If the MAC reader fails it returns an empty string, and that empty value
                // replaces the Android ID as the device ID.
                myDeviceID = myMAC;
                Log.d(AppName,"NEW DEVICE ID: "+myDeviceID);
                // The model check runs only for this manufacturer, so isInfomir4410 can never be
                // true on other devices.
                if (Build.MODEL.indexOf("4410")>=0)
                {
                    isInfomir4410 = true;
                    Log.d(AppName,"INFOMIR 4410.: YES");
                }
            }
            else if (Build.MANUFACTURER.indexOf("Fiberhome")>=0)
            {
                isFiberHome = true;
                // This reader takes the MAC from a system property rather than from the network
                // interfaces.
                myMAC = get_MacAddress_FiberHome();
                myMAC = myMAC.replaceAll(":","-");
                Log.d(AppName,"MAC ADDRESS..: " +myMAC);
                myDeviceID = myMAC;
                Log.d(AppName,"NEW DEVICE ID: "+myDeviceID);
            }

            // Aplica padding inferior ao layout principal quando o teclado estiver visível.
            mConstraintLayout = findViewById(R.id.ConstraintLayout);
            // The window no longer fits system windows, so the on-screen keyboard would cover the
            // page. Bottom padding equal to the IME inset height lifts the layout above it, and
            // the padding drops back to 0 when the keyboard closes.
            ViewCompat.setOnApplyWindowInsetsListener(mConstraintLayout, (v, insets) ->
            {
                boolean keyboardOpen = insets.isVisible(WindowInsetsCompat.Type.ime());
                int bottomPadding = 0;
                if (keyboardOpen)
                {
                    Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
                    bottomPadding = keyboard.bottom;
                }
                v.setPadding(0, 0, 0, bottomPadding);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });

            // Keeps the display awake while the activity is visible, so long playback is not
            // interrupted by the screen timeout.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Black window background behind any area the layout leaves transparent.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            // The layout has two player views; only one is used and shown for this device, and the
            // other is made invisible.
            if (isInfomir4410)
            {
                playerView = findViewById(R.id.player_view2);
                findViewById(R.id.player_view).setVisibility(View.INVISIBLE);
            }
            else
            {
                findViewById(R.id.player_view2).setVisibility(View.INVISIBLE);
                playerView = findViewById(R.id.player_view);
            }

            webView = findViewById(R.id.webview);
            // Gives the WebView initial focus so remote-control and keyboard keys go to the page.
            webView.requestFocus();
            // Fundo transparente
            webView.setBackgroundColor(0x00FFFFFF);

            WebSettings webSettings = webView.getSettings();
            // DOM storage lets the page keep localStorage data between loads.
            webSettings.setDomStorageEnabled(true);
            //Habilita o Java Script
            webSettings.setJavaScriptEnabled(true);

            // User Agent
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " SmartTV");
            // Zoom 100%
            webSettings.setTextZoom(100);

            // Cache
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //----------------------------------------------------------------
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Exposes the interface to page scripts as window.Bridge. Only methods annotated with
            // @JavascriptInterface can be called, and they run on a WebView thread, not the UI
            // thread.
            webView.addJavascriptInterface(new JavaScriptInterface(), "Bridge");

            // Load errors go to CustomWebViewClient, which can fall back to a bundled asset page.
            webView.setWebViewClient(new CustomWebViewClient());
            webView.loadUrl(mainURL);

            // The video stays hidden until videoPlay or videoShow makes it visible, and the page
            // draws its own controls, so the built-in controller is off.
            playerView.setVisibility(View.INVISIBLE);
            playerView.setUseController(false);

            // One player serves the whole activity lifetime; videoPlay reuses it for every stream,
            // and onDestroy releases it.
            player = new ExoPlayer.Builder(activity).build();
            // Video scaling mode that fits frames to the output surface; the crop or fit framing
            // itself comes from the PlayerView resize mode.
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            // Listener de eventos do player
            player.addListener(new Player.Listener()
            {
                // Retries or recovers first, then reports the failure to the page. The text sent
                // is "message|cause message"; for example, an error with message "Source error"
                // and no cause gives "Source error|null".
                @Override
                public void onPlayerError(@NonNull PlaybackException error)
                {
                    // --------------------------------------------
                    // Evento para repassar para a aplicação WEB
                    // --------------------------------------------
                    handlePlaybackError(error);

                    Throwable mycause = error.getCause();
                    String errorText = error.getMessage() + "|" + (mycause != null ? mycause.getMessage() : null);
                    Log.d(AppName,"ERRO " + errorText);
                    // JSONObject.quote produces an escaped, double-quoted literal, so quotes or
                    // newlines in the message cannot break the injected script; the typeof guard
                    // makes the call a no-op when the page has no onVideoError.
                    webView.evaluateJavascript("if(typeof window.onVideoError == \"function\"){window.onVideoError(" + JSONObject.quote(errorText) + ")}", new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String ret)
                        {
                            Log.d(AppName,"onVideoError: "+ret);
                        }
                    });
                }

                /**
                 * Método auxiliar para recriar o MediaItem original, útil em cenários de erro.
                 */
                private MediaItem recreateMediaItem()
                {
                    // Reconstrói o MediaItem com os mesmos parâmetros de quando foi criado originalmente.
                    return new MediaItem.Builder().setUri(myVideo).setMimeType(MimeTypes.APPLICATION_M3U8).build();
                }

                // Método para lidar com os diferentes códigos de erro
                private void handlePlaybackError(PlaybackException error)
                {
                    // Tracks retries for the whole activity, not per stream. For example, three
                    // timeouts give prepare delays of 1000, 2000 and 3000 ms; a fourth error of
                    // any kind only shows the toast.
                    if (retryCount < MAX_RETRY_ATTEMPTS)
                    {
                        retryCount++;
                        MediaItem mediaItem;
                        switch (error.errorCode)
                        {
                            // The delay grows with the attempt number (retryCount × 1000 ms).
                            // prepare() is called again on the current media item after the delay.
                            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                                // Tentar reconectar após um pequeno delay
                                handler.postDelayed(() -> player.prepare(), retryCount * 1000);
                                break;

                            // Rebuilds the item from myVideo with the HLS MIME type, as videoPlay
                            // does, and reloads it.
                            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                                // Recria o MediaItem a partir da URL original e recarrega
                                mediaItem = recreateMediaItem();
                                if (mediaItem != null) {
                                    player.setMediaItem(mediaItem);
                                    player.prepare();
                                }
                                break;

                            // Falha de decodificação, código 4003
                            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                                // Tentar novamente, pois é um problema temporário de decodificação.
                                player.prepare();
                                // Calls prepare() again immediately, with no delay.
                                break;

                            // A blocking dialog, with no delay or automatic retry; retryCount goes
                            // back to zero only when the user taps the button, which allows three
                            // more automatic retries.
                            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                                // Falha de conexão: pede ao usuário para tentar novamente
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Erro de Conexão");
                                builder.setMessage("Verifique sua conexão com a internet e tente novamente.");
                                // With cancelable off, Back or a tap outside cannot dismiss the
                                // dialog, so the button is the only way out.
                                builder.setCancelable(false); // Impede o usuário de fechar o alerta tocando fora

                                builder.setPositiveButton("TENTAR NOVAMENTE", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Ação a ser executada quando o usuário clicar no botão
                                        player.prepare();
                                        retryCount = 0;
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();
                                break;

                            // Any other error code only logs source-type errors and then calls
                            // prepare() again right away.
                            default:
                                // Erros de fonte (ex: URL inválida, 404)

                                if (error instanceof ExoPlaybackException)
                                {
                                    if (((ExoPlaybackException) error).type == ExoPlaybackException.TYPE_SOURCE)
                                    {
                                        Log.e("ExoPlayer", "Erro de fonte: " + error.getMessage());
                                    }
                                }

                                // Outros erros, tentar novamente
                                player.prepare();
                                break;
                        }
                    }
                    else
                    {
                        // Exibir mensagem de erro ao usuário após várias tentativas
                        showErrorToUser("Não foi possível reproduzir o vídeo após várias tentativas");
                    }
                }

                // Shown after MAX_RETRY_ATTEMPTS handled errors; a short toast is the only signal
                // to the user.
                private void showErrorToUser(String message)
                {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTimelineChanged(@NonNull Timeline timeline, int reason)
                {
                    Log.d(AppName,"onTimelineChanged: "+reason);
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading)
                {
                    Log.d(AppName,"onIsLoadingChanged: "+isLoading);
                }

                // Listener para mudanças nas faixas disponíveis (áudio, vídeo e legenda)
                @OptIn(markerClass = UnstableApi.class)
                @Override
                public void onTracksChanged(Tracks tracks)
                {
                    // Builds {"options":[...]}. JSONObject.append creates the array on the first
                    // entry, so when no track qualifies the result is "{}" with no options key.
                    JSONObject js = new JSONObject();
                    JSONObject it;
                    boolean active;
                    String mtype, mvalue, mwidth, mheight;

                    // The "group" number sent to the page is this loop index i, and
                    // videoTrackChange later uses it as an index into getCurrentTracks. The two
                    // match only while the track list has not changed in between.
                    for (int i=0; i < tracks.getGroups().size(); i++)
                    {
                        // Unsupported groups are skipped but still use up an index, so the group
                        // numbers in the JSON can have gaps.
                        if (tracks.getGroups().get(i).isSupported())
                        {
                            final int mtype_num = tracks.getGroups().get(i).getType();
                            for (int k=0; k < tracks.getGroups().get(i).length; k++)
                            {
                                // Marks which track in the group the player is currently using, so
                                // the page can highlight the active option.
                                active = tracks.getGroups().get(i).isTrackSelected(k);
                                mtype = "";
                                mvalue = "";
                                mwidth = "";
                                mheight = "";
                                if (mtype_num==C.TRACK_TYPE_AUDIO)
                                {
                                    mtype = "audio";
                                    // Format.language can be null. JSONObject.put with a null
                                    // value removes the key, so such an entry has no "value"
                                    // field.
                                    mvalue = tracks.getGroups().get(i).getTrackFormat(k).language;
                                }
                                if (mtype_num==C.TRACK_TYPE_VIDEO)
                                {
                                    mtype = "quality";
                                    // Bitrate is in bits per second (for example "2500000" with
                                    // width "1280" and height "720"); values the format does not
                                    // state come through as Format.NO_VALUE, "-1".
                                    mvalue = String.valueOf(tracks.getGroups().get(i).getTrackFormat(k).bitrate);
                                    mwidth = String.valueOf(tracks.getGroups().get(i).getTrackFormat(k).width);
                                    mheight = String.valueOf(tracks.getGroups().get(i).getTrackFormat(k).height);
                                }
                                if (mtype_num==C.TRACK_TYPE_TEXT)
                                {
                                    // Text tracks are reported under the type name "legend" with
                                    // their language as the value.
                                    mtype = "legend";
                                    mvalue = tracks.getGroups().get(i).getTrackFormat(k).language;
                                }

                                // C.TRACK_TYPE_AUDIO, VIDEO and TEXT are the consecutive values 1,
                                // 2 and 3, so this range admits exactly the three types named
                                // above. Other group types such as metadata add no entry.
                                if (mtype_num >= C.TRACK_TYPE_AUDIO && mtype_num <= C.TRACK_TYPE_TEXT)
                                {
                                    it = new JSONObject();
                                    try
                                    {
                                        it.put("group", i);
                                        it.put("index", k);
                                        it.put("type", mtype);
                                        it.put("value", mvalue);
                                        it.put("width", mwidth);
                                        it.put("height", mheight);
                                        it.put("active", active);
                                        // Example entry:
                                        // {"group":0,"index":2,"type":"quality","value":"2500000","width":"1280","height":"720","active":true}.
                                        js.append("options", it);
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // Overwritten on every tracks change, so videoTracksInfo always returns the
                    // latest list.
                    js_info = js.toString();
                    Log.d(AppName,js.toString());
                }
            });

            // Programação após a criação de todos os objetos
            onCreateAfter();

            // Prepare PlayerView to use ExoPlayer
            playerView.setPlayer(player);

            // Runs after the device flags are set, so here isRunningOnTV also covers the two
            // set-top box types; on those devices and on TVs the cast fields stay null.
            if (!isFiberHome && !isRunningOnTV(activity))
            {
                Log.d(AppName,"Prepare CAST variables");
                mcastContext = CastContext.getSharedInstance(activity);
                if (mcastContext != null)
                {
                    sessionManager = mcastContext.getSessionManager();
                    if(sessionManager!=null)
                    {
                        Log.d(AppName,"fechar sessão anterior");
                        // Passing true ends any session left over from an earlier run and stops
                        // playback on the receiver, so each app start begins without a cast
                        // session.
                        sessionManager.endCurrentSession(true);
                        sessionManager = mcastContext.getSessionManager();
                    }
                }
            }
        }
    }

    /**
     * Controla a visibilidade das barras de sistema (status e navegação).
     * Ele verifica a orientação atual e esconde/mostra as barras de acordo.
     */
    private void updateSystemBarsVisibility()
    {
        // The null check is needed because this also runs from onConfigurationChanged.
        if (windowInsetsController != null)
        {
            // Verifica se a orientação é horizontal (landscape).
            Configuration configuration = getResources().getConfiguration();
            // Only landscape hides the bars; portrait, and any orientation value other than
            // landscape, shows them.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Se for horizontal, esconde ambas as barras (status e navegação).
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
            else
            {
                // Se for vertical (portrait), mostra as barras novamente.
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            }
        }
    }

    /**
     * Set only when onPause stops a playing video, so onResume restarts playback only in that
     * case.
     */
    private boolean isPlaying = false;
    @Override
    protected void onPause()
    {
        super.onPause();

        // stop() rather than pause(), so the player releases its loading resources while the
        // activity is in the background; onResume therefore has to call prepare() again before
        // play().
        if (player.isPlaying())
        {
            Log.d(AppName,"onPause() -> Stop Video");
            isPlaying = true;
            player.stop();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (isPlaying)
        {
            Log.d(AppName,"onResume() -> Start Video");
            // Cleared first, so a later pause and resume cycle without playback does not restart
            // the video.
            isPlaying = false;
            playerView.setVisibility(View.VISIBLE);
            player.prepare();
            player.play();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // After release the player cannot be used again; this activity instance creates no new
        // player.
        player.release();
    }

    // Rotina de após a criação dos objetos primários
    private int mySize = RESIZE_MODE_FIT;
    /**
     * Called by onCreate after the player exists but before playerView.setPlayer; it resets the
     * resize mode to fit.
     */
    public void onCreateAfter()
    {
        mySize = RESIZE_MODE_FIT;
        if (playerView != null)
        {
            playerView.setResizeMode(mySize);
        }
    }

    /**
     * Verifica se o app está rodando em uma TV ou TV Box.
     */
    private boolean isRunningOnTV(Context context)
    {
        // Verifica o UiModeManager, a forma oficial de verificar se é uma TV.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A UI mode of television is the first test; if the service is unavailable the checks
        // below decide.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
        {
            return true;
        }

        // Como um fallback, verifica se o aparelho possui tela de toque.
        // Em TV Boxes, esta feature geralmente não existe, enquanto em celulares, sim.
        PackageManager packageManager = context.getPackageManager();
        // A device without a touchscreen feature is treated as a TV, which covers boxes that do
        // not report TV mode.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
        {
            return true;
        }

        // Dispositivos FiberHome e Infomir 4410 são tratados como TV.
        if (isFiberHome || isInfomir4410)
        {
            // These flags are false until onCreate sets them, so calls made before that point
            // cannot return true through this branch.
            return true;
        }

        return false;
    }

    /**
     * CAST
     */

    private void cast()
    {
        // Needs router and myRoute to be set, as videoCastSearch and videoCastSelect do. Selecting
        // a cast route makes the Cast framework start a session, which is then reported to
        // sessionManagerListener.
        router.selectRoute(myRoute);
    }

    private void startCastSession()
    {
        // A null session means no cast session is active, and the page is told the cast did not
        // start.
        if (mcastSession != null)
        {
            // Starting the RemoteMediaPlayer Session with the Media loaded
            MediaLoadOptions mediaLoadOptions = (new MediaLoadOptions.Builder()).setAutoplay(true).setPlayPosition(0).build();
            // Autoplay from position 0 with the stream built from myVideo, myChannel and myPgm, so
            // the caller must set those fields first.
            mcastSession.getRemoteMediaClient().load(buildMediaInfo(myVideo), mediaLoadOptions);

            // Tells the page, if it defines window.onCast, that the receiver has been asked to
            // play.
            webView.evaluateJavascript("if(typeof window.onCast == \"function\"){window.onCast(true)}", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String ret)
                {}
            });
        }
        else
        {
            webView.evaluateJavascript("if(typeof window.onCast == \"function\"){window.onCast(false)}", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String ret)
                {}
            });
        }
    }

    /**
     * Describes the URL as a live HLS stream, with the channel as title and the program as
     * subtitle shown by the receiver.
     */
    private MediaInfo buildMediaInfo(String videoUrl)
    {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, myChannel);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, myPgm);

        return new MediaInfo.Builder(videoUrl)
                .setContentType(MimeTypes.APPLICATION_M3U8)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Registered in videoCastSelect just before cast(). Only start, start-failure and started
     * events are acted on; the other callbacks do nothing.
     */
    private final SessionManagerListener<Session> sessionManagerListener = new SessionManagerListener<Session>()
    {
        @Override
        public void onSessionStarting(Session session)
        {
        }

        @Override
        public void onSessionStarted(Session session, String s)
        {
            // The current session is read from sessionManager instead of casting the Session
            // argument; startCastSession then loads the stored video.
            mcastSession = sessionManager.getCurrentCastSession();
            startCastSession();

        }

        @Override
        public void onSessionStartFailed(Session session, int i)
        {
            // Reports the failure to the page through the same onCast(false) call that
            // startCastSession uses when no session exists.
            webView.evaluateJavascript("if(typeof window.onCast == \"function\"){window.onCast(false)}", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String ret)
                {}
            });
        }

        @Override
        public void onSessionEnding(Session session)
        {}

        @Override
        public void onSessionEnded(Session session, int i)
        {}

        @Override
        public void onSessionResuming(Session session, String s)
        {}

        @Override
        public void onSessionResumed(Session session, boolean b)
        {}

        @Override
        public void onSessionResumeFailed(Session session, int i)
        {}

        @Override
        public void onSessionSuspended(Session session, int i)
        {}
    };

    // Detecção de mudança de orientação
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Orientation changes do not recreate the activity here; only the system bar visibility is
        // updated.
        super.onConfigurationChanged(newConfig);
        // Atualiza a visibilidade das barras sempre que a orientação mudar.
        updateSystemBarsVisibility();
    }

    /**
     * Reads the "ro.boot.mac" system property through reflection on the hidden
     * android.os.SystemProperties.get(String). Any reflection or invocation failure returns an
     * empty string.
     */
    public String get_MacAddress_FiberHome()
    {
        try
        {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            // get is static, so the Class object passed as the receiver is ignored.
            return (String)getMethod.invoke(systemProperties, "ro.boot.mac");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns the hardware address of the first interface that is up and not loopback and has a
     * hardware address, formatted as uppercase hex pairs joined by dashes, or an empty string if
     * none is found or an exception occurs.
     */
    public String get_MacAddress_Infomir()
    {
        try
        {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces)
            {
                // Interfaces are checked in the order NetworkInterface lists them; an up interface
                // without a hardware address is skipped and the loop moves on.
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                {
                    byte[] address = networkInterface.getHardwareAddress();
                    if (address != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < address.length; i++)
                        {
                            // %02X formats each byte as two uppercase hex digits, treating
                            // negative bytes as unsigned. The dash goes only between bytes, so a
                            // 6-byte address gives 17 characters.
                            sb.append(String.format("%02X%s", address[i], (i < address.length - 1) ? "-" : ""));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e)
        {

        }
        return "";
    }


    /*
    WEB VIEW CLIENT
     */

    // Cliente WebView personalizado para capturar erros na página
    private class CustomWebViewClient extends WebViewClient
    {
        /**
         * No action when a page starts loading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

        }

        /**
         * No action when a page finishes loading.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {

        }

        /**
         * On API 23+ this fires for errors on the main page and on subresources. The page's
         * onReceivedError handler decides what happens: if it returns false, the bundled asset
         * page is loaded instead.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // getDescription returns a CharSequence; the cast to String lets JSONObject.quote
            // escape it for the script.
            String description = (String)error.getDescription();

            webView.evaluateJavascript("if(typeof window.onReceivedError == \"function\"){window.onReceivedError(" + JSONObject.quote(description) + ")}", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String ret)
                {
                    // ret is the JSON form of the script result. A missing handler yields "null",
                    // so the fallback page loads only when the handler explicitly returns false.
                    if ("false".equals(ret))
                    {
                        webView.loadUrl("file:///android_asset/index.html");
                    }
                }
            });

        }
    }


    /*
   AREA DE CONTATO ENTRE OS OBJETOS JAVA E JAVASCRIPT DA PÁGINA WEB
     */
    public class JavaScriptInterface
    {
        /**
         * Result slots shared by the blocking getters: value for isVideoPlaying, isDeviceTv and
         * isVideoCasting, value_long for the position and duration getters.
         */
        Boolean value = false;
        long value_long = 0;

        /**
         * On TV-like devices the request is ignored and landscape is kept; on other devices only
         * "landscape" and "portrait" change anything, and any other string is ignored.
         */
        @JavascriptInterface
        public void setOrientation(final String orientation)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isRunningOnTV(activity))
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        return;
                    }

                    if (orientation.equals("landscape"))
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    else if (orientation.equals("portrait"))
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });
        }

        /**
         * The bridge thread waits on the latch until the UI thread has read isPlaying, because the
         * player has to be accessed from the thread it was created on.
         */
        @JavascriptInterface
        public boolean isVideoPlaying()
        {
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(() ->
            {
                value = player.isPlaying();
                Log.d(AppName,"isVideoPlaying(): " + value);
                latch.countDown();
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
            }
            return value;
        }

        /**
         * Finishes the activity and removes its task, so the app also leaves the recent apps list.
         */
        @JavascriptInterface
        public void exitApp()
        {
            Log.d(AppName,"Exiting Application");
            finishAndRemoveTask();
        }

        /**
         * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and a set of color names.
         */
        @JavascriptInterface
        public void setBackgroundColor(final String color)
        {
            //Chama o método para alterar a layer na página de forma segura.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Sets the color on the root layout, which shows through the transparent
                    // WebView.
                    mConstraintLayout.setBackgroundColor(Color.parseColor(color));
                }
            });
        }

        /**
         * Returns the cached string directly without switching threads; it is empty until
         * onTracksChanged has run.
         */
        @JavascriptInterface
        public String videoTracksInfo()
        {
            return js_info;
        }

        /**
         * g and i are the "group" and "index" values from videoTracksInfo. With enable true, the
         * group's track type is turned on and pinned to track i of that group. With enable false,
         * every override for every type is cleared, which returns all types to automatic
         * selection.
         */
        @JavascriptInterface
        public void videoTrackChange(final int g,final int i,final boolean enable)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(AppName,"videoTrackChange start: group " + g + " track " + i + " enable " + enable);
                    Tracks currentTracks = player.getCurrentTracks();
                    try
                    {
                        if (enable == true)
                        {
                            // setOverrideForType replaces any existing override for this track
                            // type, so only one pinned track per type is kept.
                            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                                    .setTrackTypeDisabled(currentTracks.getGroups().get(g).getType(), false)
                                    .setOverrideForType(new TrackSelectionOverride(currentTracks.getGroups().get(g).getMediaTrackGroup(), i))
                                    .build());
                        }
                        else
                        {
                            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                                    .clearOverrides()
                                    .build());
                        }
                    }
                    catch (Exception e)
                    {
                        // An out-of-range g or i fails here or inside the override and only
                        // produces this log line.
                        Log.d(AppName,"videoTrackChange error: " + e.getMessage());
                    }
                }
            });
        }

        // TryReLoad
        @JavascriptInterface
        public void tryReload()
        {
            // Loads the start page again in place of the current page.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl(mainURL);
                }
            });
        }

        @JavascriptInterface
        public void setFullScreen(boolean option)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (option)
                    {
                        // FLAG_FULLSCREEN is a window flag, separate from the inset-controller bar
                        // state managed by updateSystemBarsVisibility.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else
                    {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });
        }

        /*
        VIDEOS
         */

        @JavascriptInterface
        public void pausePlayer()
        {
            // Clears play-when-ready; the media stays prepared and the position is kept, so
            // videoResume or play() continues from there.
            runOnUiThread(() -> player.setPlayWhenReady(false));
        }

        @JavascriptInterface
        @OptIn(markerClass = UnstableApi.class)
        public void videoPlay(String url, int seek)
        {
            // Plays url as HLS. seek is a start position in milliseconds and is applied only when
            // greater than zero, so 90000 starts 1 min 30 s in.
            runOnUiThread(() ->
            {
                Log.d(AppName,"videoPlay function");
                try
                {
                    // A video that is currently playing is stopped and hidden before the new item
                    // replaces it; a paused video skips this step.
                    if (player.isPlaying())
                    {
                        player.stop();
                        playerView.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e)
                {
                }
                // Guardando informação do vídeo
                myVideo = url;
                Log.d(AppName,"Starting video: " + url);
                try
                {
                    // Attaches the player to the chosen view again in case an earlier call left it
                    // detached.
                    playerView.setPlayer(player);

                    // The MIME type is always HLS, whatever the URL's extension.
                    MediaItem mediaItem = new MediaItem.Builder()
                            .setUri(Uri.parse(url))
                            .setMimeType(MimeTypes.APPLICATION_M3U8)
                            .build();

                    player.setMediaItem(mediaItem);
                    // seekTo after prepare is allowed; the player starts loading at the new
                    // position.
                    player.prepare();

                    if (seek>0)
                    {
                        player.seekTo(seek);
                    }

                    // Each new video starts in fit mode, so a FILL choice made through videoSize
                    // does not carry over to the next stream.
                    mySize = RESIZE_MODE_FIT;
                    playerView.setResizeMode(mySize);

                    player.play();

                    // The view becomes visible only after play() has been called, and stays hidden
                    // if any step above throws.
                    playerView.setVisibility(View.VISIBLE);

                }
                catch (Exception e)
                {
                    Log.d(AppName,"Exception 2: " +e);
                }

            });
        }

        /**
         * Only the exact string "FILL" selects zoom, which crops to fill the view; any other value
         * selects fit. The choice is stored in mySize, but in portrait the view is always set to
         * fit.
         */
        @JavascriptInterface
        public void videoSize(final String type)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(AppName,"videoSize chamado com: "+type);
                    if (type.equals("FILL"))
                    {
                        mySize = RESIZE_MODE_ZOOM;
                    } else
                    {
                        mySize = RESIZE_MODE_FIT;
                    }
                    // Modo vertical é sempre fit
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        playerView.setResizeMode(RESIZE_MODE_FIT);
                    } else
                    {
                        // Modos horizontais e tv box = fit ou fill
                        playerView.setResizeMode(mySize);
                    }
                    // requestLayout makes the PlayerView lay out again with the new resize mode.
                    playerView.requestLayout();
                }
            });
        }

        /**
         * Returns the playback position in milliseconds; value_long is reset to 0 first, so a
         * value left from another getter is not returned.
         */
        @JavascriptInterface
        public long videoCurrentPosition()
        {
            value_long = 0;
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        value_long = player.getCurrentPosition();
                        latch.countDown();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
            }
            return value_long;
        }

        /**
         * Returns the duration in milliseconds, or C.TIME_UNSET while the duration is unknown, for
         * example before the media has loaded.
         */
        @JavascriptInterface
        public long videoDuration()
        {
            value_long = 0;
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        value_long = player.getDuration();
                        latch.countDown();
                    }
                    catch (Exception e)
                    {
                    }

                }
            });


            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
            }
            return value_long;
        }


        // Abre a URL informada em um aplicativo externo
        @JavascriptInterface
        public void openURL(final String url,final String package_name)
        {
            // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start the external viewer for the URL.
            runOnUiThread(()->
            {
                Context context = getApplicationContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
        }

        // Ir para um timeshift específico em segundos a partir da posicao atual
        @JavascriptInterface
        public String videoGoTo(long offset)
        {
            // offset is in seconds, relative to the current position. The target is clamped to the
            // range 0 to the content duration, the player seeks there, and the page gets
            // {"min":0,"cur":target,"max":duration} in milliseconds.
            final JSONObject js = new JSONObject();
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(() ->
            {
                try
                {
                    long p = player.getCurrentPosition();
                    long t = player.getContentDuration();
                    // Example: at 60000 ms with offset -90, p becomes -30000 and is clamped to 0;
                    // at 60000 ms with offset 30 and a duration of 80000, p becomes 90000 and is
                    // clamped to 80000.
                    long s = 1000L * offset;
                    p += s;

                    if (p<0)
                    {
                        p = 0;
                    }
                    else if (p > t)
                    {
                        p = t;
                    }

                    js.put("min", 0);
                    js.put("cur", p);
                    js.put("max", t);

                    player.seekTo(p);

                    latch.countDown();
                }
                catch (Exception e)
                {

                }
            });
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {}
            // js is filled on the UI thread before the latch is released, so the returned string
            // already contains the three fields.
            return js.toString();
        }

        @JavascriptInterface
        public void videoStop()
        {
            runOnUiThread(()->
            {
                try
                {
                    // Stops playback and releases the media but keeps the player itself, so
                    // videoPlay can reuse it.
                    player.stop();
                }
                catch (Exception e)
                {}
            });
        }

        @JavascriptInterface
        public String getDeviceID()
        {
            // Either the Android ID or, on the two set-top box types, the dashed MAC chosen in
            // onCreate.
            return myDeviceID;
        }

        @JavascriptInterface
        public boolean isFiberHomeSTB()
        {
            // True only when the manufacturer check in onCreate matched.
            return (isFiberHome);
        }

        @JavascriptInterface
        public void videoPause()
        {
            runOnUiThread(()->
            {
                try
                {
                    // Pauses while keeping the loaded media; videoResume continues from the same
                    // point.
                    player.pause();
                }
                catch (Exception e)
                {}
            });
        }

        @JavascriptInterface
        public void videoResume()
        {
            runOnUiThread(()->
            {
                try
                {
                    player.play();
                }
                catch (Exception e)
                {}
            });
        }

        /*
        CAST METHODS
         */

        @JavascriptInterface
        public void videoCastPlay(String url, String ch, String pgm, int seek)
        {
            // Stores the video details and, only if a cast session already exists, loads them on
            // the receiver from position 0. Without a session the details are kept for the next
            // session start.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Guardando informação do vídeo
                    myVideo = url;
                    myChannel = ch;
                    myPgm = pgm;
                    // Starting the RemoteMediaPlayer Session with the Media loaded
                    if (mcastSession != null)
                    {
                        MediaLoadOptions mediaLoadOptions = (new MediaLoadOptions.Builder()).setAutoplay(true).setPlayPosition(0).build();
                        mcastSession.getRemoteMediaClient().load(buildMediaInfo(myVideo), mediaLoadOptions);
                    }
                }
            });
        }

        @JavascriptInterface
        public void videoShow(boolean option)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Changes only the view's visibility; playback continues while the view is
                    // hidden.
                    if (option)
                    {
                        playerView.setVisibility(View.VISIBLE);
                    } else
                    {
                        playerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        /**
         * Runs the check on the UI thread and waits for it, so the flags set in onCreate are taken
         * into account.
         */
        @JavascriptInterface
        public boolean isDeviceTv()
        {
            final CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    value = isRunningOnTV(activity);
                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
            }
            return (value);
        }

        /**
         * Reports casting when the selected MediaRouter route is neither the default (local) route
         * nor a Bluetooth route.
         */
        @JavascriptInterface
        public boolean isVideoCasting()
        {

            final CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // This also sets the shared router field, the one that videoCastSearch and
                    // cast() use.
                    router = MediaRouter.getInstance(activity);
                    MediaRouter.RouteInfo selectedRoute = router.getSelectedRoute();
                    if (selectedRoute.isDefault())
                    {
                        value = false;
                    } else
                    {
                        if (selectedRoute.isBluetooth())
                        {
                            value = false;
                        }
                        else
                        {
                            value = true;
                        }
                    }
                    latch.countDown();
                }
            });

            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
            }
            return (value);
        }


        @JavascriptInterface
        public void videoCastStop()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Ends the current session and stops receiver playback; nothing happens if
                    // cast was never set up.
                    if (sessionManager!=null)
                    {
                        sessionManager.endCurrentSession(true);
                    }
                }
            });
        }

        /**
         * Searches for cast routes for 5 seconds and then calls window.aftervideoCastSearch with
         * {"routes":[{"id":...,"name":...}]}, or with {} when nothing was found.
         */
        @JavascriptInterface
        public void videoCastSearch()
        {
            /*
            Use this MediaRouter callback method only for searching all the available Chromecast devices.
            After search is completed you can send the list of discovered devices to the webpage via
            the global call function on your webpage
             */

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Results of an earlier search are discarded, so only routes found in this
                    // window can be selected afterwards.
                    routes.clear();
                    selector = new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO).addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();

                    router = MediaRouter.getInstance(activity);
                    callback = new MyCallback();

                    // CALLBACK_FLAG_FORCE_DISCOVERY keeps active scanning running while the
                    // callback is registered, which populates routes through MyCallback.
                    router.addCallback(selector,callback,MediaRouter.CALLBACK_FLAG_FORCE_DISCOVERY);

                    // O objetivo aqui é conseguir a lista de dispositivos no cast
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Removing the callback ends discovery, so the list sent to the page
                            // is the final one for this search.
                            router.removeCallback(callback);
                            final JSONObject js = new JSONObject();
                            for (int i=0; i < routes.size(); i++)
                            {
                                MediaRouter.RouteInfo route = routes.get(i);
                                JSONObject it = new JSONObject();
                                try
                                {
                                    it.put("id", route.getId());
                                    it.put("name", route.getName());
                                    js.append("routes", it);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // The JSON is inserted into the script as an object literal, so the
                            // page's function receives an object and not a string.
                            webView.evaluateJavascript("if(typeof window.aftervideoCastSearch == \"function\"){window.aftervideoCastSearch(" + js.toString() + ")}", new ValueCallback<String>()
                            {
                                @Override
                                public void onReceiveValue(String ret)
                                {

                                }
                            });
                        }
                    }, 5000);
                }
            });
        }

        /**
         * Finds the route with the given ID among the routes from the last search; if no route
         * matches, only the video details are stored and nothing is cast.
         */
        @JavascriptInterface
        public void videoCastSelect(final String id, final String url, String ch, String pgm)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Guardando informação do vídeo
                    myVideo = url;
                    myChannel = ch;
                    myPgm = pgm;
                    int i;
                    for (i=0; i<routes.size(); i++)
                    {
                        MediaRouter.RouteInfo route = routes.get(i);
                        if (id.equals(route.getId()))
                        {
                            myRoute = route;
                            // Parar o vídeo de fora
                            videoStop();
                            videoShow(false);

                            // Iniciar variáveis do CAST (a TV e a FiberHome não entram no Cast)
                            if (sessionManager != null)
                            {
                                // The listener is added before cast(), so it is registered when
                                // the new session reports onSessionStarted.
                                sessionManager.addSessionManagerListener(sessionManagerListener);
                                // The session may still be null here; onSessionStarted reads it
                                // again once the route's session is up.
                                mcastSession = sessionManager.getCurrentCastSession();
                            }
                            // Solicitar tocar o vídeo. Quando tocar, vai entrar no sessionManagerListener -> onSessionStarted
                            cast();
                            // Setting i to the list size ends the loop after the first match.
                            i = routes.size();
                        }
                    }
                }
            });
        }

    }
    /**
     * Collects discovered routes into routes for videoCastSearch; it is registered only during the
     * 5-second search window.
     */
    private final class MyCallback extends MediaRouter.Callback
    {
        /**
         * Adds a route unless its ID is "DEFAULT_ROUTE" or an entry with the same ID is already in
         * the list, and makes each newly added route the current myRoute.
         */
        private void updateRoutes(String name,MediaRouter.RouteInfo route)
        {
            if (route != null)
            {
                boolean bMore = true;
                if (route.getId().equals("DEFAULT_ROUTE"))
                {
                    bMore = false;
                }

                for (int i=0; i < routes.size(); i++)
                {
                    if(routes.get(i).getId().equals(route.getId()))
                    {
                        bMore = false;
                        // Setting i to the list size ends the duplicate scan at the first ID
                        // match.
                        i = routes.size();
                    }
                }
                if (bMore)
                {
                    myRoute = route;
                    routes.add(route);
                }
            }
        }

        @Override
        public void onRouteAdded(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route)
        {
            updateRoutes("onRouteAdded",route);
        }

        /**
         * Removed routes are not taken out of the list; they stay in it until the next search
         * clears it.
         */
        @Override
        public void onRouteRemoved(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route)
        {
        }
        @Override
        public void onRouteChanged(@NonNull MediaRouter router, @NonNull MediaRouter.RouteInfo route)
        {
            // A route that changes is added if it is not already listed, which catches routes
            // whose details arrive after onRouteAdded.
            updateRoutes("onRouteChanged",route);
        }
    }
}
