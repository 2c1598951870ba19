package com.privera.xiugao.api;

import com.aliyun.svideo.base.utils.SignUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one ICService for the app's backend at BASE_URL.
 */
public class Api {
    /**
     * Root of the backend, ending with "/"; the system property xiugao.baseUrl points it elsewhere.
     */
    public static String BASE_URL = System.getProperty("xiugao.baseUrl", SignUtils.BASE_URL);
    /**
     * Alipay RSA2 private key (PKCS8, Base64) used to sign app-pay orders; set through the system
     * property xiugao.rsa2. Empty means orders cannot be signed.
     */
    public static String RSA2 = System.getProperty("xiugao.rsa2", "");

    /**
     * Built once by getInstance. BASE_URL is read only then, so later changes to it do not reach
     * the service.
     */
    private static Api instance;
    private ICService mService;

    private Api() {
        // Retrofit requires the base URL to end with "/" and throws otherwise.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mService = retrofit.create(ICService.class);
    }

    /**
     * synchronized so two threads cannot each build an instance.
     */
    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public ICService getService() {
        return mService;
    }
}
