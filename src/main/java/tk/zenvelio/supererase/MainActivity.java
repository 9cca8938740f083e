package tk.zenvelio.supererase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.IResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx._u30e;

import com.androidx.__;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler 
{
    BillingProcessor billingProcessor;
    private InterstitialAd interstitial;
    String path;
    List<String> filesList;
    int fileCount, currentIndex, currentFileIndex;
    String currentFileName;
    ProgressDialog wipeProgress;
    Dialog progress;
    Button selFile, delFile, gpro;
    private static final int EX_FILE_PICKER_RESULT = 0;
    ProgressBar percentbar, filebar;
    TextView currfile, currname, percent;
    String content = null;
    final AlertDialog alert = null;
    private Handler progressBarHandler = new Handler();
    int add = 0;
    boolean pro = false;
    boolean failed = false;
    String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
    String price = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if(!_u30e._̍(this))
        {
            System.exit(0);
            finish();
            return ;
        }
        IResultReceiver.v4(this);
        __.DoSmth(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        billingProcessor = new BillingProcessor(MainActivity.this, "YOUR_LICENSE_KEY",
        MainActivity.this);
        pro = getSharedPreferences("SuperErasePrefs", Context.MODE_PRIVATE).getBoolean("pro", false);
        gpro = findViewById(R.id.gpro);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if(pro)
        {
            adView.setVisibility(View.GONE);
            gpro.setVisibility(View.GONE);
        }
        else
        {
            adView.loadAd(adRequest);
            interstitial.loadAd(adRequest);
        }
        selFile = findViewById(R.id.selFile);
        delFile = findViewById(R.id.delFile);
        gpro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                final View viewInflated = View.inflate(MainActivity.this, R.layout.utpro, null);
                builder.setTitle(R.string.gpro).setView(viewInflated).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.gpro) + " " + price, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int i)
                        {
                            billingProcessor.purchase(MainActivity.this, "super.erase.pro");
                        }
                    }).setNeutralButton(R.string.gres, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int i)
                        {
                            if(billingProcessor.loadOwnedPurchasesFromGoogle())
                                onPurchaseHistoryRestored();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
            }
        });
        selFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ExFilePicker exFilePicker = new ExFilePicker();
                exFilePicker.setNewFolderButtonDisabled(true);
                exFilePicker.setQuitButtonEnabled(true);
                if(!pro) // Only files, no folders, can be chosen in the free version
                    exFilePicker.setChoiceType(ExFilePicker.ChoiceType.FILES);
                exFilePicker.start(MainActivity.this, EX_FILE_PICKER_RESULT);
            }
        });
        delFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(path != null)
                {
                    AlertDialog.Builder rusure = new AlertDialog.Builder(MainActivity.this);
                    rusure.setTitle(R.string.app_name);
                    rusure.setMessage(R.string.r_u_sure);
                    rusure.setCancelable(true);
                    rusure.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, int id)
                        {
                            progress = new Dialog(MainActivity.this);
                            progress.setCancelable(false);
                            progress.setContentView(R.layout.progress);
                            progress.setTitle(getResources().getString(R.string.pm));
                            percentbar = progress.findViewById(R.id.percentprog);
                            filebar = progress.findViewById(R.id.fileprog);
                            currname = progress.findViewById(R.id.currname);
                            percent = progress.findViewById(R.id.percent);
                            currfile = progress.findViewById(R.id.currfile);
                            progress.show();
                            dialog.dismiss();
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            process();
                                        }
                                    }, 100);
                                }
                            });
                        }
                    });
                    rusure.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    rusure.create().show();
                }
                else
                    Toast.makeText(MainActivity.this, R.string.plz, Toast.LENGTH_LONG).show();
            }
        });
        Button free = findViewById(R.id.free);
        free.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(pro)
                {
                    AlertDialog.Builder rusure = new AlertDialog.Builder(MainActivity.this);
                    rusure.setTitle(R.string.app_name);
                    rusure.setMessage(R.string.r_u_sure_wipe);
                    rusure.setCancelable(true);
                    rusure.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, int id)
                        {
                            wipeProgress = new ProgressDialog(MainActivity.this);
                            wipeProgress.setTitle(getResources().getString(R.string.pt));
                            wipeProgress.setMessage(getResources().getString(R.string.pmw));
                            wipeProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            wipeProgress.setCancelable(false);
                            wipeProgress.show();
                            Thread t = new Thread()
                            {
                                public void run()
                                {
                                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                                    long bytesAvailable;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                        bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                                    else
                                        bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
                                    long megAvailable = bytesAvailable / 1048576;
                                    StringBuffer sb = new StringBuffer(1048576);
                                    for (int ix = 0; ix < 1048576; ix++)
                                        sb.append("0");
                                    content = sb.toString();
                                    File outputFile = new File(Environment.getExternalStorageDirectory() + "/se");
                                    for (int ix = 0; ix < megAvailable; ix++)
                                    {
                                        try (FileWriter writer = new FileWriter(outputFile, true))
                                        {
                                            writer.write(content);
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        wipeProgress.setProgress((int) (ix *100 /megAvailable));
                                    }
                                    outputFile.delete();
                                    wipeProgress.dismiss();
                                    donewipe();
                                }
                            };
                            t.start();
                        }
                    });
                    rusure.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    rusure.create().show();
                }
                else
                    gpro.performClick();
            }
        });
        checkPermissions();
    }
    private boolean checkPermissions()
    {
        List<String> permissionsNeeded = new ArrayList<String>();
        for(String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(permission);
        if (!permissionsNeeded.isEmpty())
        {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }
    protected void process()
    {
        Thread t = new Thread()
        {
            public void run()
            {
                currentIndex = 1;
                currentFileIndex = 0;
                failed = false;
                while (currentIndex <= fileCount)
                {
                    currentFileName = filesList.get(currentFileIndex);
                    File file = new File(path, currentFileName);
                    long length = file.length();
                    if (!pro && length > 50 *1024*1024) // Files over 50 MB are not allowed in the free version
                    {
                        final AlertDialog.Builder rusure = new AlertDialog.Builder(MainActivity.this);
                        rusure.setTitle(R.string.fileLimit);
                        rusure.setMessage(getResources().getString(R.string.usu1) + " " + currentFileName + " " + getResources().getString(R.string.usu2));
                        rusure.setCancelable(true);
                        rusure.setPositiveButton(R.string.gpro, new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, int id)
                            {
                                gpro.performClick();
                            }
                        });
                        rusure.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });
                        progressBarHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                rusure.create().show();
                            }
                        });
                        currentIndex++;
                        currentFileIndex++;
                        continue;
                    }
                    final int finalIndex = currentIndex;
                    final String finalName = currentFileName;
                    if(file.isDirectory())
                    {
                        String[] children = file.list();
                        for(int i = 0; i < children.length; i++)
                        {
                            File child = new File(file, children[i]);
                            progressBarHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    currfile.setText("File: " + finalIndex + "/" + fileCount);
                                    currname.setText(finalName);
                                    filebar.setProgress(finalIndex * 100 / fileCount);
                                }
                            });
                            delete(child, children.length, i);
                        }
                        String rename = UUID.randomUUID().toString();
                        File r = new File(path, rename);
                        if(!failed) // a folder that holds a file that could not be overwritten keeps its name
                            file.renameTo(r);
                        r.delete();
                        currentIndex++;
                        currentFileIndex++;
                        continue;
                    }
                    progressBarHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            currfile.setText("File: " + finalIndex + "/" + fileCount);
                            currname.setText(finalName);
                            filebar.setProgress(finalIndex * 100 / fileCount);
                        }
                    });
                    delete(file, 1, 0);
                    currentIndex++;
                    currentFileIndex++;
                }
                done();
            }
        };
        t.start();
    }
    protected void delete(final File f, final int div, final int add)
    {
        if(!f.isDirectory())
        {
            long length = f.length();
            if(length < 0)
                length *= -1;
            try
            {
                FileWriter writer = new FileWriter(f, false);
                writer.write("");
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                failed = true;
                return;
            }
            if(length > 1048567)//More Than 1MB
            {
                int chunks = (int) ((length + 1048566) / 1048567); // the last chunk covers the rest
                StringBuilder sb = new StringBuilder(chunks);
                for (int i = 0; i < 1048567; i++)
                    sb.append("0");
                for (int i = 0; i < chunks; i++)
                {
                    try
                    {
                        FileWriter writer = new FileWriter(f, true);
                        writer.write(sb.toString());
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        failed = true;
                        return;
                    }
                    final int finalI = i;
                    progressBarHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            percentbar.setProgress(add * 100 / div + (finalI * 100 / chunks) / div);
                            percent.setText(String.valueOf(add * 100 / div + (finalI * 100 / chunks) / div) + "%");
                        }
                    });
                }
            }
            else
            {
                StringBuilder sb = new StringBuilder((int) length);
                for (int i = 0; i < length; i++)
                    sb.append("0");
                try
                {
                    FileWriter writer = new FileWriter(f, true);
                    writer.write(sb.toString());
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    failed = true;
                    return;
                }
                progressBarHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        percentbar.setProgress(100);
                        percent.setText("100%");
                    }
                });
            }
            String rename = UUID.randomUUID().toString();
            File r = new File(path, rename);
            f.renameTo(r);
            r.delete();
            MediaScannerConnection.scanFile(this, new String[]
             {
                f.toString()
            }, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {
                    }
                });
            MediaScannerConnection.scanFile(this, new String[]
             {
                r.toString()
            }, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {
                    }
                });
        }
        else if(f.isDirectory())
        {
            String[] children = f.list();
            for(int i = 0; i < children.length; i++)
                delete(new File(f, children[i]), 1, 1);
            String rename = UUID.randomUUID().toString();
            File r = new File(f.getParentFile(), rename);
            if(!failed)
                f.renameTo(r);
            r.delete();
        }
    }
    protected void done()
    {
        path = null;
        final AlertDialog.Builder doneA = new AlertDialog.Builder(this);
        doneA.setMessage(failed ? R.string.failed : R.string.done);
        doneA.setCancelable(true);
        doneA.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(progress == null) // the screen was destroyed while erasing
                    return;
                progress.dismiss();
                delFile.setClickable(false);
                delFile.setEnabled(false);
                TextView tv = findViewById(R.id.selFileText);
                tv.setText(R.string.no_files);
                doneA.create().show();
            }
        });
    }
    protected void donewipe()
    {
        final AlertDialog.Builder doneA = new AlertDialog.Builder(this);
        doneA.setMessage(R.string.done);
        doneA.setCancelable(true);
        doneA.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                doneA.create().show();
            }
        });
    }
    @Override
    public void onBillingInitialized()
    {
        SkuDetails sku = billingProcessor.getPurchaseListingDetails("super.erase.pro");
        price = sku.priceText;
    }
    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        if(productId.contains("super.erase.pro"))
        {
            SharedPreferences sharedPref = getSharedPreferences("SuperErasePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("pro", true);
            editor.apply();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                recreate();
            else 
            {
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        }
    }
    @Override
    public void onPurchaseHistoryRestored()
    {
        for(String sku : billingProcessor.listOwnedProducts())
        {
            if(sku.contains("super.erase.pro") && !pro)
            {
                SharedPreferences sharedPref = getSharedPreferences("SuperErasePrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pro", true);
                editor.apply();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    recreate();
                else 
                {
                    Intent in = getIntent();
                    finish();
                    startActivity(in);
                }
            }
        }
    }
    @Override
    public void onBillingError(int errorCode, Throwable error)
    { }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(progress != null)
        {
            progress.dismiss();
            progress = null;
        }
        if (billingProcessor != null)
            billingProcessor.release();
    }
    public void displayInterstitial()
    {
        if (interstitial.isLoaded())
            interstitial.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == EX_FILE_PICKER_RESULT)
            if(data != null)
            {
                ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
                if(result != null && result.getCount() > 0)
                {
                    TextView tv = findViewById(R.id.selFileText);
                    StringBuffer strbuf = new StringBuffer();
                    StringBuffer strbufShow = new StringBuffer();
                    for (int i = 0; i < result.getCount(); i++)
                    {
                        strbuf.append(result.getNames().get(i));
                        strbufShow.append(result.getNames().get(i));
                        if (i < result.getCount() - 1)
                            strbuf.append("/"); // no file name holds a slash
                        if (i < result.getCount() - 1)
                            strbufShow.append("\n");
                    }
                    tv.setText(getString(R.string.selectedF) + "\n" + strbufShow.toString());
                    filesList = Arrays.asList(strbuf.toString().split("/"));
                    fileCount = result.getCount();
                    path = result.getPath();
                    delFile.setClickable(true);
                    delFile.setEnabled(true);
                    if (!pro && interstitial.isLoaded()) // Only show ads in the free version
                        displayInterstitial();
                }
            }
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_about)
        {
            Intent i = new Intent(this, About.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
