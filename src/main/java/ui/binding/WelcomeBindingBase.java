/*
 * Holds the welcome layout's two views, passed in by the subclass constructor; it declares no
 * bound variables.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class WelcomeBindingBase
        extends ViewDataBinding {
    public final View welcomeView;
    public final FrameLayout welcomeFrame;


    public WelcomeBindingBase(Object bindingComponent, View root_, int localFieldCount,
                              View welcomeView, FrameLayout welcomeFrame) {
        super(bindingComponent, root_, localFieldCount);
        this.welcomeView = welcomeView;
        this.welcomeFrame = welcomeFrame;
    }
}
