/* Stands in for Twitter Kit (not served), under the obfuscated name the third-party sign-in provider imports: a plain sign-in stand-in, no Twitter service behind it. */
package unnamed;

/** A Twitter user's profile, as the account API answers it. */
public class xo1 {
}
