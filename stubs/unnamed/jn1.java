/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

/** A failed Twitter call or authorisation. */
public class jn1 extends RuntimeException {
    public jn1(String message) {
        super(message);
    }
}
