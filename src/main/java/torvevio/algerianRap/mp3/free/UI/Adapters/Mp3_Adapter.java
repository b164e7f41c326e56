/*
 * RecyclerView adapter for a list of mp3 files, with ad marker entries mixed into its own copy of
 * the list and each row wired to favourite, download, set-as and open actions. The constructor and
 * setList build filesList by copying the given files and inserting a Files named "ADS_NATIVE"
 * before every tenth one while the device is online; getItemViewType recognises those markers by
 * name. File rows show the name, cover, favourite state and download state, and highlight the song
 * the music service is playing. Download and set-as taps go to the DownLoadClickListener with an
 * operation code and a file id, while favourite changes are written straight to the database.
 */
package torvevio.algerianRap.mp3.free.UI.Adapters;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Mp3_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Operation codes passed as OpType to DownLoadClickListener.onItemClick.
     */
    public static int DOWNLOAD_TYPE = 1;
    public static int SET_AS_TYPE = 2;

    private Context context;
    private List<Files> filesList;
    private final DownLoadClickListener listener;

    public interface DownLoadClickListener {
        void onItemClick(int OpType, int fileId);

    }

    public Mp3_Adapter(Context context, List<Files> _filesList, DownLoadClickListener listener) {
        this.context = context;
        // A private copy: markers go into it and never into the caller's list, so adapter
        // positions index filesList, not _filesList.
        filesList = new ArrayList<>();
        this.listener = listener;

        // Any exception while building, such as from a null source list, sends "CloseApp" to the
        // context, which must then be a Home.
        try {
            for (int i = 0; i < _filesList.size(); i++) {

                // Source items 0–9 go to rows 0–9, a marker to row 10 and item 10 to row 11. The
                // network check runs at each insertion, so building while offline adds no markers.
                if (i % 10 == 0 && i > 0 && utils.isInternetAvailable(context)) {
                    // A new Random with the same seed yields the same first value, so every marker
                    // gets the same id.
                    filesList.add(new Files().setId(new Random(554477L).nextInt()).setName("ADS_NATIVE"));
                    Log.i("LIST_MP3_ADDS", "Add new Item in " + i + " pos");
                }
                filesList.add(_filesList.get(i));

            }
        } catch (Exception e) {

            ((Home) context).sendMessage("CloseApp");
        }

    }

    public void setList(List<Files> _filesList) {

        // Rebuilds the copy in place with the same marker rule as the constructor; the method does
        // not notify the adapter itself.
        filesList.clear();

        try {
            for (int i = 0; i < _filesList.size(); i++) {

                if (i % 10 == 0 && i > 0 && utils.isInternetAvailable(context)) {
                    filesList.add(new Files().setId(new Random(554477L).nextInt()).setName("ADS_NATIVE"));
                    Log.i("LIST_MP3_ADDS", "Add new Item in " + i + " pos");
                }
                filesList.add(_filesList.get(i));

            }
        } catch (Exception e) {

            ((Home) context).sendMessage("CloseApp");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 9988998) {
            return new AdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_row, parent, false));
        } else
            return new Mp3View_Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3_row, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) != 9988998) {

            // File-row holders are not reused for other positions, so bind does not have to reset
            // every view it changes.
            holder.setIsRecyclable(false);
            Mp3View_Holder view = (Mp3View_Holder) holder;
            Log.i("LIST_MP3_ADDS", "GET FILE POSITION  " + position);
            Files mFile = filesList.get(position);

            view.bind(mFile);
        }


    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Ad rows are found by the marker name rather than by position, so the view type follows
        // wherever the markers were inserted.
        Files mFile = filesList.get(position);

        if (mFile.getName().equals("ADS_NATIVE")) {
            return 9988998;

        } else {

            return super.getItemViewType(position);
        }
    }


    /**
     * Returns the live list, markers included; changes made to it show only after the adapter is
     * notified.
     */
    public List<Files> getFilesList() {
        return filesList;
    }

    private class Mp3View_Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView mp3_file_name;
        ImageView download_button, artiste_avatar, like_button, more_button;
        ConstraintLayout mp3_row_container;
        ProgressBar download_progress;

        Mp3View_Holder(View v) {
            super(v);

            mp3_row_container = v.findViewById(R.id.mp3_row_container);
            artiste_avatar = v.findViewById(R.id.artiste_avatar);
            like_button = v.findViewById(R.id.like_button);
            more_button = v.findViewById(R.id.more_button);
            download_button = v.findViewById(R.id.download_button);

            mp3_file_name = v.findViewById(R.id.mp3_file_name);
            download_progress = v.findViewById(R.id.download_progress);
            if (!utils.protection(context))
                throw new RuntimeException();

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            like_button.setOnClickListener(this);
            more_button.setOnClickListener(this);
            download_button.setOnClickListener(this);

        }

        /**
         * Fills a file row. Markers are skipped here because ad rows use AdsViewHolder.
         */
        void bind(Files mFile) {

            if (!mFile.getName().equals("ADS_NATIVE")) {

                mp3_file_name.setText(mFile.getName());

                // The background is set only while a song is current; with no current song the row
                // keeps its layout background.
                if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.currentSong != null) {
                    if (mFile.getId() == AquaPlayerController.musicService.currentSong.getId()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mp3_row_container.setBackgroundColor(context.getColor(R.color.withe_selected));
                        } else {
                            mp3_row_container.setBackgroundColor(context.getResources().getColor(R.color.withe_selected));
                        }

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mp3_row_container.setBackground(context.getDrawable(R.drawable.bcr));
                        } else {
                            mp3_row_container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bcr));
                        }
                    }
                }

                Log.d("TEST_Data", mFile.toString());

                // The artiste is loaded from the database by id on first bind and cached on the
                // file for later binds.
                if (mFile.artiste_Full == null)
                    mFile.artiste_Full = utils.artisteHandler.sql_get(mFile.getArtiste());

                if (mFile.artiste_Full.getCover() == null || mFile.artiste_Full.getCover().equals(""))
                    artiste_avatar.setImageResource(R.drawable.no_image);
                else
                    Picasso.with(context)
                            .load(mFile.artiste_Full.getCover())
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .into(artiste_avatar);

                if (mFile.isFav) {
                    like_button.setImageResource(R.drawable.ic_favorite_white_24dp);

                } else
                    like_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);


                // While downloading, the button is swapped for an indeterminate bar, so progress
                // values are never shown.
                if (mFile.download_in_progress && mFile.getProgress() >= 0) {
                    download_button.setVisibility(View.INVISIBLE);
                    download_progress.setVisibility(View.VISIBLE);
                    download_progress.setIndeterminate(true);
                }

                // A local file overrides the in-progress look: the bar is hidden and the button
                // shows a green done icon.
                if (mFile.isLocal) {

                    download_progress.setVisibility(View.INVISIBLE);
                    download_button.setVisibility(View.VISIBLE);
                    download_button.setColorFilter(0xff2ACA55);
                    download_button.setImageResource(R.drawable.ic_cloud_done_white_24dp);

                } else {
                    download_button.setColorFilter(0xffB9B8B8);
                    download_button.setImageResource(R.drawable.ic_file_download_white_24dp);
                }


            } // Else item is file==Native Ads View

        }

        public void onClick(View view) {
            // A row tapped again before the list is laid out anew has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Runs before every kind of tap is handled.
            utils.reInitMusicService(context);
            if (view.getId() == R.id.like_button) {
                // CLick Favorite


                utils.ShowInterstitial(context);


                Files mFile = filesList.get(getAdapterPosition());
                mFile.isFav = !mFile.isFav;

                // When Files_Fragment.noTArtiste is set, the file leaves this list on any toggle,
                // and the whole list is redrawn by notifyDataSetChanged further down.
                if (Files_Fragment.noTArtiste)
                    filesList.remove(mFile);

                // The toggle is persisted, and then the icon is updated in place without a rebind.
                utils.filesHandler.sql_update(mFile);

                if (mFile.isFav)
                    like_button.setImageResource(R.drawable.ic_favorite_white_24dp);
                else
                    like_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);

                if (AquaPlayerController.musicService != null)
                    AquaPlayerController.musicService.MusicFavGlob();

                if (Files_Fragment.noTArtiste)
                    notifyDataSetChanged();


            } else if (view.getId() == R.id.download_button) {

                // Click Download
                if (utils.isInternetAvailable(context)) {
                    utils.ShowInterstitial(context);

                    Files mFile = filesList.get(getAdapterPosition());
                    // A tap on a file that is already local does nothing beyond the interstitial.
                    if (!mFile.isLocal) {
                        Log.d("CLICKED_DOWNLOAD", "Clicked File id : " + mFile.getId() + " is Locale : " + mFile.isLocal);
                        try {
                            // The row is marked as downloading with progress 0 and saved. If the
                            // save throws, the flags are set again in memory so the row still
                            // shows the bar.
                            mFile.download_in_progress = true;
                            mFile.setProgress(0);
                            utils.filesHandler.sql_update(mFile);
                        } catch (Exception e) {
                            try {
                                mFile.download_in_progress = true;
                                mFile.setProgress(0);
                            } catch (Exception e1) {

                            }
                        }

                        // Redraws all rows so the tapped one shows the progress bar; the listener
                        // then starts the actual download by file id.
                        notifyDataSetChanged();
                        listener.onItemClick(DOWNLOAD_TYPE, mFile.getId());
                    }
                } else {
                    Toast.makeText(context, "لا يوجد لديك إتصال بالأنترنت", Toast.LENGTH_SHORT).show();
                }
            } else if (view.getId() == R.id.more_button) {
                // CLick More
                utils.ShowInterstitial(context);

                Files mFile = filesList.get(getAdapterPosition());
                // Set-as needs a downloaded file; otherwise a toast asks for the download first.
                if (mFile.isLocal) {
                    listener.onItemClick(SET_AS_TYPE, mFile.getId());
                } else {
                    Toast.makeText(context, R.string.you_need_download_file, Toast.LENGTH_SHORT).show();
                }

            } else {

                /***********************
                 * CLICK ON ITEM TO OPEN MP3
                 * *******************/

                Intent i = new Intent(context, Mp3Activity.class);
                Files mFile = filesList.get(getAdapterPosition());
                // Mp3Activity gets only the file id, under utils.FILE_INTENT_KEY.
                i.putExtra(utils.FILE_INTENT_KEY, mFile.getId());
                context.startActivity(i);
                utils.ShowInterstitial(context);

            }
        }


        @Override
        public boolean onLongClick(View view) {

            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            Files mFile = filesList.get(getAdapterPosition());

            if (mFile.isLocal) {
                listener.onItemClick(SET_AS_TYPE, mFile.getId());
            } else {
                Toast.makeText(context, R.string.you_need_download_file, Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the long press as handled, so the click listener does not also
            // fire; this is also why the no-position case returns true.
            return true;
        }
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout adView_native;

        AdsViewHolder(View itemView) {
            super(itemView);
            adView_native = itemView.findViewById(R.id.adView_native);
            // The ad is filled once per holder, when the holder is created.
            utils.nativAds(context, adView_native);
        }
    }

    /**
     * Returns the index in filesList, markers counted, of the song being played, matched by id, or
     * -1 when no row matches. Expects musicService and its currentSong to be non-null.
     */
    public int getPlayedFilePosition() {

        for (int i = 0; i < filesList.size(); i++) {
            if (AquaPlayerController.musicService.currentSong.getId() == filesList.get(i).getId()) return i;
        }

        return -1;
    }
}
