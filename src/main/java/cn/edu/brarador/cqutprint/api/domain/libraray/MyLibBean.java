package cn.edu.brarador.cqutprint.api.domain.libraray;

import java.util.List;

/**
 * Holds one list of library articles together with a separate total_count. The two are set on
 * their own, so total_count need not equal the size of librarylist.
 */
public class MyLibBean {
    private int total_count;
    private List<Article> librarylist;

    public List<Article> getLibrarylist() {
        return librarylist;
    }

    public void setLibrarylist(List<Article> librarylist) {
        this.librarylist = librarylist;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
