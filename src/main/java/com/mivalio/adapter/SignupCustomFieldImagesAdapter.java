/*
 * Shows a row of images for one custom field. Glide loads each image from a web URL or a local
 * file, rows still uploading get a progress overlay, and a tap opens a full-screen viewer. Before
 * opening the viewer, a tap tells the hosting SignupCustomFieldsActivity or MoreInfoActivity which
 * field Item is current. It then passes ViewImagesDialogSignup every image string, starting at the
 * tapped index. The delete path goes through checkDeleteStatus. It refuses while an image has an
 * operation in flight, and otherwise asks for confirmation before the host activity deletes by
 * position. The list and Item references are kept as given and read at click time.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.activity.MoreInfoActivity;
import com.mivalio.activity.SignupCustomFieldsActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ViewImagesDialogSignup;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class SignupCustomFieldImagesAdapter extends RecyclerView.Adapter<SignupCustomFieldImagesAdapter.ViewHolder> {
    /**
     * Log tag for this adapter.
     */
    private final String TAG = SignupCustomFieldImagesAdapter.class.getName();
    private final ArrayList<ImageListItem> imagesList;
    private final Activity activity;
    private final Item item;

    public SignupCustomFieldImagesAdapter(Activity activity, @NonNull ArrayList<ImageListItem> list, Item item) {
        this.activity = activity;
        this.imagesList = list;
        this.item = item;
    }

    @NonNull
    @Override
    public SignupCustomFieldImagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ImageListItem data = imagesList.get(position);
        // The progress overlay shows only while this image's event is UPLOADING.
        holder.rlProgressBar.setVisibility(data.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // The delete overlay is hidden on every bind.
        holder.rlDeleteImage.setVisibility(View.GONE);
        loadImage(data.getImageUrl(), holder);

        holder.imgSnapshot.setOnClickListener(view -> {
            // This flag is set before the repeated-click check, so it is set even for taps that
            // are then dropped.
            UIManager.isPickup = true;
            // When preventMultipleClicks returns false the tap is ignored.
            if (!Utils.preventMultipleClicks())
                return;
            // The position is read at click time, so it follows the item's current place after
            // inserts or removals. RecyclerView reports -1 for a row that has been removed but not
            // yet laid out.
            viewImages(holder.getAdapterPosition());
        });
        // Taps are disabled while uploading, matching the visible progress overlay.
        holder.imgSnapshot.setEnabled(data.getEvent() != Constants.ActionEvent.UPLOADING);
    }

    /**
     * Picks the Glide source from the string's scheme and also rewires the delete click, which
     * happens on every bind.
     */
    private void loadImage(String url, final ViewHolder holder) {
        Object imageSource;
        try {
            // Only http and https URLs load remotely. Anything else is treated as a local file
            // path. A null url throws here and ends in the catch, which shows the placeholder.
            if (url.startsWith("https://") || url.startsWith("http://")) {
                imageSource = url;
            } else {
                imageSource = new File(url);
            }
            Glide.with(activity).asBitmap()
                    .load(imageSource)
                    .apply(new RequestOptions()
                            .centerCrop().fitCenter())
                    .into(holder.imgSnapshot);
        } catch (Exception e) {
            // Only exceptions thrown while the request is being built reach this fallback. Load
            // failures that Glide reports later do not land here.
            holder.imgSnapshot.setVisibility(View.VISIBLE);
            holder.imgSnapshot.setImageResource(R.drawable.ic_image_placeholder);
        }

        // A new listener replaces the previous one on each bind, and it reads the holder's
        // position when clicked, not when bound.
        holder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                checkDeleteStatus(position);
            }
        });
    }

    /**
     * position indexes imagesList, so -1 or a stale index would throw here.
     */
    private void checkDeleteStatus(final int position) {
        ImageListItem imageListItem = imagesList.get(position);
        // Any event other than idle blocks deletion. The event's message loses its "..." and is
        // wrapped; a message "Uploading..." would read "Please wait: Uploading is in progress...".
        if (!imageListItem.getEvent().isIdle()) {
            String msg = "Please wait: " + imageListItem.getEvent().getMessage(activity).replace("...", "") + " is in progress...";
            Utils.snackBar(activity, msg);
            return;
        }
        // Every case falls through to the same branch. After the idle check above, the
        // confirmation dialog is always shown.
        switch (imageListItem.getEvent()) {
            case IDLE:
            case DELETING:
            case GETTING_STATUS:
            case UPLOADING:
            default:
                OptionsDialog.Builder builder = new OptionsDialog.Builder(activity).message(R.string.delete_this_image_text)
                        .listener(new OptionsDialog.Listener() {

                            @Override
                            public void performPositiveAction(int requestCode, Bundle bundle) {
                                // The host must be told which field Item is current before
                                // deleting by position. Any other activity type does nothing here
                                // except the log line.
                                if (activity instanceof SignupCustomFieldsActivity) {
                                    ((SignupCustomFieldsActivity) activity).setCustomFieldPosition(item);
                                    ((SignupCustomFieldsActivity) activity).deleteCustomFieldImage(position);
                                } else if (activity instanceof MoreInfoActivity) {
                                    ((MoreInfoActivity) activity).setCustomFieldPosition(item);
                                    ((MoreInfoActivity) activity).deleteCustomFieldImageSignup(position);
                                }
                                // Logged at error level even though nothing failed.
                                Log.e(TAG, "Position :: " + position);
                            }

                            @Override
                            public void performNegativeAction(int requestCode, Bundle bundle) {
                                /*no-op*/
                            }
                        });
                builder.build().show();
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Marks this field as current in the host activity, then opens the viewer at the given index.
     */
    private void viewImages(int position) {
        if (activity instanceof SignupCustomFieldsActivity) {
            ((SignupCustomFieldsActivity) activity).setCustomFieldPosition(item);
        } else if (activity instanceof MoreInfoActivity) {
            ((MoreInfoActivity) activity).setCustomFieldPosition(item);
        }
        // The viewer gets the URL or path strings in list order, so the passed position points at
        // the same image.
        ArrayList<String> imageList = new ArrayList<>();
        for (ImageListItem image : imagesList) {
            imageList.add(image.getImageUrl());
        }
        // The title is empty, and build receives true only when the field is editable.
        new ViewImagesDialogSignup.Builder(activity)
                .images(imageList).title("").position(position)
                .build(!item.isReadOnly()).show();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgSnapshot;
        private final RelativeLayout rlDeleteImage;
        private final RelativeLayout rlProgressBar;
        private final View snapshotView;

        ViewHolder(View view) {
            super(view);
            snapshotView = view;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlDeleteImage = snapshotView.findViewById(R.id.rlDeleteImage);
            // The progress overlay comes from the rlProgress view.
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
        }
    }

}
