// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project (type only).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
