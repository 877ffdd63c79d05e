package cn.edu.brarador.cqutprint.api.domain;

/**
 * An answer that carries only an info text (library/collection).
 */
public class Info {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
