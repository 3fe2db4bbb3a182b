/*
 * Prepares images picked from the gallery or taken with the camera. processCameraUri decodes the
 * Uri, looks up EXIF data by the Uri path or the media-store file path, then scales the longest
 * side to 1024 and rotates the image upright. Each step recycles the bitmap it replaced.
 * ChoosePhotoHelper starts the picker or camera with request code 4004 from its activity or
 * fragment and turns the result into a Uri for its callbacks. The host must forward
 * onActivityResult to it.
 */
package com.obmerix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class ImageUtils {

    /**
     * Makes the longer side 1024 and scales the other side in proportion, so 4000x3000 becomes
     * 1024x768. Smaller images are scaled up, so 500x400 becomes 1024x819. A square goes through
     * the else branch and becomes 1024x1024.
     */
    public static Bitmap scaleForMemory(Bitmap bitmap) {
        Bitmap newBitmap = null;
        final int newMaxDim = 1024;
        int newHeight = newMaxDim;
        int newWidth = newMaxDim;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            newHeight = (int)(bitmap. getHeight() * (newMaxDim / (float)bitmap.getWidth()));
        } else {
            newWidth = (int)(bitmap.getWidth() * (newMaxDim / (float)bitmap.getHeight()));
        }
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            // createScaledBitmap can return the same object when the size already matches, and
            // recycling it then would destroy the returned bitmap.
            if (bitmap != newBitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        } catch (OutOfMemoryError e) {
            Timber.e(e, "could not create scaled bitmap!");
            // When memory runs out, the original, unscaled and unrecycled bitmap is returned.
            return bitmap;
        }
    }


    /**
     * The orientation is read before scaling. Only the 90, 180 and 270 rotation tags rotate the
     * image; flipped, transverse and missing tags give angle 0.
     */
    public static Bitmap processDeviceImage(Bitmap bitmap, ExifInterface exif) {
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        bitmap = scaleForMemory(bitmap);

        int angle = 0;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // With angle 0, createBitmap may hand back the same bitmap, and this check keeps it from
        // being recycled.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }

        return newBitmap;
    }

    /**
     * Runs the CursorLoader query synchronously on the calling thread and reads the DATA column of
     * the first row. A missing column or an empty cursor makes it throw, which its caller catches.
     */
    private static String getRealPathFromURI(Context context, Uri contentUri) {
        String root = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();

        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            root = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return root;
    }

    /**
     * Returns null when decoding fails or runs out of memory. If the stream cannot be opened it
     * stays null, and decodeStream then yields null as well.
     */
    public static Bitmap processCameraUri(Context context, Uri imageUri) {
        InputStream imageStream = null;
        try {
            imageStream = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(imageStream);
            if (bitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            Timber.e(e, "could not decode bitmap from device!");
            return null;
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The Uri path alone is tried first, which serves file Uris. Failing that, the media-store
        // file path is tried. If both fail, the image is only scaled and not rotated.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageUri.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (exif == null) {
            try {
                exif = new ExifInterface(getRealPathFromURI(context, imageUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (exif == null) {
            return scaleForMemory(bitmap);
        }
        return processDeviceImage(bitmap, exif);
    }

    public static String getLetterUri(String title) {
        String text = (title == null) ? "A" : title;
        String letter = Uri.encode(text);
        letter = (letter == null) ? "A" : letter;
        return "letter://" + letter;
    }

    /**
     * Exactly one of activity or fragment is set, depending on which constructor was used, and
     * that one receives the result.
     */
    public static class ChoosePhotoHelper {

        Activity activity;
        Fragment fragment;
        ChoosePhotoCallbacks callbacks;

        public interface ChoosePhotoCallbacks {
            public void onSuccess(Uri uri);

            public void onFailure();
        }


        public ChoosePhotoHelper(Activity activity, ChoosePhotoCallbacks callbacks) {
            this.callbacks = callbacks;
            this.activity = activity;
        }

        public ChoosePhotoHelper(Fragment fragment, ChoosePhotoCallbacks callbacks) {
            this.callbacks = callbacks;
            this.fragment = fragment;
        }

        public void choosePhoto() {
            // setAction below replaces ACTION_PICK, so the intent is sent as ACTION_GET_CONTENT.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            if (activity != null) {
                activity.startActivityForResult(photoPickerIntent, 4004);
            } else if (fragment != null) {
                fragment.startActivityForResult(photoPickerIntent, 4004);
            }

        }

        /**
         * Always the same file, "MyDir/image" on external storage, so each capture overwrites the
         * last. onActivityResult rebuilds this same Uri instead of reading it from the result.
         */
        public Uri getImageUri() {
            String fileName = "image";
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "MyDir" + java.io.File.separator);
            mediaStorageDir.mkdirs();
            File sdImageMainDirectory = new File(mediaStorageDir, fileName);
            Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
            return outputFileUri;
        }

        public void takePhoto() {
            Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
            if (activity != null) {
                activity.startActivityForResult(photoPickerIntent, 4004);
            } else if (fragment != null) {
                fragment.startActivityForResult(photoPickerIntent, 4004);
            }
        }

        /**
         * Runs only for RESULT_OK with request code 4004; anything else calls no callback. A null
         * intent, or one whose action is ACTION_IMAGE_CAPTURE, counts as a camera capture and
         * yields the fixed file Uri. Otherwise the picked content Uri is passed on, and it can be
         * null.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && requestCode == 4004) {
                boolean isCamera;
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri imageUri;
                if (isCamera) {
                    imageUri = getImageUri();
                } else {
                    imageUri = (data == null ? null : data.getData());
                }
                callbacks.onSuccess(imageUri);
            }
        }
    }
}
