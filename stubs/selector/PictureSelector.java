/*
 * Stand-in for the picker library's selector (the library is not served): lets the system pick
 * images (ACTION_GET_CONTENT) and delivers up to maxCount picked URIs to the callback. Nothing is
 * delivered when the user comes back without picking.
 */
package selector;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import events.PickResultEvent;
import picker.PictureCallback;

public class PictureSelector {
    private final FragmentActivity activity;
    private int maxCount = 9;
    private PictureCallback<PickResultEvent> callback;

    private PictureSelector(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(FragmentActivity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelector maxCount(int count) {
        maxCount = count;
        return this;
    }

    /** The system picker has no options to set. */
    public PictureSelector setOptions() {
        return this;
    }

    /** The system picker does not crop. */
    public PictureSelector setCrop() {
        return this;
    }

    public PictureSelector forResult(PictureCallback<PickResultEvent> callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("picture_selector_" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    List<PickResultEvent.Item> items = new ArrayList<>();
                    Intent data = result.getData();
                    if (data != null) {
                        ClipData clip = data.getClipData();
                        if (clip != null) {
                            for (int i = 0; i < clip.getItemCount(); i++) {
                                items.add(new PickResultEvent.Item(clip.getItemAt(i).getUri()));
                            }
                        } else if (data.getData() != null) {
                            items.add(new PickResultEvent.Item(data.getData()));
                        }
                    }
                    if (!items.isEmpty()) {
                        callback.onEvent(new PickResultEvent(items.subList(0, Math.min(maxCount, items.size()))));
                    }
                });
        launcher[0].launch(intent);
    }
}
