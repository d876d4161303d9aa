package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

public class BottomOptionChooser {

    public void show() {
    }

    public interface Listener {
        void performPostAlertAction(Bundle bundle);

        void performNegativeAlertAction();
    }

    public static class Builder {

        public Builder(Activity activity) {
        }

        public Builder setList(List<String> list) {
            return this;
        }

        public Builder setSelectedOption(String selectedOption) {
            return this;
        }

        public Builder listener(Listener listener) {
            return this;
        }

        public BottomOptionChooser build() {
            return new BottomOptionChooser();
        }
    }
}
