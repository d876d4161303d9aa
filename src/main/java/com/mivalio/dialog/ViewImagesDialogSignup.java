package com.mivalio.dialog;

import android.app.Activity;

import java.util.ArrayList;

public class ViewImagesDialogSignup {

    public void show() {
    }

    public static class Builder {

        public Builder(Activity activity) {
        }

        public Builder images(ArrayList<String> images) {
            return this;
        }

        public Builder title(String title) {
            return this;
        }

        public Builder position(int position) {
            return this;
        }

        public ViewImagesDialogSignup build(boolean isEditable) {
            return new ViewImagesDialogSignup();
        }
    }
}
