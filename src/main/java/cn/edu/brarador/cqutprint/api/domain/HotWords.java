package cn.edu.brarador.cqutprint.api.domain;

/**
 * A hot search word of the library.
 */
public class HotWords {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
