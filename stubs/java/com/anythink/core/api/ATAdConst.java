// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
package com.anythink.core.api;

public final class ATAdConst {
    private ATAdConst() {
    }

    public enum CURRENCY {
        RMB_CENT
    }
}
