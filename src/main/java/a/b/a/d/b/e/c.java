package a.b.a.d.b.e;

import okhttp3.OkHttpClient;

/**
 * The OkHttpClient that the fetchers share.
 */
public class c {
    private static OkHttpClient client;

    /**
     * Created on the first call; synchronized so that concurrent first calls all get one client.
     */
    public static synchronized OkHttpClient n() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
