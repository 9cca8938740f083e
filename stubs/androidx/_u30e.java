// Stand-in for outside code that no registry serves: the start gate that MainActivity.onCreate calls.
// It answers whether the app runs as its own package: the context's package name is its class's package.
package androidx;

import android.content.Context;

public class _u30e
{
    public static boolean _̍(Context context)
    {
        return context.getPackageName().equals(context.getClass().getPackage().getName());
    }
}
