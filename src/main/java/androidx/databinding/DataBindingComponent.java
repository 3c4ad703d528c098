package androidx.databinding;

/**
 * The component interface the data-binding compiler generates for binding adapters that are
 * instance methods. The app's layouts use none, so it declares no getters.
 */
public interface DataBindingComponent {
}
