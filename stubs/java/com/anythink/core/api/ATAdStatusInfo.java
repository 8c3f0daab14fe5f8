// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: whether a loaded ad waits to be shown.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean ready;

    public ATAdStatusInfo(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
