package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * Body of library/collection: the file to collect, its id as text.
 */
public class CollectionFileBody {
    private String file_id;

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }
}
