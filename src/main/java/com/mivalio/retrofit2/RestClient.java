package com.mivalio.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivalio.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clients of the app's server and of the fare service. Each address is the string setting of the
 * same name, which the default preferences may override.
 */
public class RestClient {

    public static ApiInterface getApiInterface(Context context) {
        return retrofit(context, R.string.base_url).create(ApiInterface.class);
    }

    public static ChargeApiInterface getChargeRetrofit(Context context) {
        return retrofit(context, R.string.charge_url).create(ChargeApiInterface.class);
    }

    public static String getAddress(Context context, int setting) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getResources().getResourceEntryName(setting), context.getString(setting));
    }

    private static Retrofit retrofit(Context context, int setting) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(getAddress(context, setting))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
