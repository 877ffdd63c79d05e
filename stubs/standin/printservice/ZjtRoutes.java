/*
 * Stand-in for the exercise/course module's server (which can't be had), mounted on the print-service
 * stand-in: the app's one setting cqutprint.server sends the module's requests (the client-code GET on
 * "/" and the pdu API) to the same address as the print service's, so this group answers them there.
 * The work is done by standin.zjt.ZjtService, one per print-service state (state().area(ZjtService.class)).
 */
package standin.printservice;

import standin.zjt.ZjtService;

import java.nio.charset.StandardCharsets;

public final class ZjtRoutes implements RouteGroup {
    private static final String JSON = "application/json; charset=utf-8";

    @Override
    public void register(Router r) {
        r.get("", new Handler() {
            @Override
            public Reply handle(Call c) {
                String uid = c.query("uid");
                if (uid == null) return Reply.PASS;
                return json(zjt(c).clientCode(uid, c.baseUrl()));
            }
        });
        r.post("zjt/pdu", new Handler() {
            @Override
            public Reply handle(Call c) {
                return json(zjt(c).api(c.bodyText(), c.baseUrl()));
            }
        });
        r.get("zjt/img/{name}", new Handler() {
            @Override
            public Reply handle(Call c) {
                return Reply.raw(200, "image/png", ZjtService.png(c.queryInt("w", 96), c.queryInt("h", 96), c.query("c")));
            }
        });
        r.post("zjt/live/members", new Handler() {
            @Override
            public Reply handle(Call c) {
                return json(zjt(c).liveMembers());
            }
        });
        r.post("zjt/live/state", new Handler() {
            @Override
            public Reply handle(Call c) {
                return json(zjt(c).liveState(c.bodyText()));
            }
        });
    }

    private static ZjtService zjt(Call c) {
        return c.state().area(ZjtService.class);
    }

    private static Reply json(String text) {
        return Reply.raw(200, JSON, text.getBytes(StandardCharsets.UTF_8));
    }
}
