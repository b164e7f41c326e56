/*
 * Shows the apps in utils.APPS_LIST as a list of rows. The adapter reads that static list directly
 * each time it counts or binds a row, so it keeps no copy and shows whatever the list holds at
 * that moment. Each row's holder is also its click listener, and a tap opens the app's link with
 * ACTION_VIEW.
 */
package torvevio.algerianRap.mp3.free.UI.Fragments;

import torvevio.algerianRap.mp3.free.Data.Modules.Apps;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Lists the apps fetched at start (utils.APPS_LIST); a tap opens the app's page.
 */
public class OurApps_Fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_our_apps, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AppsAdapter());
        return view;
    }

    /**
     * This is an inner, non-static class so that it can use the fragment's getContext.
     */
    private class AppsAdapter extends RecyclerView.Adapter<AppView_Holder> {

        @Override
        public AppView_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppView_Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row, parent, false));
        }

        @Override
        public void onBindViewHolder(AppView_Holder holder, int position) {
            // The row position indexes APPS_LIST directly, so the list must not change size
            // between getItemCount and binding.
            Apps app = utils.APPS_LIST.get(position);
            holder.app_name.setText(app.getName());
            // A null or empty icon shows the launcher icon. Otherwise Picasso loads the icon URL
            // and shows the launcher icon as a placeholder until the image arrives.
            if (app.getIcon() == null || app.getIcon().equals(""))
                holder.app_icon.setImageResource(R.mipmap.ic_launcher);
            else
                Picasso.with(getContext()).load(app.getIcon()).placeholder(R.mipmap.ic_launcher).into(holder.app_icon);
        }

        @Override
        public int getItemCount() {
            return utils.APPS_LIST.size();
        }
    }

    private class AppView_Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView app_name;
        ImageView app_icon;

        AppView_Holder(View v) {
            super(v);
            app_name = v.findViewById(R.id.app_name);
            app_icon = v.findViewById(R.id.app_icon);
            // Each holder is created once and then reused across binds, so it reads the tapped app
            // at click time rather than storing it.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position at the moment of the tap.
            Apps app = utils.APPS_LIST.get(getAdapterPosition());
            // The system chooses which app handles the parsed link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
        }
    }
}
