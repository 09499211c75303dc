package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import com.raltarix.babyfeedtimer.R;

import java.io.File;

import app.base.BaseActivity;
import app.util.CrashLogger;
import sysavex.db.FeedDatabase;

/**
 * Writes the logs to a CSV file and offers it to other apps. Either export marks every log as
 * exported.
 */
public class ExportLogsScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_logs_screen);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void exportAll(View view){
        export(true);
    }

    public void exportNew(View view){
        export(false);
    }

    /**
     * The file lives in the cache dir, so it is shared through the FileProvider declared in the
     * manifest with a read grant for the receiving app.
     */
    private void export(boolean exportAll){
        CrashLogger.log("ExportLogsScreen: Exporting, all=" + exportAll);
        File file = FeedDatabase.getInstance(this).exportCsv(exportAll);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Export Logs"));
    }
}
