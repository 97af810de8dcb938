package com.example.teste123;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;

import androidx.media3.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

// Exemplo (não é teste): inicia a MainActivity como o launcher no aparelho padrão do Robolectric,
// com o substituto do CAST, e mostra o que subiu. Rodar: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        // O aparelho padrão do Robolectric não tem ANDROID_ID; um aparelho de verdade sempre tem
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        Launch app = new Launch();
        PlayerView first = app.activity.findViewById(R.id.player_view);
        System.out.println("URL carregada.: " + app.page.getLastLoadedUrl());
        System.out.println("Bridge........: " + (app.bridge != null ? "sim" : "não"));
        System.out.println("Device ID.....: " + app.bridge.getDeviceID());
        System.out.println("Orientação....: " + (app.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "retrato" : "paisagem"));
        System.out.println("PlayerView....: " + (first.getPlayer() != null ? "player_view" : "player_view2")
                + (first.getVisibility() == View.VISIBLE ? "" : " (escondido até o videoPlay)"));
    }
}
