package cn.net.dratelix.pdu.api;

/**
 * Answer of an {@link Api} request, called on the main thread.
 */
public interface ApiCallBack {

    /**
     * @param json      the server's whole reply, {"rt": {"s": .., "d": {..}, ..}, ..}
     * @param fromCache true when the reply was not fetched from the server
     */
    void onResponse(String json, boolean fromCache);

    void onError(String msg);
}
