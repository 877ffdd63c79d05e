package cn.edu.brarador.cqutprint.utils.com.franmontiel;

import okhttp3.CookieJar;

/**
 * Represents a {@link CookieJar} that can be cleared by the application in which is used.
 */
public interface ClearableCookieJar extends CookieJar {
    /**
     * Clears all the cookies
     */
    void clear();

    /**
     * Clears the cookies which are session cookies
     */

    void clearSession();
}
