// Stand-in: RemoteMediaClient of Google Play services' Cast framework (the host program is not on
// these machines). Keeps the media it was given to load, as the receiver would play it.
package com.example.teste123.standin;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
public class ShadowRemoteMediaClient
{
    private MediaInfo mediaInfo;

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options)
    {
        this.mediaInfo = mediaInfo;
        return null;
    }

    @Implementation
    protected MediaInfo getMediaInfo()
    {
        return mediaInfo;
    }
}
