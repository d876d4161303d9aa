/*
 * Shows a list of image paths or URLs in a swipeable pager inside an AlertDialog, opened at a
 * chosen index. The Builder collects the host activity, the list, the title and the start index,
 * and build(isEditable) creates the pager and the dialog right away. When the dialog is editable,
 * its delete button opens an OptionsDialog to confirm. A positive answer passes the pager's
 * current index to the host activity through delete.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.SignupCustomFieldsActivity;

import java.util.ArrayList;

/**
 * Pages through a custom field's images (URLs or local paths), opened on the tapped one. When
 * editable, it deletes the shown image through its host screen after confirmation.
 */
public class ViewImagesDialogSignup {

    private final AlertDialog dialog;

    private ViewImagesDialogSignup(Builder builder, boolean isEditable) {
        Activity activity = builder.activity;
        // The inflated view is cast to ViewPager, so that layout's root must be a ViewPager. The
        // pager becomes the dialog's whole content view.
        ViewPager vpImages = (ViewPager) activity.getLayoutInflater().inflate(R.layout.dialog_view_images, null);
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The pages come straight from the builder's list, so an empty list gives a pager
                // with no pages.
                return builder.images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a new ImageView, into which Glide loads the image fitted to the
                // view, showing the placeholder drawable until it arrives. The same view is added
                // to the container and returned as the page key. That is why isViewFromObject
                // compares by identity and destroyItem removes that object.
                ImageView imageView = new ImageView(activity);
                Glide.with(activity).load(builder.images.get(position))
                        .apply(new RequestOptions().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // The start index is applied only after the adapter is set, because the pager needs its
        // pages before it can move to one.
        vpImages.setCurrentItem(builder.position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setView(vpImages)
                .setNegativeButton(R.string.ok_text, null);
        if (isEditable) {
            dialogBuilder.setPositiveButton(R.string.delete_text, (dialogInterface, which) -> new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The index is read when the confirmation is accepted. By then the
                            // image dialog has already closed, because tapping its positive button
                            // dismissed it.
                            delete(activity, vpImages.getCurrentItem());
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                        }
                    })
                    .build()
                    .show());
        }
        dialog = dialogBuilder.create();
    }

    /**
     * Each host deletes the image from the custom field it last recorded (MoreInfoActivity is a
     * SignupCustomFieldsActivity).
     */
    private static void delete(Activity activity, int position) {
        // Any other host activity fails both checks, so the confirmed delete then does nothing.
        if (activity instanceof SignupCustomFieldsActivity) {
            ((SignupCustomFieldsActivity) activity).deleteCustomFieldImage(position);
        } else if (activity instanceof CheckOutActivity) {
            ((CheckOutActivity) activity).deleteCustomFieldImage(position);
        }
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Activity activity;
        private ArrayList<String> images = new ArrayList<>();
        private String title;
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public ViewImagesDialogSignup build(boolean isEditable) {
            return new ViewImagesDialogSignup(this, isEditable);
        }
    }
}
