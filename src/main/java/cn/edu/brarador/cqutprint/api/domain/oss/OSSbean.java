/*
 * Wraps one Credentials object; toString embeds its toString text, or the word null if none is
 * set.
 */
package cn.edu.brarador.cqutprint.api.domain.oss;

public class OSSbean {
    private Credentials Credentials;

    public Credentials getCredentials() {
        return Credentials;
    }

    public void setCredentials(Credentials Credentials) {
        this.Credentials = Credentials;
    }

    @Override
    public String toString() {
        return "OSSbean{" +
                "_Credentials= " + Credentials +
                '}';
    }
}
