package cn.edu.brarador.cqutprint.api.domain.libraray;

import java.util.List;

/**
 * One page of library files and the total count.
 */
public class Libbean {
    private List<Article> data;
    private int count;

    public List<Article> getData() {
        return data;
    }

    public void setData(List<Article> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
