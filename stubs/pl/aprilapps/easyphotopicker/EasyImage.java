// Stand-in for the EasyImage picker library (pl.aprilapps.easyphotopicker, not served here): opens the system
// chooser for a gallery image and copies the picked content into a cache file that it hands to the callback.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public final class EasyImage {
    /**
     * Only GALLERY exists here; the library's ImageSource also has camera and documents sources.
     */
    public enum ImageSource { GALLERY }

    static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x3a51;
    private static final String FOLDER = "EasyImage";
    private static int lastType;

    private EasyImage() {
    }

    /** Prepares the cache folder that picked images are copied into. */
    public static void configuration(Context context) {
        folder(context);
    }

    /** Opens the system chooser for an image; {@code type} comes back with the result. */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        lastType = type;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** Answers only its own request: the picked image as a file, or the error; a cancel calls nothing back. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callback) {
        // A cancel returns quietly here, where the library calls back onCanceled for a cancelled
        // pick.
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY || resultCode != Activity.RESULT_OK) return;
        Uri uri = data == null ? null : data.getData();
        try {
            if (uri == null) throw new IOException("No image was picked");
            File file = new File(folder(activity), System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) throw new IOException("Cannot read " + uri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            callback.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, lastType);
        } catch (IOException | SecurityException e) {
            callback.onImagePickerError(e, ImageSource.GALLERY, lastType);
        }
    }

    private static File folder(Context context) {
        File folder = new File(context.getCacheDir(), FOLDER);
        folder.mkdirs();
        return folder;
    }
}
