// Stand-in for the mail-activation SDK's resource lookup (cn.evledex.automail, served by no registry): the SDK ships no R
// class and finds its layouts, ids and strings by name in the host app's resources (0 when the app has none).
package cn.evledex.automail.utils;

import android.content.Context;

public final class ResourceUtil {
    public enum ResourceType {
        Layout("layout"), Id("id"), String("string"), Drawable("drawable"), Color("color"), Style("style");

        final String typeName;

        ResourceType(String typeName) {
            this.typeName = typeName;
        }
    }

    private ResourceUtil() {
    }

    public static int getResourceId(Context context, String name, ResourceType type) {
        return context.getResources().getIdentifier(name, type.typeName, context.getPackageName());
    }
}
