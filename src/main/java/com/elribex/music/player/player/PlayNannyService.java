/*
 * Service with no binding interface and no behaviour of its own; RemotePlayerService starts it
 * when created.
 */
package com.elribex.music.player.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PlayNannyService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
