/*
 * Wraps one string kept in a field named data but exposed as url.
 */
package cn.edu.brarador.cqutprint.api.domain;

public class Url {
    private String data;

    public String getUrl() {
        return data;
    }

    public void setUrl(String url) {
        this.data = url;
    }
}
