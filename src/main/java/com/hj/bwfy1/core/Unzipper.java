/*
 * Runs on its own thread to extract a zip archive into the "res" folder under AppConfig.appRoot,
 * then deletes the archive. Entries whose canonical path would fall outside that folder are
 * skipped. While it writes, it posts what=1 messages to the owner's handler carrying the
 * uncompressed bytes written so far, divided by 10000, against a progress-bar maximum taken from
 * the archive size. On success it posts what=2 with the archive's base name.
 */
package com.hj.bwfy1.core;

import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * <p>
 * 标题：解压缩线程
 * </p>
 * <p>
 * 功能：对原资料包解压缩
 * </p>
 * 
 */
final class Unzipper extends Thread {
    @Override
    public final void run() {
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        try {
            // The archive name without its extension, e.g. "pack.zip" gives "pack"; it is sent
            // with the final message. A name with no dot makes substring throw, and the catch
            // below takes that, so no final message is sent.
            String name = zipFile.getName().substring(0,
                    zipFile.getName().lastIndexOf("."));
            // The maximum uses the same units of 10000 bytes as arg1 below, after dividing by
            // owner.ratio; e.g. 5,000,000 bytes with ratio 0.5 gives 1000.
            this.owner.progressBar
                    .setMax((int) (this.zipFile.length() / owner.ratio / 10000f));
            String zipName = zipFile.getPath();
            String zipPath = AppConfig.appRoot + "/res/";
            File baseDir = new File(zipPath);

            zis = new ZipInputStream(new FileInputStream(zipName));
            ZipEntry entry = null;
            // Counts bytes across every entry, not per file, so progress keeps rising over the
            // whole archive.
            long length = 0;
            while ((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();
                // 解压后的文件是文件夹时创建文件夹
                if (entry.isDirectory()) {
                    // Drops the trailing slash of a folder entry, e.g. "maps/" becomes "maps".
                    fileName = fileName.substring(0, fileName.length() - 1);
                    String dirPath = zipPath + File.separator + fileName;
                    File mf = new File(dirPath);
                    // Entries such as "../x" resolve outside res and are passed over without being
                    // created.
                    if (!isInside(baseDir, mf)) {
                        continue;
                    }
                    mf.mkdirs();
                }
                // 解压后的是文件时创建对应的文件
                else {
                    File entryFile = new File(zipPath + File.separator + fileName);
                    if (!isInside(baseDir, entryFile)) {
                        continue;
                    }
                    // An existing file, such as one a failed import left cut short, is written
                    // again; its folder is made when no folder entry came before it.
                    entryFile.getParentFile().mkdirs();
                    entryFile.createNewFile();
                    // 把解压出来的文件存到指定目录
                    bos = new BufferedOutputStream(
                            new FileOutputStream(entryFile), 8192);
                    int count;
                    byte[] buffer = new byte[8192];
                    // The stream returns only the current entry's bytes and gives -1 at that
                    // entry's end.
                    while ((count = zis.read(buffer)) != -1) {
                        bos.write(buffer, 0, count);
                        bos.flush();
                        // 发送消息，按长度的1/10000来计算进度
                        length += count;
                        Message msg = new Message();
                        msg.what = 1;
                        // Uses integer division of the running total, e.g. 123,456 bytes gives 12.
                        msg.arg1 = (int) (length / 10000);
                        this.owner.handler.sendMessage(msg);
                    }
                    bos.close();
                }
            }
            zis.close();

            // 发送消息，结束进度条
            Message msg = new Message();
            // what=2 tells the handler to end the progress display; obj carries the base name.
            msg.what = 2;
            msg.obj = name;
            this.owner.handler.sendMessage(msg);

            // 删除原资料包
            zipFile.delete();
        } catch (Exception e) {
            // Errors are only printed; the owner gets no message for them.
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
                if (zis != null) zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is added so that
     * "/x/res2" is not taken as inside "/x/res", while the base itself counts as inside.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath)
                || targetPath.startsWith(basePath.endsWith(File.separator)
                        ? basePath : basePath + File.separator);
    }

    /**
     * Only stores its arguments; the work begins when start() runs run().
     */
    Unzipper(ImportController controller, File file) {
        this.owner = controller;
        this.zipFile = file;
    }

    final File zipFile;
    final ImportController owner;
}
