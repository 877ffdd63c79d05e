// Stand-in for the JMLink deep-link SDK (not served): link-arrival callback.
package cn.jiguang.jmlinksdk.api;

public interface JMLinkResponse {
    void response(JMLinkResponseObj obj);
}
