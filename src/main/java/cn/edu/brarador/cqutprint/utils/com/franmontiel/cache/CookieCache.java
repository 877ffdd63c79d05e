package cn.edu.brarador.cqutprint.utils.com.franmontiel.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Interface to a cache to store a list of {@link okhttp3.Cookie}.
 */
public interface CookieCache extends Iterable<Cookie> {
    /**
     * Adds all cookies to the cache. The cache maintains its own collection of cookies so
     * the parameter collection is not referenced at all after this call completes.
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * Clears the cache of all its cookies.
     */
    void clear();
}
