// Stand-in for the JMLink deep-link SDK (not served): there is no link service, so no link ever
// arrives; the registered response is kept but never called and the parameters stay empty.
package cn.jiguang.jmlinksdk.api;

import java.util.HashMap;
import java.util.Map;

public class JMLinkAPI {
    private static final JMLinkAPI INSTANCE = new JMLinkAPI();
    private final Map<String, String> params = new HashMap<>();
    private JMLinkResponse response;

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    public void register(JMLinkResponse response) {
        this.response = response;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
