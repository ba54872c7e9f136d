package com.quateno.carlife.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.quateno.carlife.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds static state shared by every caller, so only one pending camera capture is tracked at a
 * time.
 */
public class PhotoUtils {
    // cached info about the filename of the last photo taken, used to
    // remove the file after use
    public static String lastPhotoName = null;

    // determine the file path of an image.
    public static String resolvePath(Context c, String imageName) {
        // getExternalFilesDir can return null when external storage is unavailable, and string
        // concatenation then gives a path starting with "null/".
        return c.getExternalFilesDir(null) + "/" + imageName;
    }

    // open the default photo taking activity and prepare a temp file for the new image
    public static void takePhoto(BaseActivity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // A failed file creation is only logged; the camera is then never launched and the
                // caller gets no signal.
                photoFile = createImageFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                // Request code 2 must match the one the activity checks in its result handler.
                activity.startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    private static File createImageFile(BaseActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(null);
        // createTempFile appends a random part between prefix and suffix, so two photos taken in
        // the same second still get distinct names.
        File image = File.createTempFile(
                ColorUtil.sanitize(imageFileName),  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Only the bare file name is kept; resolvePath rebuilds the full path from the external
        // files directory later.
        PhotoUtils.lastPhotoName = image.getAbsolutePath().substring(
                image.getAbsolutePath().lastIndexOf("/") + 1
        );
        return image;
    }

    // remove a file from the underlying filesystem
    public static boolean deleteFile(String fullPath) {
        // Null or empty paths are treated as nothing to delete and report failure rather than
        // throwing.
        if(fullPath == null || fullPath.isEmpty())
            return false;

        return new File(fullPath).delete();
    }

    // decode the image at the given path downsampled and overwrite the file
    // with a compressed JPEG copy, avoids OOM
    public static Bitmap decodeScaled(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into options and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        // Calculate inSampleSize
        int inSampleSize = Math.min(
                width / 1024,
                height / 768
        );

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        Bitmap b = BitmapFactory.decodeFile(path, options);

        if(b!=null){
            FileOutputStream out = null;
            try {
                // Overwrites the original file in place with the downsampled copy at JPEG quality
                // 60, so the full-size image is lost.
                out = new FileOutputStream(path);
                b.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b;

    }

    // delete the last photo file and forget its name
    public static void deleteLastPhoto(BaseActivity activity) {
        // The name is cleared only when deletion succeeds, so a failed delete leaves it for a
        // later retry.
        if(PhotoUtils.deleteFile(PhotoUtils.resolvePath(activity, PhotoUtils.lastPhotoName)))
            PhotoUtils.lastPhotoName = "";
    }
}
