// Stand-in for the AndroidX data-binding runtime: the component type the generated bindings take.
// Nothing here uses binding adapters, so it carries no members.
package androidx.databinding;

public interface DataBindingComponent {
}
