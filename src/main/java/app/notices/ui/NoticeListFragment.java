/*
 * Lists notices in a RecyclerView through AvisosAdapter and sends a tapped notice to the
 * activity's onIndexedItem with the detail title. The list comes from newInstance or setNotices,
 * and when it is still null at onViewCreated it comes from the activity's avisos manager.
 * setupList needs recyclerView, which only onViewCreated assigns, so it must not run before the
 * view exists.
 */
package app.notices.ui;

import app.base.BaseMetroFragment;
import app.ui.adapters.AvisosAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

import java.util.List;

/**
 * Notice list screen. The notices must be set before the view is created, since onViewCreated
 * builds the list from them; a fragment rebuilt by the system takes the visible notices instead.
 */
public class NoticeListFragment extends BaseMetroFragment {
    /**
     * Passed to the adapter as is; a null value is replaced in onViewCreated before the adapter is
     * built.
     */
    private List notices;
    private RecyclerView recyclerView;

    /**
     * The click behaviour lives in the base class; here the retry button is bound to the
     * search_notice string id with no data.
     */
    private void bindRetryButton(View view) {
        Button btnRetry = view.findViewById(R.id.retry_button);
        super.bindClickActionWithData(btnRetry, R.string.search_notice, null);
    }

    // Applies the window insets as the view's padding
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets pad = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(pad.left, pad.top, pad.right, pad.bottom);

        return insets;
    }

    public static NoticeListFragment newInstance(List notices) {
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setNotices(notices);
        return fragment;
    }

    public void setNotices(List notices) {
        this.notices = notices;
    }

    /**
     * Each call builds a new adapter over the current notices list, replacing the previous one,
     * then registers an observer on that new adapter and notifies it.
     */
    public void setupList() {
        recyclerView.invalidate();
        recyclerView.setAdapter(
            new AvisosAdapter(
                    metroActivity,
                    notices,
                    new AvisosAdapter.AvisoClickListener() {
                        @Override
                        public void onAvisoClick(Aviso aviso) {
                            // The string id tells the activity which screen to open and the tapped
                            // notice is passed along with it.
                            metroActivity.onIndexedItem(R.string.notice_detail_title, aviso);
                        }
                    })
        );

        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
            }
        };
        // Both overrides only call super, so this observer adds no behaviour of its own.
        recyclerView.getAdapter().registerAdapterDataObserver(observer);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    // BaseFragment

    @Override
    public String getTagEstadistica() {
        // Screen tag the base fragment uses for statistics.
        return "Avisos_Listado";
    }

    // Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_avisos, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is looked up by the platform id android.R.id.list in fragment_list_avisos.
        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Padding is replaced by the system bar insets on the list itself.
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> applyInsets(v, insets));


        // A fragment rebuilt by the system takes the notices the activity lists from its store.
        if (notices == null) {
            notices = metroActivity.getAvisosManager().getVisibleAvisos();
        }
        // Runs only after notices has been resolved, since the adapter is built from it.
        setupList();

        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);

        bindRetryButton(view);

    }
}
