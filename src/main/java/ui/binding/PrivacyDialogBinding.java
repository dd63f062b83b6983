/*
 * Base binding for the privacy dialog layout. The static inflate methods inflate that layout
 * through ViewDataBinding and return the binding created for it, and setViewModel hands a
 * PrivacyViewModel to the concrete binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belralor.dispatch.R;

public abstract class PrivacyDialogBinding extends ViewDataBinding {
    public static PrivacyDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passes DataBindingUtil's default DataBindingComponent.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PrivacyDialogBinding inflateWithComponent(LayoutInflater inflater,
                                                            ViewGroup root,
                                                            boolean attachToRoot,
                                                            Object bindingComponent) {
        // The cast throws ClassCastException if the binding created for this layout is not a
        // PrivacyDialogBinding.
        return (PrivacyDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_agree_privcy_dialog, root, attachToRoot, bindingComponent);
    }

    /**
     * Set once through the constructor.
     */
    public final LinearLayout rootLayout;

    /**
     * Null until assigned.
     */
    public viewmodel.PrivacyViewModel viewModel;

    public PrivacyDialogBinding(Object bindingComponent, View root_, int localFieldCount, LinearLayout rootLayout) {
        super(bindingComponent, root_, localFieldCount);
        this.rootLayout = rootLayout;
    }

    public abstract void setViewModel(viewmodel.PrivacyViewModel viewModel);
}
