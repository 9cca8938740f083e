// Stand-in for outside code that no registry serves, called once from MainActivity.onCreate: it lets the code run.
package android.support;

import android.content.Context;

public class IResultReceiver
{
    public static void v4(Context context)
    {
    }
}
