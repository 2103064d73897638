/*
 * Walks /sdcard on a background thread that the constructor starts. It posts every entry name to
 * the browser's handler with what 4. When a file named bwfy1_<part>.hj turns up, it stores that
 * file in selectedFile, posts what 3 and pauses until resume() is called. The files of a directory
 * are handled before its subdirectories, which are then scanned depth-first in listing order. The
 * handler gets what 5 when the whole walk ends.
 */
package com.hj.bwfy1.view;

import android.os.Message;

import java.io.File;
import java.util.LinkedList;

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
        Message message = new Message();
        message.what = 5;
        explorer.handler.sendMessage(message);
    }

    private void scanDirectory(File file)
    {
        // listFiles returns null for a path that is not a directory or can't be read, and such
        // paths and empty directories end that branch.
        File[] entries = file.listFiles();
        if(entries != null && entries.length != 0)
        {
            LinkedList<File> directories = new LinkedList<File>();
            for(File entry : entries)
            {
                Message message = new Message();
                message.obj = entry.getName();
                message.what = 4;
                explorer.handler.sendMessage(message);
                // The part is read from bookInfo for each entry, so with part 2 only bwfy1_2.hj
                // matches.
                if(entry.isFile() && entry.getName().equals("bwfy1_" + explorer.bookInfo.getPart() + ".hj"))
                {
                    explorer.selectedFile = entry;
                    Message found = new Message();
                    found.what = 3;
                    explorer.handler.sendMessage(found);
                    // block the scan until resume() is called
                    synchronized(this)
                    {
                        try
                        {
                            while(waiting) wait();
                            waiting = true;
                        }
                        catch(InterruptedException e)
                        {
                            // An interrupt is printed, and the scan goes on past this match.
                            e.printStackTrace();
                        }
                    }
                } else
                if(entry.isDirectory())
                    directories.add(entry);
            }

            // Subdirectories are collected first, so every entry at this level is reported before
            // the scan descends.
            for(File directory : directories)
                scanDirectory(directory);

        }
    }

    Thread thread;
    boolean waiting;
    final FileBrowserView explorer;

    public FileScanner(FileBrowserView fileexplorer)
    {
        super();
        explorer = fileexplorer;
        waiting = true;
        // The thread starts last, after explorer and waiting are set, because run() reads both.
        thread = new Thread(this);
        thread.start();
    }
}
