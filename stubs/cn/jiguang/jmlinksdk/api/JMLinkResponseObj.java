// Stand-in for the JMLink deep-link SDK (not served): the link a response is about.
package cn.jiguang.jmlinksdk.api;

public class JMLinkResponseObj {
}
