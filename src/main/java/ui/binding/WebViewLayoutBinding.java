/*
 * Binding for the web-view layout with no variables and no observed fields. The constructor takes
 * the root frame (slot 0, found by tag) and three views found by id (slots 1 to 3) from
 * mapBindings, and executeBindings has nothing to push into them. dirtyFlags only tracks whether a
 * bind is pending.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belralor.dispatch.R;

import wendu.dsbridge.DWebView;

public class WebViewLayoutBinding extends WebViewLayoutBase {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots for views found by resource id; slot 0 holds the tagged root.
        sViewsWithIds.put(R.id.layout_welcome, 1);
        sViewsWithIds.put(R.id.webview, 2);
        sViewsWithIds.put(R.id.tv_debug, 3);
    }

    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 1, so
     * hasPendingBindings returns true until executeBindings runs.
     */
    public long dirtyFlags = 0xffffffffffffffffL;

    public WebViewLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public WebViewLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since nothing is observed. The slot order differs from parameter
        // order: container 1, frame 0, debug text 3, web view 2.
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (FrameLayout) bindings[0]
                , (TextView) bindings[3]
                , (DWebView) bindings[2]
        );
        // Only the root frame is found by tag, so only its tag is cleared.
        this.webFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Returns false for every id, telling the caller the variable was not accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Only clears the flag, since there are no values to copy into views.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    // localFieldCount=0

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
