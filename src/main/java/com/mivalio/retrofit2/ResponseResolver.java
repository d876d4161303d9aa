package com.mivalio.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.models.BaseModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a server answer to success, or an APIError with the server's status and message to
 * failure, on the main thread. showLoading keeps a progress dialog up while the call runs;
 * showError tells the user when the server could not be reached at all.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Activity activity;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.showError = showError;
        if (showLoading) {
            ProgressDialog.show(activity);
        }
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoading();
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
            return;
        }
        String message = response.message();
        try {
            BaseModel body = new Gson().fromJson(response.errorBody().string(), BaseModel.class);
            if (body != null && body.getMessage() != null) {
                message = body.getMessage();
            }
        } catch (IOException | RuntimeException ignored) {
        }
        failure(new APIError(response.code(), message));
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        dismissLoading();
        if (showError && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).message(activity.getString(R.string.server_unreachable)).build().show();
        }
        failure(new APIError(0, throwable.getMessage()));
    }

    private void dismissLoading() {
        if (showLoading) {
            ProgressDialog.dismiss();
        }
    }
}
