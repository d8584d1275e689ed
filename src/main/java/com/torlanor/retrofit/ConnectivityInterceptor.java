package com.torlanor.retrofit;

import android.content.Context;

import com.torlanor.util.NetworkUtil;
import com.torlanor.util.NoConnectivityException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Fails a request with NoConnectivityException when the device is offline. */
public class ConnectivityInterceptor implements Interceptor {

    private final Context mContext;

    public ConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkUtil.isOnline(mContext)) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }
}
