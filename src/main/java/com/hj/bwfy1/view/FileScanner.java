package com.hj.bwfy1.view;

import android.os.Message;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Scans /sdcard on its own thread, started by the constructor. Handler codes are 4 for each entry
 * name, 3 for a matching file and 5 when the scan finishes.
 */
final class FileScanner implements Runnable
{

    /**
     * Clears the flag and wakes the scan thread. The scan sets waiting back to true after each
     * wake, so every match blocks.
     */
    public final synchronized void resume()
    {
        waiting = false;
        notify();
    }

    @Override
    public final void run()
    {
        File file = new File("/sdcard");
        scanDirectory(file);
        android.os.Message message = new android.os.Message();
        message.what = 5;
        explorer.handler.sendMessage(message);
    }

    private void scanDirectory(File file)
    {
        File afile[] = file.listFiles();
        // listFiles returns null for a non-directory or unreadable path. Empty and null listings
        // both end this branch.
        if(afile != null && afile.length != 0)
        {
            LinkedList linkedlist = new LinkedList();
            File afile1[] = afile;
            int i = afile1.length;
            for(int j = 0; j < i; j++)
            {
                File file1 = afile1[j];
                android.os.Message message = new android.os.Message();
                message.obj = file1.getName();
                message.what = 4;
                explorer.handler.sendMessage(message);
                // The match is "bwfy1_" + book id + ".hj", e.g. id 12 gives "bwfy1_12.hj".
                if(file1.isFile() && file1.getName().equals((new StringBuilder("bwfy1_")).append(explorer.bookInfo.getPart()).append(".hj").toString()))
                {
                    // selectedFile is set before message 3 is sent, so the handler can read it.
                    explorer.selectedFile = file1;
                    android.os.Message message1 = new android.os.Message();
                    message1.what = 3;
                    explorer.handler.sendMessage(message1);
                    // block the scan until resume() is called
                    synchronized(this)
                    {
                        try
                        {
                            // The loop re-checks the flag after each wake. If resume() already
                            // ran, the scan does not wait at all.
                            for(; waiting; wait());
                            waiting = true;
                        }
                        catch(InterruptedException interruptedexception)
                        {
                            // After an interrupt, scanning simply goes on.
                            interruptedexception.printStackTrace();
                        }
                    }
                } else
                if(file1.isDirectory())
                    linkedlist.add(file1);
            }

            File file2;
            // Subdirectories are scanned only after every entry of this directory has been
            // reported.
            for(Iterator iterator = linkedlist.iterator(); iterator.hasNext(); scanDirectory(file2))
                file2 = (File)iterator.next();

        }
    }

    Thread thread;
    boolean waiting;
    final FileBrowserView explorer;

    public FileScanner(FileBrowserView fileexplorer)
    {
        super();
        explorer = fileexplorer;
        // The flag must be true before the thread starts so the first match blocks.
        waiting = true;
        Thread thread1 = new Thread(this);
        thread = thread1;
        thread1.start();
    }
}
