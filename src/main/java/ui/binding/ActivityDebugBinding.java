/*
 * Binds a debug screen's views to a DebugActivity. The constructor takes twenty views from the
 * mapped bindings array, and executeBindings copies the activity's click listeners and four
 * ObservableField<String> values into them. Each change source sets a bit in mDirtyFlags: 0x1,
 * 0x2, 0x4 and 0x8 for the payload, test URL, info text and permission text fields, which are
 * registered as local fields 0 to 3. Bit 0x10 marks a new activity and 0x20 a full invalidation.
 * executeBindings takes and clears the flags, then refreshes only the views whose bits are set,
 * while two InverseBindingListeners copy text typed into the two EditTexts back into the test URL
 * and payload fields.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.belralor.dispatch.R;
import com.belralor.dispatch.module.setting.DebugActivity;

public class ActivityDebugBinding extends DebugBindingBase {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * These views are found by resource id rather than by binding tag, and go into slots 14 to 19
     * of the bindings array.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.radio_group_env, 14);
        sViewsWithIds.put(R.id.radio_btn_ver, 15);
        sViewsWithIds.put(R.id.radio_btn_uat, 16);
        sViewsWithIds.put(R.id.radio_group_album, 17);
        sViewsWithIds.put(R.id.radio_btn_album_oss, 18);
        sViewsWithIds.put(R.id.radio_btn_album_iflow, 19);
    }

    public final EditText albumEditText;
    public final Button btnAlbumIflow;
    public final Button btnAlbumOss;
    public final Button btnClearCache;
    public final Button btnDownload;
    public final Button btnEnvUat;
    public final Button btnEnvVer;
    public final Button btnSave;
    public final Button btnTestUrl;
    public final Button btnUpload;
    public final EditText envEditText;
    public final LinearLayout rootLayout;
    public final TextView versionLabel;
    /**
     * Attached to envEditText in executeBindings. It writes the typed text into the activity's
     * test URL field, the same field executeBindings shows in envEditText.
     */
    public InverseBindingListener firstTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String inverseTextString = TextViewBindingAdapter.getTextString(envEditText);
            DebugActivity activity = debugActivity;
            // activity != null
            boolean activityJavaLangObjectNull = false;

            activityJavaLangObjectNull = (activity) != (null);
            // With no activity, or no test URL field, the typed text is dropped.
            if (activityJavaLangObjectNull) {


                ObservableField<String> testUrlGet = activity.getTestUrl();
                // activity.getTestUrl() != null
                boolean activityTestUrlJavaLangObjectNull = false;

                activityTestUrlJavaLangObjectNull = (testUrlGet) != (null);
                if (activityTestUrlJavaLangObjectNull) {




                    // This binding observes the field as local field 1, so a new value raises bit
                    // 0x2 and executeBindings later writes the text back into envEditText.
                    testUrlGet.set(inverseTextString);
                }
            }

        }
    };
    /**
     * Mirrors firstTextWatcher, but copies from albumEditText into the payload field, which is
     * observed as local field 0 (bit 0x1).
     */
    public InverseBindingListener secondTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String inverseTextString = TextViewBindingAdapter.getTextString(albumEditText);
            DebugActivity activity = debugActivity;
            // activity != null
            boolean activityJavaLangObjectNull = false;

            activityJavaLangObjectNull = (activity) != (null);
            if (activityJavaLangObjectNull) {


                ObservableField<String> payloadGet = activity.getPayload();
                // activity.getPayload() != null
                boolean activityPayloadJavaLangObjectNull = false;

                activityPayloadJavaLangObjectNull = (payloadGet) != (null);
                if (activityPayloadJavaLangObjectNull) {




                    payloadGet.set(inverseTextString);
                }
            }

        }
    };

    /**
     * Starts with all bits set; the constructor's invalidateAll call replaces this with 0x20
     * before any binding runs.
     */
    public long mDirtyFlags = -1L;

    public ActivityDebugBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 20-slot array: tagged views go in slots 0 to 13 and the id-mapped
        // views from sViewsWithIds in slots 14 to 19.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    public ActivityDebugBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 4 covers the four observed string fields. The radio controls
        // and versionText (slot 12) are stored by the base class.
        super(bindingComponent, root, 4
                , (RadioButton) bindings[19]
                , (RadioButton) bindings[18]
                , (RadioButton) bindings[16]
                , (RadioButton) bindings[15]
                , (RadioGroup) bindings[17]
                , (RadioGroup) bindings[14]
                , (TextView) bindings[12]
        );
        this.albumEditText = (EditText) bindings[3];
        // Each captured view has the tag cleared that mapBindings used to find it.
        this.albumEditText.setTag(null);
        this.btnAlbumIflow = (Button) bindings[7];
        this.btnAlbumIflow.setTag(null);
        this.btnAlbumOss = (Button) bindings[8];
        this.btnAlbumOss.setTag(null);
        this.btnClearCache = (Button) bindings[13];
        this.btnClearCache.setTag(null);
        this.btnDownload = (Button) bindings[11];
        this.btnDownload.setTag(null);
        this.btnEnvUat = (Button) bindings[4];
        this.btnEnvUat.setTag(null);
        this.btnEnvVer = (Button) bindings[6];
        this.btnEnvVer.setTag(null);
        this.btnSave = (Button) bindings[9];
        this.btnSave.setTag(null);
        this.btnTestUrl = (Button) bindings[2];
        this.btnTestUrl.setTag(null);
        this.btnUpload = (Button) bindings[10];
        this.btnUpload.setTag(null);
        this.envEditText = (EditText) bindings[1];
        this.envEditText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.versionText.setTag(null);
        this.versionLabel = (TextView) bindings[5];
        this.versionLabel.setTag(null);
        // setRootTag links this binding to the root view; invalidateAll then schedules the first
        // full bind under bit 0x20.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings; ids outside 0
        // to 3 mark nothing and return false.
        switch (localFieldId) {
            case 0:
                return onChangeEnvField((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeAlbumField((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeHostField((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeVersionField((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Reached for local field 2, the info text. fieldId 0 sets bit 0x4; any other fieldId changes
     * nothing and returns false.
     */
    public final boolean onChangeHostField(ObservableField<String> HostField, int fieldId) {
        switch (fieldId) {
            case 0: {
                // Every access to mDirtyFlags holds the instance lock, so a bit set while
                // executeBindings takes its snapshot survives for the next pass.
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reached for local field 0, the payload, which sets bit 0x1.
     */
    public final boolean onChangeEnvField(ObservableField<String> EnvField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reached for local field 3, the permission text, which sets bit 0x8.
     */
    public final boolean onChangeVersionField(ObservableField<String> VersionField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reached for local field 1, the test URL, which sets bit 0x2.
     */
    public final boolean onChangeAlbumField(ObservableField<String> AlbumField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDebugActivity(DebugActivity DebugActivity) {
        this.debugActivity = DebugActivity;
        // Every mask in executeBindings includes 0x10, so a new activity re-reads all listeners
        // and fields and re-registers all four observers.
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear happen together, so changes arriving afterwards raise bits for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String debugActivityTestUrlGet = null;
        android.view.View.OnClickListener debugActivityVouAlbumClickListener = null;
        ObservableField<String> debugActivityPayload = null;
        ObservableField<String> debugActivityTestUrl = null;
        android.view.View.OnClickListener debugActivityPhotoAlbumClickListener = null;
        String debugActivityPermissionTextGet = null;
        String debugActivityPayloadGet = null;
        android.view.View.OnClickListener debugActivityCopyRegistrationIdClickListener = null;
        android.view.View.OnClickListener debugActivityTestUrlClickListener = null;
        android.view.View.OnClickListener debugActivityMiniProgramClickListener = null;
        ObservableField<String> debugActivityPermissionText = null;
        android.view.View.OnClickListener debugActivitySystemSettingClickListener = null;
        ObservableField<String> debugActivityInfoText = null;
        android.view.View.OnClickListener debugActivityCrashTestClickListener = null;
        android.view.View.OnClickListener debugActivityOpenUrlClickListener = null;
        android.view.View.OnClickListener debugActivityDownloadApkClickListener = null;
        String debugActivityInfoTextGet = null;
        // Read once into a local. With a null activity every value below stays null, so all texts
        // are set to null and all click listeners removed.
        DebugActivity activity = debugActivity;

        // 0x3f is the union of all six bits.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Listeners depend only on the activity, so only bits 0x10 and 0x20 re-read them.
            if ((dirtyFlags & 0x30L) != 0) {

                if (activity != null) {
                    // read activity.getVouAlbumClickListener()
                    debugActivityVouAlbumClickListener = activity.getVouAlbumClickListener();
                    // read activity.getCrashTestClickListener()
                    debugActivityCrashTestClickListener = activity.getCrashTestClickListener();
                    // read activity.getMiniProgramClickListener()
                    debugActivityMiniProgramClickListener = activity.getMiniProgramClickListener();
                    // read activity.getOpenUrlClickListener()
                    debugActivityOpenUrlClickListener = activity.getOpenUrlClickListener();
                    // read activity.getPhotoAlbumClickListener()
                    debugActivityPhotoAlbumClickListener = activity.getPhotoAlbumClickListener();
                    // read activity.getDownloadApkClickListener()
                    debugActivityDownloadApkClickListener = activity.getDownloadApkClickListener();
                    // read activity.getTestUrlClickListener()
                    debugActivityTestUrlClickListener = activity.getTestUrlClickListener();
                    // read activity.getSystemSettingClickListener()
                    debugActivitySystemSettingClickListener = activity.getSystemSettingClickListener();
                    // read activity.getCopyRegistrationIdClickListener()
                    debugActivityCopyRegistrationIdClickListener = activity.getCopyRegistrationIdClickListener();
                }
            }
            // Example: a payload change alone gives flags 0x1. Only this block and the
            // albumEditText update below run, and listeners and other texts stay untouched.
            if ((dirtyFlags & 0x31L) != 0) {


                if (activity != null) {
                    // read activity.getPayload()
                    debugActivityPayload = activity.getPayload();
                }
                // Registers the current payload field, or null, as local field 0, so its later
                // changes come back through onFieldChange(0, ...).
                updateRegistration(0, debugActivityPayload);


                if (debugActivityPayload != null) {
                    // read activity.getPayload().get()
                    debugActivityPayloadGet = debugActivityPayload.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                if (activity != null) {
                    // read activity.getTestUrl()
                    debugActivityTestUrl = activity.getTestUrl();
                }
                // The test URL field is registered as local field 1.
                updateRegistration(1, debugActivityTestUrl);


                if (debugActivityTestUrl != null) {
                    // read activity.getTestUrl().get()
                    debugActivityTestUrlGet = debugActivityTestUrl.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                if (activity != null) {
                    // read activity.getInfoText()
                    debugActivityInfoText = activity.getInfoText();
                }
                // The info text field is registered as local field 2.
                updateRegistration(2, debugActivityInfoText);


                if (debugActivityInfoText != null) {
                    // read activity.getInfoText().get()
                    debugActivityInfoTextGet = debugActivityInfoText.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                if (activity != null) {
                    // read activity.getPermissionText()
                    debugActivityPermissionText = activity.getPermissionText();
                }
                // The permission text field is registered as local field 3.
                updateRegistration(3, debugActivityPermissionText);


                if (debugActivityPermissionText != null) {
                    // read activity.getPermissionText().get()
                    debugActivityPermissionTextGet = debugActivityPermissionText.get();
                }
            }
        }

        if ((dirtyFlags & 0x32L) != 0) {

            // envEditText shows the test URL, which is the field firstTextWatcher writes back to.
            TextViewBindingAdapter.setText(this.envEditText, debugActivityTestUrlGet);
        }
        // Watchers are attached only on a full invalidation (0x20), not on each field change.
        if ((dirtyFlags & 0x20L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.albumEditText, null, null, null, secondTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.envEditText, null, null, null, firstTextWatcher);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // Each button's action is fixed by this listener pairing.
            this.btnAlbumIflow.setOnClickListener(debugActivityPhotoAlbumClickListener);
            this.btnAlbumOss.setOnClickListener(debugActivityVouAlbumClickListener);
            this.btnClearCache.setOnClickListener(debugActivitySystemSettingClickListener);
            this.btnDownload.setOnClickListener(debugActivityCopyRegistrationIdClickListener);
            this.btnEnvUat.setOnClickListener(debugActivityOpenUrlClickListener);
            this.btnEnvVer.setOnClickListener(debugActivityMiniProgramClickListener);
            this.btnSave.setOnClickListener(debugActivityDownloadApkClickListener);
            this.btnTestUrl.setOnClickListener(debugActivityTestUrlClickListener);
            this.btnUpload.setOnClickListener(debugActivityCrashTestClickListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // versionLabel shows the info text, while versionText, the base-class view from slot
            // 12, shows the permission text.
            TextViewBindingAdapter.setText(this.versionLabel, debugActivityInfoTextGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            TextViewBindingAdapter.setText(this.versionText, debugActivityPermissionTextGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // albumEditText shows the payload, which is the field secondTextWatcher writes back
            // to.
            TextViewBindingAdapter.setText(this.albumEditText, debugActivityPayloadGet);
        }
    }

    // localFieldCount=4

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning drops other pending bits without loss, because 0x20 is in every mask and
            // so refreshes everything.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

}
