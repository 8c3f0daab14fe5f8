// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: debugger setting for one placement.
package com.anythink.core.api;

public class ATDebuggerConfig {
    private final int networkFirmId;

    private ATDebuggerConfig(int networkFirmId) {
        this.networkFirmId = networkFirmId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public static class Builder {
        private final int networkFirmId;

        public Builder(int networkFirmId) {
            this.networkFirmId = networkFirmId;
        }

        public ATDebuggerConfig build() {
            return new ATDebuggerConfig(networkFirmId);
        }
    }
}
