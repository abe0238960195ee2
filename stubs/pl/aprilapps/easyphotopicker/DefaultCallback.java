// Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker, not served here): what
// EasyImage.handleActivityResult calls back with the picked files or the error.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {
    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);
}
