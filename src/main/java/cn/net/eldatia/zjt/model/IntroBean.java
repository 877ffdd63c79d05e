package cn.net.eldatia.zjt.model;

/**
 * One introduction tab of a course or question set: its title, its type and, for web pages, the
 * page ("wv").
 */
public class IntroBean {
    private String type;
    private String title;
    private WvBean wv;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WvBean getWv() {
        return wv;
    }

    public void setWv(WvBean wv) {
        this.wv = wv;
    }

    /**
     * A web page: model "url" loads url, model "html" shows html.
     */
    public static class WvBean {
        private String model;
        private String url;
        private String html;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }
}
