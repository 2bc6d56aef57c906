// Stand-in for the app's backend server, which can't be had: routes the app calls before login (sensitive words, agreements, system config).
package standin.server;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(SweetServer s, final Store st) {
        // [SensitiveWord] from sensitive-words.txt; no login needed.
        s.route("reshen/getSensitiveWordList", req -> st.sensitiveWords);

        // The HTML text of an agreement, by h5Type ("用户协议", "隐私协议"), from agreements.properties.
        s.route("user/h5", req -> {
            String type = req.require("h5Type");
            String html = st.agreements.getProperty(type);
            if (html == null) throw new Fail(1, "没有该协议: " + type);
            return html;
        });

        // SysConfigEntity; tests change it through store().config.
        s.route("config/systemConfig", req -> st.config);
    }
}
