/*
 * Binding for the welcome layout with no variables and no observed fields. The constructor takes
 * the root frame (slot 0, found by tag) and one view found by id (slot 1) from mapBindings.
 * dirtyFlags only records whether a bind is pending: invalidateAll sets it to 1 and
 * executeBindings clears it.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belralor.dispatch.R;

public class WelcomeBinding extends WelcomeBindingBase {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The one id-mapped view goes into slot 1; slot 0 holds the tagged root.
        sViewsWithIds.put(R.id.layout_welcome, 1);
    }

    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 1, so
     * hasPendingBindings is true until executeBindings runs.
     */
    public long dirtyFlags = 0xffffffffffffffffL;

    public WelcomeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public WelcomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since nothing is observed.
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (FrameLayout) bindings[0]
        );
        // Only the root frame is found by tag, so only its tag is cleared.
        this.welcomeFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Returns false for every id, so no variable is ever accepted.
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
     * Only clears the flag, since there is nothing to bind.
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
