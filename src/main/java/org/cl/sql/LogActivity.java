/*
 * Shows a text file named by the launching intent in a scrollable text view, reading the whole
 * file on the main thread. A missing file or a read error is reported with a toast and leaves the
 * view empty.
 */
package org.cl.sql;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LogActivity extends AppCompatActivity {
    private TextView view;

    /**
     * Gives every line a trailing newline, so a file with lines "a" and "b" shows "a\nb\n". Any
     * exception, including one on open, becomes a short toast with its message.
     */
    private void LoadFile(File logFile)
    {
        try
        {
            String result = "";
            FileReader reader = new FileReader(logFile);
            BufferedReader bufferReader = new BufferedReader(reader);
            String line;
            while ((line = bufferReader.readLine()) != null)
            {
                result += line + "\n";
            }
            view.setText(result);
            bufferReader.close();
            reader.close();
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        ThemeChange.SetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("日志");

        view = findViewById(R.id.logTextView);
        // Lets the plain TextView scroll long logs without a ScrollView.
        view.setMovementMethod(ScrollingMovementMethod.getInstance());

        Intent intent = getIntent();
        String filePath = intent.getStringExtra("file_path");
        // The caller may hide the up arrow by passing false; when the extra is absent, the arrow
        // shows.
        boolean isShowBack = intent.getBooleanExtra("isShowBack", true);
        actionBar.setHomeButtonEnabled(isShowBack);
        actionBar.setDisplayHomeAsUpEnabled(isShowBack);
        File logFile = new File(filePath);
        if (!logFile.exists())
        {
            Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
        else
        {
            LoadFile(logFile);
        }
    }
}
