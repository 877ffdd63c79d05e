package cn.edu.brarador.cqutprint.utils.com.franmontiel;

import cn.edu.brarador.cqutprint.utils.com.franmontiel.cache.CookieCache;
import cn.edu.brarador.cqutprint.utils.com.franmontiel.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A cookie jar that keeps every cookie in memory and the persistent ones (those with an expiry)
 * also in a CookiePersistor, so a login survives a restart of the app.
 */
public class PersistentCookieJar implements ClearableCookieJar {
    private final CookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        persistor.saveAll(persistent);
    }

    /**
     * Expired cookies are dropped from both stores on the way.
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
        return valid;
    }

    /**
     * Drops the session cookies and keeps the persisted ones.
     */
    @Override
    public synchronized void clearSession() {
        cache.clear();
        Collection<Cookie> saved = persistor.loadAll();
        cache.addAll(saved);
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
