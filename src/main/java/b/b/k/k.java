package b.b.k;

import app.bootstrap.NetUtils;

import base.common.app.AppHelpers;

import com.player.activity.MyApplication;
import com.tianwei.diyp.live.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class k {

    public static class i {

        /** the app's name */
        public static String b() {
            return MyApplication.appContext.getString(R.string.app_name);
        }

        /** a toast */
        public static void b(Object message) {
            AppHelpers.Util.show(message);
        }

        /** the text at url, fetched with the user agent setting */
        public static String g(String url) throws IOException {
            return new String(NetUtils.fetch(url), StandardCharsets.UTF_8);
        }
    }
}
