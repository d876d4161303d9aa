package com.mivalio.customviews;

import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.mivalio.activity.CheckOutActivity;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;

import java.util.List;

public class TaskCustomView {

    private final CheckOutActivity activity;

    public TaskCustomView(CheckOutActivity activity, UserData userData, List<Category> categories) {
        this.activity = activity;
    }

    public View render(JobDetails jobDetails, NestedScrollView scrollView, boolean isFirstTask) {
        return new View(activity);
    }

    public void onCameraImagePicked() {
    }

    public void onGalleryImagePicked(Uri uri) {
    }

    public void onBarcodeScanned(String barcode) {
    }

    public void setTaskAddress(String address, double latitude, double longitude) {
    }

    public void onDocumentPicked(String filePath) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void deleteImage(int position) {
    }

    public void setStartTimeError(String error) {
    }

    public void setEndTimeError(String error) {
    }

    public void setAddressError(String error) {
    }

    public void setPhoneError(String error) {
    }

    public void setEmailError(String error) {
    }

    public void setCustomFieldTextViewError(String error, Item item) {
    }

    public void setDateTime(boolean isInitial) {
    }

    public void renderCustomFields(boolean isUpdated) {
    }

    public void closeTaskDetails() {
    }
}
