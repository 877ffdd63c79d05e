/*
 * Stand-in for the campus print service (the app's server, which can't be had): one endpoint's work.
 * Return a Reply, Reply.PASS to let the next handler of the same method and path answer, or throw
 * ApiError for a failure envelope.
 */
package standin.printservice;

public interface Handler {
    Reply handle(Call call) throws Exception;
}
