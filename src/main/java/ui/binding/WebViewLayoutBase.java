/*
 * Holds the four views of the web-view layout, handed in by the subclass constructor from its
 * bindings array; it declares no bound variables.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import wendu.dsbridge.DWebView;

public abstract class WebViewLayoutBase
        extends ViewDataBinding {

    public final View webContainer;
    public final FrameLayout webFrame;
    public final TextView debugText;
    public final DWebView webView;

    public WebViewLayoutBase(Object bindingComponent, View root_, int localFieldCount,
                             View webContainer, FrameLayout webFrame,
                             TextView debugText, DWebView webView) {
        super(bindingComponent, root_, localFieldCount);
        this.webContainer = webContainer;
        this.webFrame = webFrame;
        this.debugText = debugText;
        this.webView = webView;
    }
}
