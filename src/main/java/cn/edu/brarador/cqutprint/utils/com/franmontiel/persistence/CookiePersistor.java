package cn.edu.brarador.cqutprint.utils.com.franmontiel.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Interface to persist {@link okhttp3.Cookie}.
 */

public interface CookiePersistor {
    /**
     * Loads the saved persistent cookies.
     *
     * @return the loaded cookies.
     */
    List<Cookie> loadAll();

    /**
     * Saves the persistent cookies.
     */
    void saveAll(Collection<Cookie> cookies);

    /**
     * Removes the specified persistent cookies.
     *
     * @param cookies the cookies to be removed, they must match an existing cookie.
     */
    void removeAll(Collection<Cookie> cookies);

    /**
     * Clears all the persistent cookies.
     */
    void clear();
}
