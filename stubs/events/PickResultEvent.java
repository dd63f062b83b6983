/*
 * Stand-in for the picker library's result event (the library is not served): the images picked.
 */
package events;

import android.net.Uri;

import java.util.List;

public class PickResultEvent {
    public final List<Item> result;

    public PickResultEvent(List<Item> result) {
        this.result = result;
    }

    public List<Item> getResult() {
        return result;
    }

    public static class Item {
        private final Uri uri;

        public Item(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
