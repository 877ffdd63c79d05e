/*
 * Stand-in for the campus print service (the app's server, which can't be had): one area's endpoints.
 * Every public class of this package whose name ends in "Routes", that implements RouteGroup and has a
 * no-argument constructor, is found on the class path and registered when a PrintService is made.
 */
package standin.printservice;

public interface RouteGroup {
    void register(Router router);
}
