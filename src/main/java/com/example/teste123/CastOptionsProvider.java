package com.example.teste123;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

// Opções do CAST, lidas pelo CastContext a partir do meta-data do manifesto
public class CastOptionsProvider implements OptionsProvider
{
    @Override
    public CastOptions getCastOptions(Context context)
    {
        // O app envia HLS simples com MediaInfo: basta o receptor padrão
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context)
    {
        return null;
    }
}
