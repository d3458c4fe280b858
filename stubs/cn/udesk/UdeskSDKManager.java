/*
 * Stand-in for the Udesk customer-service SDK (cn.udesk), a chat service that is not rebuilt here:
 * entering the chat logs the user it was handed and shows who the chat is for.
 */
package cn.udesk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {

    private static final UdeskSDKManager instance = new UdeskSDKManager();

    private UdeskConfig lastConfig;
    private String lastToken;

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        lastConfig = config;
        lastToken = sdkToken;
        Log.i("Udesk", "entryChat token=" + sdkToken + " user=" + config.defaultUserInfo);
        Toast.makeText(context, "客服: " + config.defaultUserInfo.get("nick_name"), Toast.LENGTH_SHORT).show();
    }

    public UdeskConfig getLastConfig() {
        return lastConfig;
    }

    public String getLastToken() {
        return lastToken;
    }
}
