/*
 * Holds the debug screen's radio buttons, radio groups and versionText, which the subclass
 * constructor passes in from its bindings array. It also holds the DebugActivity that
 * executeBindings reads values and listeners from.
 */
package ui.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.belralor.dispatch.module.setting.DebugActivity;

public abstract class DebugBindingBase
        extends ViewDataBinding {
    public final RadioButton albumIflowButton;
    public final RadioButton albumOssButton;
    public final RadioButton uatButton;
    public final RadioButton verButton;
    public final RadioGroup albumGroup;
    public final RadioGroup envGroup;
    public final TextView versionText;

    /**
     * Null until setDebugActivity runs; while null, ActivityDebugBinding binds null texts and null
     * click listeners.
     */
    public DebugActivity debugActivity;


    public DebugBindingBase(Object bindingComponent, View root_, int localFieldCount,
                            RadioButton albumIflowButton, RadioButton albumOssButton,
                            RadioButton uatButton, RadioButton verButton,
                            RadioGroup albumGroup, RadioGroup envGroup,
                            TextView versionText) {
        super(bindingComponent, root_, localFieldCount);
        this.albumIflowButton = albumIflowButton;
        this.albumOssButton = albumOssButton;
        this.uatButton = uatButton;
        this.verButton = verButton;
        this.albumGroup = albumGroup;
        this.envGroup = envGroup;
        this.versionText = versionText;
    }

    /**
     * ActivityDebugBinding's version stores the activity and sets bit 0x10 so every view is
     * refreshed.
     */
    public abstract void setDebugActivity(DebugActivity debugActivity);
}
