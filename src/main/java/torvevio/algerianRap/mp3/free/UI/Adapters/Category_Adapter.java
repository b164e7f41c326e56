/*
 * RecyclerView adapter that lists artistes with a native ad row after every six artiste rows. Row
 * types and counts come from index math alone (getItemViewType, getItemCount, artistePosition), so
 * the artiste list holds artistes only. A tap on an artiste row shows an interstitial and passes
 * the artiste's list index as text to the hosting context through CommunicationInterface.
 */
package torvevio.algerianRap.mp3.free.UI.Adapters;

import torvevio.algerianRap.mp3.free.Data.Interfaces.CommunicationInterface;
import torvevio.algerianRap.mp3.free.Data.Modules.Artiste;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class Category_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private CommunicationInterface communicationInterface;
    private List<Artiste> artisteList;

    /**
     * The context must implement CommunicationInterface, or the cast throws ClassCastException.
     */
    public Category_Adapter(Context context, List<Artiste> _artisteList) {
        this.context = context;
        artisteList = _artisteList;
        communicationInterface = (CommunicationInterface) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 9988998 is the ad view type returned by getItemViewType.
        if (viewType == 9988998) {

            return new AdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_row, parent, false));
        } else {
            return new CategoryView_Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artiste_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) != 9988998) {

            CategoryView_Holder view = (CategoryView_Holder) holder;

            // Ad rows hold no artiste, so the row is mapped back to its artiste; for example, row
            // 7 shows artiste 6.
            Artiste mArtiste = artisteList.get(artistePosition(position));

            view.artiste_name.setText(mArtiste.getName());
            view.artiste_description.setText(mArtiste.getDescription());

            if (!utils.protection(context))
                throw new RuntimeException();
            // A null or empty cover gets the placeholder image. Otherwise Picasso loads the cover
            // and falls back to the same placeholder on error.
            if (mArtiste.getCover() == null || mArtiste.getCover().equals(""))
                view.artiste_image.setImageResource(R.drawable.no_image);
            else
                Picasso.with(context)
                        .load(mArtiste.getCover())
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(view.artiste_image);

        }
    }

    @Override
    public int getItemCount() {
        // Every artiste has a row, with an ad row at 6, 12, 18… between them (none after the last).
        return artisteList.size() + Math.max(0, artisteList.size() - 2) / 5;
    }

    /** The artiste a non-ad row shows: its position less the ad rows above it. */
    private static int artistePosition(int position) {
        // Row 13 gives 13 − 13/6 = 11, the twelfth artiste, after the ads at rows 6 and 12.
        return position - position / 6;
    }


    @Override
    public int getItemViewType(int position) {

        // Row 0 is excluded because 0 % 6 is 0 as well.
        if (position % 6 == 0 && position > 0) {

            return 9988998;

        } else {

            // The default type, 0, used for artiste rows.
            return super.getItemViewType(position);
        }
    }

    private class CategoryView_Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView artiste_name, artiste_description;
        ImageView artiste_image;

        CategoryView_Holder(View v) {
            super(v);
            v.setOnClickListener(this);
            artiste_image = v.findViewById(R.id.artiste_avatar);
            artiste_name = v.findViewById(R.id.textView);
            artiste_description = v.findViewById(R.id.textView2);
            if (!utils.protection(context))
                throw new RuntimeException();
        }

        @Override
        public void onClick(View view) {

            // Maps the tapped row back to its artiste index before sending it.
            ShowMp3(artistePosition(getAdapterPosition()));

        }
    }

    /**
     * The artiste's position in the list is sent as text.
     */
    public void ShowMp3(int pos) {

        utils.ShowInterstitial(context);
        communicationInterface.sendMessage("" + pos);
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout adView_native;

        AdsViewHolder(View itemView) {
            super(itemView);

            adView_native = itemView.findViewById(R.id.adView_native);
            // Each ad holder fills its container once, when the holder is created.
            utils.nativAds(context, adView_native);
        }
    }

}
