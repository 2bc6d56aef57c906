// Stand-in for the app's backend server, which can't be had: the follow lists (who I like, who likes me, who I shielded).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Rows are DiscoverEntity, latest first, 20 a page; they come from discovery/followUser and shieldUser. */
final class FollowRoutes {
    private FollowRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        s.route("like/iLike", req -> DiscoverRoutes.page(req, users(st, req.caller().follows), req.caller()));
        s.route("like/iShield", req -> DiscoverRoutes.page(req, users(st, req.caller().shields), req.caller()));
        s.route("like/likeMe", req -> {
            User me = req.caller();
            List<User> out = new ArrayList<User>();
            for (User u : DiscoverRoutes.newest(st, null)) if (u.follows.contains(me.id)) out.add(u);
            return DiscoverRoutes.page(req, out, me);
        });
    }

    private static List<User> users(Store st, Set<String> ids) {
        List<User> out = new ArrayList<User>();
        for (String id : ids) if (st.userById(id) != null) out.add(st.userById(id));
        Collections.reverse(out);
        return out;
    }
}
