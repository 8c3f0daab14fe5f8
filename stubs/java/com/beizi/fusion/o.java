// Stand-in for the Beizi ad SDK (com.beizi.fusion), written for this project: listener of the express native ad n.
// a(View) loaded, a(int) failed, c() clicked, b() closed, a() shown, b(View) closed with its view.
package com.beizi.fusion;

import android.view.View;

public interface o {
    void a(View adView);

    void a(int errorCode);

    void c();

    void b();

    void a();

    void b(View adView);
}
