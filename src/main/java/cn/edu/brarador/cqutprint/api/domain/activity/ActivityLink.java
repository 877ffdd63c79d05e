package cn.edu.brarador.cqutprint.api.domain.activity;

/**
 * The share address of an activity.
 */
public class ActivityLink {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
