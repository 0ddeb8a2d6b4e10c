/*
 * Builds one Retrofit instance for ApiUrls.BASE_URL with Gson conversion and hands out service
 * proxies for the config, file and online endpoints. Callers get the shared manager through
 * getInstance, and each getter creates its proxy from that manager's retrofit on first use. Later
 * calls return the cached proxy. The proxies live in static fields, so they are shared across the
 * whole process even if another manager is constructed directly.
 */
package app.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.net.gson.GsonConverterFactory;
import app.setup.data.ApiUrls;
import lib.http.ContextInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import ru.gardaro.mordorlaunchern.network.api.ConfigApiService;
import ru.gardaro.mordorlaunchern.network.api.ConfigApiServiceTwo;
import ru.gardaro.mordorlaunchern.network.api.FileApiService;
import ru.gardaro.mordorlaunchern.network.api.FileApiServiceTwo;
import ru.gardaro.mordorlaunchern.network.api.OnlineApiService;

public class ApiServiceManager {
    public static volatile ApiServiceManager instance;

    public static volatile OnlineApiService onlineApiService;
    public static volatile ConfigApiService configApiService;
    public static volatile ConfigApiServiceTwo configApiServiceTwo;
    public static volatile FileApiService fileApiService;
    public static volatile FileApiServiceTwo fileApiServiceTwo;
    /**
     * Set once in the constructor; every service getter builds its proxy from it.
     */
    public        Retrofit                 retrofit;

    public ApiServiceManager(Context applicationContext) {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20000L, TimeUnit.SECONDS).readTimeout(20000L, TimeUnit.SECONDS).build();

        // The second client() call replaces the first client.
        this.retrofit = new Retrofit.Builder().baseUrl(ApiUrls.BASE_URL).client(client).client(createHttpClient(applicationContext)).addConverterFactory(GsonConverterFactory.createDefault()).build();
    }

    /**
     * Only the first call's context is used to build the manager; later calls return the existing
     * instance and ignore the argument.
     */
    public static ApiServiceManager getInstance(Context applicationContext) {
        synchronized (ApiServiceManager.class) {
            if (instance == null) {
                instance = new ApiServiceManager(applicationContext);
            }
        }
        return instance;
    }

    /**
     * Synchronized on the manager, so concurrent first calls create the proxy once; it is then
     * cached in the static field and returned on every later call. The other getters follow the
     * same pattern.
     */
    public synchronized ConfigApiService getConfigApiService() {
        if (configApiService == null) {
            synchronized (ConfigApiService.class) {
                configApiService = this.retrofit.create(ConfigApiService.class);
            }
        }
        return configApiService;
    }

    public synchronized ConfigApiServiceTwo getConfigApiServiceTwo() {
        if (configApiServiceTwo == null) {
            synchronized (ConfigApiServiceTwo.class) {
                configApiServiceTwo = this.retrofit.create(ConfigApiServiceTwo.class);
            }
        }
        return configApiServiceTwo;
    }

    public synchronized FileApiService getFileApiService() {
        if (fileApiService == null) {
            synchronized (FileApiService.class) {
                fileApiService = this.retrofit.create(FileApiService.class);
            }
        }
        return fileApiService;
    }

    public synchronized FileApiServiceTwo getFileApiServiceTwo() {
        if (fileApiServiceTwo == null) {
            synchronized (FileApiService.class) {
                fileApiServiceTwo = this.retrofit.create(FileApiServiceTwo.class);
            }
        }
        return fileApiServiceTwo;
    }

    public synchronized OnlineApiService getOnlineApiService() {
        if (onlineApiService == null) {
            synchronized (OnlineApiService.class) {
                onlineApiService = this.retrofit.create(OnlineApiService.class);
            }
        }
        return onlineApiService;
    }

    /**
     * Builds the client the retrofit actually uses. Every request passes through a
     * ContextInterceptor built from the given context. The whole call, as well as each write and
     * read, is limited to 20 seconds. Redirects are followed, including ones that switch between
     * HTTP and HTTPS.
     */
    public final OkHttpClient createHttpClient(Context applicationContext) {
        return new OkHttpClient.Builder()
                .addInterceptor(new ContextInterceptor(applicationContext))
                .callTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }
}
