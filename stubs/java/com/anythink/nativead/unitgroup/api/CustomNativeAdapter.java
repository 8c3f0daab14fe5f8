// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: base of a custom native network adapter.
// Nothing in this build's stand-in SDK loads adapters; the class lets the app's adapters compile and run alone.
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
