package androidx.databinding;

import android.view.View;

import com.belralor.dispatch.R;

import ui.binding.PrivacyDialogBindingImpl;
import ui.binding.WebViewLayoutBinding;
import ui.binding.WelcomeBinding;

/**
 * The app's layouts and their bindings, loaded by DataBindingUtil (a Gradle build would generate
 * this class).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_dweb_view) {
            return new WebViewLayoutBinding(component, view);
        } else if (layoutId == R.layout.activity_welcome) {
            return new WelcomeBinding(component, view);
        } else if (layoutId == R.layout.layout_agree_privcy_dialog) {
            return new PrivacyDialogBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        switch (tag == null ? "" : tag) {
            case "layout/activity_dweb_view_0":
                return R.layout.activity_dweb_view;
            case "layout/activity_welcome_0":
                return R.layout.activity_welcome;
            case "layout/layout_agree_privcy_dialog_0":
                return R.layout.layout_agree_privcy_dialog;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
