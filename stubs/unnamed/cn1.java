/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

/** A call's result: its data (a). */
public class cn1<T> {
    public final T a;

    public cn1(T data) {
        this.a = data;
    }
}
