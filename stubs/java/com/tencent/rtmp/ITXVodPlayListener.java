// Stand-in for the Tencent LiteAV player (com.tencent.rtmp), written for this project.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    /** event: a TXLiveConstants.PLAY_EVT_* / PLAY_ERR_* code; param holds the EVT_* keys. */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
