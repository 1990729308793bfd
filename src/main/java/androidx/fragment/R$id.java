/*
 * Holds three named integer resource identifiers as static constants in a class that cannot be
 * instantiated.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag = 2131296571;
    public static final int special_effects_controller_view_tag = 2131297124;
    public static final int visible_removing_fragment_view_tag = 2131297377;

    /**
     * The private constructor blocks instantiation.
     */
    private R$id() {
    }
}
