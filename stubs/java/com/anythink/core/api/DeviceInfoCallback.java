// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project.
package com.anythink.core.api;

public interface DeviceInfoCallback {
    void deviceInfo(String info);
}
