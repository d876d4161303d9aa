/*
 * Shows a horizontal strip of the files attached to one custom field, each as a picture thumbnail
 * or a document-type icon with a short name and a delete control. onBindViewHolder picks the
 * thumbnail from the extension of a URL built from the entry's server and image URLs. Pictures
 * load through Picasso from the network or from a local path. A tap opens the file in another app,
 * and the delete control goes through checkDeleteStatus. That method blocks deletion while the
 * entry's event is busy, and otherwise confirms before calling the CustomFieldListener.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.mivalio.R;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.plugin.RoundedCornerTransform;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {
    private final String TAG = CustomFieldDocumentAdapter.class.getName();
    /**
     * The caller's list is kept as given, not copied, so item count and binding follow whatever
     * the caller later puts in it.
     */
    private ArrayList<ImageListItem> imagesList;
    private Activity activity;
    /**
     * The custom field these documents belong to; it may be null, in which case the delete control
     * stays visible.
     */
    private Item item;
    private CustomFieldListener customFieldListener;

    public CustomFieldDocumentAdapter(
            Activity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomFieldListener customFieldListener, Item item) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.item = item;
        this.customFieldListener = customFieldListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_scroll_document_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // This one string drives everything below: the thumbnail, the displayed name and what a
        // tap opens.
        String serverUrl = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());
        Log.e(TAG, "Server url :: " + serverUrl);
        // A recycled holder may still show the other kind of entry: its picture, a picture still
        // loading, or a document icon behind.
        Picasso.get().cancelRequest(holder.imgSnapshot);
        holder.imgSnapshot.setImageDrawable(null);
        holder.imgSnapshot.setBackgroundResource(0);
        // Matching is case-sensitive and on the end of the whole string, so "scan.JPG" or a URL
        // ending in a query string misses every branch and gets the placeholder background.
        if (serverUrl.endsWith(".jpeg") || serverUrl.endsWith(".jpg") || serverUrl.endsWith(".png")) {
            // Anything without an http or https prefix is treated as a path on the device.
            if (serverUrl.startsWith("https://") || serverUrl.startsWith("http://")) {
                Picasso.get()
                        .load(serverUrl)
                        .transform(new RoundedCornerTransform())
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(holder.imgSnapshot);
            } else {
                Picasso.get()
                        .load(new File(serverUrl))
                        .transform(new RoundedCornerTransform())
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(holder.imgSnapshot);
            }
        } else if (serverUrl.endsWith(".pdf")) {
            // Document icons are set as background, not image content, which is why a recycled
            // holder has both cleared above.
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pdf);
        } else if (serverUrl.endsWith(".csv")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_csv);
        } else if (serverUrl.endsWith(".doc")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_doc);
        } else if (serverUrl.endsWith(".docx")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_docx);
        } else if (serverUrl.endsWith(".ppt")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_ppt);
        } else if (serverUrl.endsWith(".pptx")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pptx);
        } else if (serverUrl.endsWith(".xls")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xls);
        } else if (serverUrl.endsWith(".xlsx")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xlsx);
        } else if (serverUrl.endsWith(".txt")) {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_txt);
        } else {
            holder.imgSnapshot.setBackgroundResource(R.drawable.ic_image_placeholder);
        }
        // Remote files show the part of the name after the last '-' (or '_')
        if (Utils.hasData(serverUrl) && serverUrl.contains("https://") && serverUrl.contains("/")) {
            String name = "";
            if (serverUrl.lastIndexOf("-") != -1)
                name = serverUrl.substring(serverUrl.lastIndexOf("-") + 1);
            if (Utils.isEmpty(name))
                name = serverUrl.substring(serverUrl.lastIndexOf("_") + 1);
            Log.e(TAG, name);
            holder.tvName.setText(name);
        } else {
            // Local paths and plain-http URLs show the caption with every space removed, so "My
            // scan" becomes "Myscan".
            holder.tvName.setText(Utils.assign(imagesList.get(position).getCaption()).replace(" ", ""));
        }

        holder.imgSnapshot.setOnClickListener(v -> {
            try {
                // When Utils.preventMultipleClicks returns false, the tap ends here with nothing
                // opened.
                if (!Utils.preventMultipleClicks()) {
                    return;
                }
                File file = new File(serverUrl);
                // An existing local file opens in a viewer chosen by the MIME type of its
                // extension; any other string is handled as a web address.
                if (file.exists()) {
                    final MimeTypeMap mime = MimeTypeMap.getSingleton();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String fileExt = Utils.fileExt(serverUrl);
                    String type = mime.getMimeTypeFromExtension(fileExt);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri fileUri = FileProvider.getUriForFile(activity, "com.wassit.customer.provider", file);
                            intent.setDataAndType(fileUri, type);
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), type);
                        }
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A string with no scheme fails here with MalformedURLException, which is only
                    // printed, so the tap opens nothing.
                    URL url = new URL(serverUrl);
                    URI uri = url.toURI();
                    Uri imageUri = Uri.parse(uri.toString());
                    Intent in = new Intent(Intent.ACTION_VIEW, imageUri);
                    activity.startActivity(in);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        });
        // Read-only fields hide deletion; a null field counts as editable.
        holder.llDeleteImage.setVisibility(item != null && item.isReadOnly() ? View.GONE : View.VISIBLE);
        // The position captured at bind time is what checkDeleteStatus and, later, the listener
        // receive.
        holder.llDeleteImage.setOnClickListener(v -> checkDeleteStatus(position));

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Looks up the row's views once per holder so that binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;
        private TextView tvName;
        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
            tvName = snapshotView.findViewById(R.id.tvName);
        }

    }

    /**
     * While the entry's event is not idle, a snackbar says what is running and nothing is deleted.
     * Only an idle entry reaches the confirmation dialog.
     */
    private void checkDeleteStatus(int position) {
        ImageListItem imageListItem = imagesList.get(position);
        if (!imageListItem.getEvent().isIdle()) {
            // With an event message of "Saving..." this reads "Please wait: Saving is in
            // progress...". The ellipsis is stripped so it is not doubled.
            String infoMsg = "Please wait: " + imageListItem.getEvent().getMessage(activity).replace("...", "") + " is in progress...";
            Utils.snackBar(activity, infoMsg, 2);
        } else {
            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_document_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle bundle) {
                            // The field is handed over first, then the position within this
                            // adapter's list, so the listener has both when it deletes.
                            customFieldListener.setCustomFieldPosition(item);
                            customFieldListener.deleteCustomFieldDocument(position);
                        }

                        // Declining closes the dialog and leaves the list unchanged.
                        @Override
                        public void performNegativeAction(int requestCode, Bundle bundle) {

                        }
                    })
                    .build()
                    .show();
        }
    }
}
