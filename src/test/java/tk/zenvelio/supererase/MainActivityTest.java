package tk.zenvelio.supererase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * JUnit builds the class anew for each test, so each test gets a fresh store, and markOwned on
     * it changes what the app sees from then on.
     */
    private final PlayStoreBillingService store = new PlayStoreBillingService();
    /**
     * Holds the files each test creates; select reports this path to the activity as the folder
     * the user picked in.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "chosen");

    private MainActivity start()
    {
        return Start.start(store).get();
    }

    private static SharedPreferences prefs()
    {
        // Tests read and write the "pro" key of this preference file as the activity's own pro
        // flag.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SuperErasePrefs", Context.MODE_PRIVATE);
    }

    private MainActivity startPro()
    {
        // commit writes at once, unlike apply, so the flag is stored before start() builds the
        // activity.
        prefs().edit().putBoolean("pro", true).commit();
        return start();
    }

    private static boolean isPro()
    {
        return prefs().getBoolean("pro", false);
    }

    private void file(String name, String content) throws IOException
    {
        File file = new File(dir, name);
        // Creates any missing folders, so a name like folder/sub/y.txt builds nested paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    /** Picks the names in ExFilePicker's screen and hands its result back; returns the intent that opened it. */
    private Intent select(MainActivity activity, String... names)
    {
        // Robolectric only records the picker start, so the result is fed back by hand as if the
        // user had picked these names inside dir.
        activity.selFile.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(ExFilePicker.EXTRA_RESULT, new ExFilePickerResult(dir.getPath(), Arrays.asList(names))));
        return picker;
    }

    /** Selects the names, confirms Erase and waits for the job to be done. */
    private Intent erase(MainActivity activity, String... names) throws InterruptedException
    {
        Intent picker = select(activity, names);
        activity.delFile.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Done");
        return picker;
    }

    private static void click(int button)
    {
        // Idles first so a dialog shown through a posted message exists before its button is
        // pressed.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles again so whatever the click posted has run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread until the job's threads are through and the dialog with this message shows. */
    private static void awaitDialog(String message) throws InterruptedException
    {
        // At most 1000 rounds of 10 ms, about ten seconds. The job runs on other threads, and the
        // main looper only advances when the test runs it.
        for (int i = 0; i < 1000; i++)
        {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null" instead of throwing, so a dialog
            // without a message just keeps the loop going.
            if (dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage())))
                return;
            Thread.sleep(10);
        }
        fail("no dialog " + message);
    }

    private static String title(Dialog dialog)
    {
        return shadowOf(dialog).getTitle().toString();
    }

    private static String text(MainActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsFreeMainScreenAndAsksForStorage()
    {
        MainActivity activity = start();
        assertEquals("Ad", text(activity, R.id.adView));
        assertEquals(View.VISIBLE, activity.gpro.getVisibility());
        assertEquals("No files selected", text(activity, R.id.selFileText));
        // The order of the two permissions matters to this list comparison.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("$1.99", activity.price);
    }

    @Test
    public void aboutMenuOpensAboutScreen()
    {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        // About has no layout, so its TextView is the first child of the content frame.
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals(about.getString(R.string.about_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void selectListsChosenFilesEnablesEraseAndShowsInterstitial()
    {
        MainActivity activity = start();
        // Disabled first, so the check below proves that selecting enabled it.
        activity.delFile.setEnabled(false);
        Intent picker = select(activity, "a.txt", "b.txt");
        // Free mode limits the picker to files; the pro folder test gets ALL.
        assertEquals(ExFilePicker.ChoiceType.FILES, picker.getSerializableExtra("CHOICE_TYPE"));
        // The recorded intent must be able to start ExFilePickerActivity without it finishing at
        // once.
        assertFalse(Robolectric.buildActivity(ExFilePickerActivity.class, picker).setup().get().isFinishing());
        assertEquals("Selected:\na.txt\nb.txt", text(activity, R.id.selFileText));
        assertTrue(activity.delFile.isEnabled());
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseWithNothingSelectedAsksToSelect()
    {
        start().delFile.performClick();
        assertEquals("Please select files first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseOverwritesAndRemovesChosenFilesOnly() throws Exception
    {
        // The leading space and the comma check that each chosen name is taken whole: only " a,
        // b.txt" may go, while the look-alike "a, b.txt" must stay.
        file(" a, b.txt", "secret a");
        file("a, b.txt", "keep");
        File written = new File(Environment.getExternalStorageDirectory(), "written");
        try (RandomAccessFile big = new RandomAccessFile(written, "rw"))
        {
            // 1048567 + 10 is 1048577 bytes, one more than 1048576.
            big.setLength(1048567 + 10); // just over one chunk
        }
        // Deleting c.bin removes only the link, so written keeps what was written through it.
        Files.createSymbolicLink(new File(dir, "c.bin").toPath(), written.toPath()); // what the erase writes stays readable
        MainActivity activity = start();
        erase(activity, "c.bin", " a, b.txt");
        // Only the look-alike is left; the c.bin link is gone too.
        assertEquals(Arrays.asList("a, b.txt"), Arrays.asList(dir.list()));
        // Overwriting through the link must not shrink the target below its starting size.
        assertTrue(written.length() >= 1048567 + 10);
        // Counter and name show the last of the two files, in the order they were chosen.
        assertEquals("File: 2/2", activity.currfile.getText().toString());
        assertEquals(" a, b.txt", activity.currname.getText().toString());
        assertEquals("100%", activity.percent.getText().toString());
        // When the job ends, the selection resets and Erase is disabled again.
        assertEquals("No files selected", text(activity, R.id.selFileText));
        assertFalse(activity.delFile.isEnabled());
    }

    @Test
    public void eraseEndsWithoutCrashWhenTheScreenIsRecreated() throws Exception
    {
        // A crash on the job's threads would otherwise go unseen by this test. Crashes are
        // collected here from any thread, hence the thread-safe list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        file("a.txt", "secret a");
        ActivityController<MainActivity> controller = Start.start(store);
        MainActivity activity = controller.get();
        select(activity, "a.txt");
        activity.delFile.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // Recreates the activity mid-job. The loop below keeps polling the old instance until its
        // path field turns null, at most about ten seconds.
        controller.recreate();
        for (int i = 0; i < 1000 && activity.path != null; i++)
        {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(10);
        }
        Thread.sleep(300); // done() runs on after the selection is cleared
        ShadowLooper.idleMainLooper();
        // The handler is put back before the asserts, so a failing assert does not leave it set
        // for later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Compared with an empty list, so any collected crash shows in the failure message.
        assertEquals(Arrays.asList(), crashes);
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void freeVersionLeavesFilesOver50MBAndOffersPro() throws Exception
    {
        file("small.txt", "secret");
        try (RandomAccessFile big = new RandomAccessFile(new File(dir, "big.bin"), "rw"))
        {
            // 50 * 1024 * 1024 + 1 is 52428801 bytes, one byte over the free limit, so this file
            // must stay.
            big.setLength(50 * 1024 * 1024 + 1);
        }
        MainActivity activity = start();
        erase(activity, "big.bin", "small.txt");
        assertEquals(Arrays.asList("big.bin"), Arrays.asList(dir.list()));
        boolean offered = false;
        // "Done" shows after the offer, so every dialog shown is searched, not only the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            offered |= title(dialog).equals("File too large");
        assertTrue(offered);
    }

    @Test
    public void proErasesChosenFolderWithItsContents() throws Exception
    {
        file("folder/x.txt", "secret x");
        file("folder/sub/y.txt", "secret y");
        file("other.txt", "keep");
        MainActivity activity = startPro();
        // Pro lets the picker choose folders as well as files. Erasing the chosen folder removes
        // everything beneath it, and the sibling file stays.
        assertEquals(ExFilePicker.ChoiceType.ALL, erase(activity, "folder").getSerializableExtra("CHOICE_TYPE"));
        assertEquals(Arrays.asList("other.txt"), Arrays.asList(dir.list()));
    }

    @Test
    public void proWipeWritesZerosForTheFreeSpaceThenDeletesThem() throws Exception
    {
        File storage = Environment.getExternalStorageDirectory();
        // All 512 blocks count as both free and available, so the whole 2 MB is what the wipe
        // fills.
        ShadowStatFs.registerStats(storage, 512, 512, 512); // 512 blocks of 4 kB: 2 MB
        File written = new File(storage, "written");
        written.createNewFile();
        // The link named se stands where the wipe writes its fill, so the data lands in written,
        // which survives when se is deleted.
        Files.createSymbolicLink(new File(storage, "se").toPath(), written.toPath());
        MainActivity activity = startPro();
        activity.findViewById(R.id.free).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Done");
        assertFalse(new File(storage, "se").exists());
        // 2 * 1048576 is 2097152 bytes, the whole free space.
        assertEquals(2 * 1048576, written.length());
        // Byte 1048575, the last of the first 1048576, is compared with the character '0', value
        // 48.
        assertEquals('0', Files.readAllBytes(written.toPath())[1048575]);
        // The wipe's progress dialog must be dismissed once it ends.
        assertFalse(activity.wipeProgress.isShowing());
    }

    @Test
    public void freeWipeOpensGoPro()
    {
        start().findViewById(R.id.free).performClick();
        // Free users get the Go Pro dialog instead of a wipe.
        assertEquals("Go Pro", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void goProShowsPriceAndBuyingThroughTheStoreLeavesTheAppFree()
    {
        MainActivity activity = start();
        activity.gpro.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go Pro $1.99", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(isPro());
        assertEquals(View.VISIBLE, activity.gpro.getVisibility());
        activity.gpro.performClick();
        // The negative button only closes the dialog.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void productOwnedInTheStoreUnlocksProOnStart()
    {
        // Marked before start, so the ownership check made while starting finds it.
        store.markOwned("super.erase.pro");
        MainActivity activity = start();
        assertTrue(isPro());
        assertEquals(View.GONE, activity.gpro.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void restoreUnlocksProOnceTheStoreOwnsIt()
    {
        MainActivity activity = start();
        store.markOwned("super.erase.pro");
        activity.gpro.performClick();
        // The neutral button restores: the store now reports the product marked after start.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(isPro());
    }

    @Test
    public void buyingWhatTheStoreOwnsUnlocksPro()
    {
        ActivityController<MainActivity> controller = Start.start(store);
        store.markOwned("super.erase.pro");
        controller.get().gpro.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(isPro());
        assertEquals(View.GONE, controller.get().gpro.getVisibility());
    }
}
