/*
 * Paired notifications, each carrying the DialogFragment that was hidden or shown.
 */
package app.callbacks;

public interface FragmentCallback {
    void onFragmentHidden(androidx.fragment.app.DialogFragment fragment);

    void onFragmentShown(androidx.fragment.app.DialogFragment fragment);
}
