package tk.zenvelio.supererase;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host, Robolectric, as a phone would, and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    /** Does the host's part: serves the billing stand-in as the Play Store's service, then starts MainActivity. */
    static ActivityController<MainActivity> start(PlayStoreBillingService store)
    {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Any AsyncTask started from here on runs its work right on the calling thread instead of
        // a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity posted to the main thread during setup, so its state is settled
        // before a test looks at it.
        shadowOf(application.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void mainScreen()
    {
        print(start(new PlayStoreBillingService()).get().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent)
    {
        // Invisible and gone views are skipped with all their children, so the dump lists only
        // what is shown.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        // Each level of children is indented two more spaces.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
