/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

import retrofit.RestAdapter;

/** Twitter's REST API client for a user's session: each service interface becomes a Retrofit service. */
public class fn1 {
    private final mn1 session;
    private final RestAdapter adapter = new RestAdapter.Builder().setEndpoint("https://api.twitter.com").build();

    public fn1(mn1 session) {
        this.session = session;
    }

    protected <T> T getService(Class<T> service) {
        return adapter.create(service);
    }
}
