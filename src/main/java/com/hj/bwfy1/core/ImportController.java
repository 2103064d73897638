/*
 * Starts importing a downloaded file. The constructor posts message 0 so that ImportHandler shows
 * the progress panel. startImport then runs the Unzipper thread built here.
 */
package com.hj.bwfy1.core;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.hj.bwfy1.view.BookView;

import java.io.File;

public final class ImportController {
    public Handler handler;
    private Thread worker;
    BookView readerView;
    SeekBar progressBar;
    float ratio = 0.87f;

    public ImportController(File file, BookView view) {
        handler = new ImportHandler(this);
        progressBar = view.getProgressBar();

        readerView = view;

        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);

        // The thread only runs once startImport is called, and a Thread can be started only once.
        worker = new Unzipper(this, file);
    }

    public final void startImport() {
        worker.start();
    }

}
