/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

/** The callback of a Twitter call: its result, or why it failed. */
public abstract class ym1<T> {
    public abstract void success(cn1<T> result);

    public abstract void failure(jn1 exception);
}
