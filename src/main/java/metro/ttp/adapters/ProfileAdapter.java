/*
 * Binds a list of Perfil objects to a RecyclerView, one inflated profile_item row per profile.
 * Each holder looks up its two text views once, when it is created. onBindViewHolder then fills
 * them for whatever profile is at the bound position.
 */
package metro.ttp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.Perfil;

import java.util.List;

/**
 * Rows of the card's profiles: the name and the validity period of each one.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    private final Activity activity;
    private final List<Perfil> profiles;

    public ProfileAdapter(Activity activity, List<Perfil> profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }

    /**
     * Caches the row's name and validity views, so a recycled row is rebound without searching its
     * layout again.
     */
    static class ProfileViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView validity;

        ProfileViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.profile_name);
            validity = itemView.findViewById(R.id.profile_validity);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView asks for no bind and profiles.get
        // below never runs on null.
        return profiles == null ? 0 : profiles.size();
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileViewHolder(activity.getLayoutInflater().inflate(R.layout.profile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        Perfil perfil = profiles.get(position);
        holder.name.setText(perfil.getNombre());
        // A profile whose dates were not given shows only its name.
        if (perfil.getFechaIniValidez() != null && perfil.getFechaFinValidez() != null) {
            holder.validity.setText(activity.getString(R.string.perfil_validez, perfil.getFechaIniValidez(), perfil.getFechaFinValidez()));
            holder.validity.setVisibility(View.VISIBLE);
        } else {
            // Hiding is needed as well as showing: a recycled row may still carry the visible
            // validity text of the profile bound to it before.
            holder.validity.setVisibility(View.GONE);
        }
    }
}
