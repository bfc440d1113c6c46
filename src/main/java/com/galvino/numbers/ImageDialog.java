/*
 * Writes the given bitmap as a PNG into a folder on external storage and opens a share chooser
 * that points at the file. Writing and sharing happen only when the activity reports storage
 * permission. Any exception during the write or the launch is printed and swallowed, so the caller
 * gets no result.
 */
package com.galvino.numbers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDialog {

    public ImageDialog(MainActivity activity, Bitmap bmp) {

        File storagePath = Environment.getExternalStorageDirectory();
        File myDir = new File(storagePath.getAbsolutePath() + "/ShareImageTutorial/");
        // The folder is created before the permission check, and the result of mkdirs is not
        // examined.
        myDir.mkdirs();

        Log.i("FileTest", myDir.canWrite() ? "can write" : "can't write");

        boolean hasPermission = activity.checkStoragePermission();
        if (hasPermission) {
            // A fixed file name means each share overwrites the previous image.
            File file = new File(myDir, "Galvino.png");
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                // try-with-resources closes the stream before the intent is sent, so the file is
                // complete when the chooser opens.
                try (FileOutputStream fileOutput = new FileOutputStream(file)) {
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 80 for this
                    // format.
                    bmp.compress(Bitmap.CompressFormat.PNG, 80, fileOutput);
                    fileOutput.flush();
                }
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
