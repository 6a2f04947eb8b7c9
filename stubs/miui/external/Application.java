// Stand-in for MIUI's external Application (Xiaomi's framework, served by no registry): an application that creates
// its delegate when it is attached and hands its attach and create on to it.
package miui.external;

import android.content.Context;

public abstract class Application extends android.app.Application {
    private ApplicationDelegate mDelegate;

    public abstract ApplicationDelegate onCreateApplicationDelegate();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mDelegate = onCreateApplicationDelegate();
        mDelegate.attach(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate.onCreate();
    }
}
