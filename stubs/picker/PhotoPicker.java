/*
 * Stand-in for the picker library's selection state (the library is not served). The system picker
 * that the stand-in uses keeps no selection between picks, so reset has nothing to clear.
 */
package picker;

public class PhotoPicker {
    private static final PhotoPicker INSTANCE = new PhotoPicker();

    public static PhotoPicker instance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
