/*
 * Stand-in for the Udesk customer-service SDK's UdeskConfig (cn.udesk), a chat service that is
 * not rebuilt here: it only carries the user info handed to the chat.
 */
package cn.udesk.config;

import java.util.HashMap;
import java.util.Map;

public class UdeskConfig {

    public final Map<String, String> defaultUserInfo;

    private UdeskConfig(Map<String, String> defaultUserInfo) {
        this.defaultUserInfo = defaultUserInfo;
    }

    public static class Builder {
        private Map<String, String> userInfo = new HashMap<>();

        public Builder setDefualtUserInfo(Map<String, String> userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(userInfo);
        }
    }
}
