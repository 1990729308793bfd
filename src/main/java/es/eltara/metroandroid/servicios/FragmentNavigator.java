package es.eltara.metroandroid.servicios;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import app.ui.menu.MenuFragment;
import androidx.fragment.app.ListFragment;
import app.routes.SeleccionOrigenDestinoFragment;

/**
 * Singleton that tracks one navigation at a time. Showing a ListFragment starts it by storing the
 * id from addFragment. Showing a SeleccionOrigenDestinoFragment later ends it, using that stored
 * id.
 */
public class FragmentNavigator {
    private static final FragmentNavigator instance = new FragmentNavigator();
    /**
     * -1 means no navigation is pending. Any other value is the id that addFragment returned for
     * the ListFragment that started it.
     */
    private int pendingTabId = -1;

    private FragmentNavigator() {
    }

    private boolean shouldStartNavigation(Fragment fragment) {
        return pendingTabId == -1 && isSearchFragment(fragment);
    }

    private boolean shouldFinishNavigation(Fragment fragment) {
        return pendingTabId != -1 && isDetailFragment(fragment);
    }

    private boolean isSearchFragment(Fragment fragment) {
        return fragment instanceof ListFragment;
    }

    private boolean isDetailFragment(Fragment fragment) {
        return fragment instanceof SeleccionOrigenDestinoFragment;
    }

    /**
     * Only starts a navigation; finishNavigation ends it before the detail fragment is committed.
     * A second ListFragment while one is pending keeps the first id.
     */
    private void handleFragmentSwap(EltaRaActivity activity, Fragment fragment, int tabId) {
        if (shouldStartNavigation(fragment)) {
            pendingTabId = tabId;
        }
    }

    /**
     * Runs before addFragment, so the pop is queued ahead of the detail commit and keeps it.
     */
    private void finishNavigation(EltaRaActivity activity, Fragment fragment) {
        if (shouldFinishNavigation(fragment)) {
            // Saca de la pila la transacción guardada y todas las posteriores
            activity.getSupportFragmentManager().popBackStack(pendingTabId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Reset so that the next ListFragment can start a new navigation.
            pendingTabId = -1;
        }
    }


    public static FragmentNavigator getInstance() {
        return instance;
    }


    /**
     * pendingTabId is left unchanged here. The menu shown afterwards gets no back-stack entry,
     * because addFragment skips MenuFragment.
     */
    public static void resetToHome(EltaRaActivity activity) {
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getInstance().replaceFragment(activity, new MenuFragment());
    }

    /**
     * Coloca un Fragment en el contenedor principal sin tag.
     * Salvo el menú, la transacción se añade a la pila con el nombre de la clase del Fragment.
     *
     * @param _oFragment Nuevo fragment
     */
    public void replaceFragment(EltaRaActivity activity, Fragment _oFragment) {
        // Swap handling runs after addFragment because it needs the id that addFragment returns.
        finishNavigation(activity, _oFragment);
        int tabId = addFragment(activity, _oFragment, null);
        handleFragmentSwap(activity, _oFragment, tabId);
    }

    /**
     * Coloca un Fragment en el contenedor principal con el tag dado.
     *
     * @param _oFragment Nuevo fragment
     * @param _sTag      Tag del fragment
     */
    public void replaceFragmentWithTag(EltaRaActivity activity, Fragment _oFragment, String _sTag) {
        finishNavigation(activity, _oFragment);
        int tabId = addFragment(activity, _oFragment, _sTag);
        handleFragmentSwap(activity, _oFragment, tabId);
    }

    /**
     * A null or empty tag places the fragment without one. Back-stack entries are named by the
     * fully qualified class name, so instances of the same class share an entry name.
     */
    public int addFragment(EltaRaActivity activity, Fragment _oFragment, String _sTag) {

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (TextUtils.isEmpty(_sTag)) {
            transaction.replace(R.id.fragmentRouter, _oFragment);
        } else {
            transaction.replace(R.id.fragmentRouter, _oFragment, _sTag);
        }

        // The menu never gets a back-stack entry.
        if(!(_oFragment instanceof MenuFragment)) {
            transaction.addToBackStack(_oFragment.getClass().getName());
        }
        return transaction.commit();
    }

}
