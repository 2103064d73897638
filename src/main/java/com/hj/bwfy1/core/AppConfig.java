/*
 * Holds process-wide static settings: screen metrics, the storage paths of the book parts and the
 * decrypted part list. readPartList fills partList from one part folder's encrypted list file.
 * BookContent and BookDatabase build their file paths from partRoot.
 */
package com.hj.bwfy1.core;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Global mutable settings; lessonIndex, partIndex and firstPageIndex choose the page BookContent loads.
 */
public final class AppConfig {
    public static int lastPageIndex;
    public static float density;
    public static boolean loggedIn;

    public static float scaledDensity;
    public static String cipherKey = "YOUR_CIPHER_KEY";
    /**
     * Read once at class initialisation; appRoot and partRoot are final and keep the path computed
     * then, even if externalRoot is reassigned later.
     */
    public static String externalRoot = Environment
            .getExternalStorageDirectory().getPath();
    public static final String appRoot = externalRoot + "/HJApp/bwfy1";
    /**
     * The part number is appended directly, so part 3 lives in externalRoot +
     * /HJApp/bwfy1/res/Volumn1/part3.
     */
    public static final String partRoot = appRoot + "/res/Volumn1/part";
    public static int lessonIndex;
    public static int partIndex;
    public static JSONArray partList;
    public static int screenHeight;
    public static int screenWidth;
    public static int firstPageIndex;

    /**
     * Returns 1 after reading and decrypting partRoot + partIndex + /list into partList, or 0 with
     * partList unchanged when the file is absent. Read, decrypt and JSON errors propagate to the
     * caller. The parameter shadows the static partIndex, which stays untouched.
     */
    public static int readPartList(int partIndex) throws IOException,
            JSONException {
        int success = 0;
        File listFile = new File(partRoot + partIndex + "/list");
        if (listFile.exists()) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            BufferedInputStream bInputStream = new BufferedInputStream(
                    new FileInputStream(listFile), 8192);
            int count = 0;
            byte[] b = new byte[1024];
            // The whole file is collected in memory in 1 KB chunks because decrypt takes the
            // complete byte array.
            while ((count = bInputStream.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, count);

            }
            bInputStream.close();
            String result = CipherUtils.decrypt(
                    byteArrayOutputStream.toByteArray(), AppConfig.cipherKey);
            partList = new JSONArray(result);
            success = 1;

            byteArrayOutputStream.close();
        }
        return success;
    }

}
