package androidx.databinding;

/**
 * The binding component type that databinding-runtime names; the app binds no adapters through it.
 */
public interface DataBindingComponent {
}
