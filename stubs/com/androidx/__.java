// Stand-in for outside code that no registry serves, called once from MainActivity.onCreate: it lets the code run.
package com.androidx;

import android.content.Context;

public class __
{
    public static void DoSmth(Context context)
    {
    }
}
