package com.norvorix.AbdZone;

import com.lzy.okgo.callback.StringCallback;
import com.norvorix.AbdZone.api.Api;
import com.norvorix.AbdZone.api.LoginApi;
import com.norvorix.AbdZone.api.UserInfoApi;
import com.norvorix.AbdZone.model.User;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The API calls no screen makes reach the back end and get its answer. */
public class ApiTest extends AppTestBase {

    private static final String PHONE = "13600136000";
    /**
     * Bodies in arrival order; only `onSuccess` appends, so a failed call leaves `next` waiting
     * until `waitFor` fails after its time limit.
     */
    private final List<String> answers = new ArrayList<>();

    private StringCallback collect() {
        return new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                answers.add(s);
            }
        };
    }

    private JSONObject next() throws Exception {
        // Example: with two answers held, `count` is 3, and `next` waits for a third answer and
        // returns `answers.get(2)`.
        final int count = answers.size() + 1;
        waitFor(() -> answers.size() >= count);
        return new JSONObject(answers.get(count - 1));
    }

    @Test
    public void everyCallGetsTheBackEndsAnswer() throws Exception {
        Api.getServerAddress(collect());
        assertEquals(server.address(), next().getJSONObject("resultData").getString("address"));

        Api.getCode(collect(), PHONE);
        assertEquals("200", next().getString("resultCode"));
        // Sends a code certain to differ from the one the server sent, so the server must answer
        // 401.
        Api.validateCode(collect(), "999999".equals(server.lastCode(PHONE)) ? "000000" : "999999", PHONE);
        assertEquals("401", next().getString("resultCode"));
        Api.validateCode(collect(), server.lastCode(PHONE), PHONE);
        assertEquals("200", next().getString("resultCode"));
        Api.test1(collect(), PHONE);
        assertEquals("200", next().getString("resultCode"));
        LoginApi.getCode(collect(), PHONE);
        assertEquals("200", next().getString("resultCode"));

        loginOnServer(PHONE);
        LoginApi.getCode(collect(), PHONE);
        // Only the arrival of the new code matters here; `changePasswordByCode` then uses it.
        next();
        LoginApi.changePasswordByCode(collect(), server.lastCode(PHONE));
        assertEquals("200", next().getString("resultCode"));

        UserInfoApi.updateInfo(collect(), "上海", "1990/05/20", "165", "女", PHONE, "58");
        assertEquals("200", next().getString("resultCode"));
        File photo = File.createTempFile("head", ".jpg");
        // Bytes starting with the JPEG start-of-image marker; the server must later serve back
        // exactly these bytes at the returned address.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg);
        }
        UserInfoApi.upPhoto(collect(), photo);
        String icon = next().getJSONObject("resultData").getString("icon");
        try (InputStream served = new URL(icon).openStream()) {
            assertArrayEquals(jpeg, served.readAllBytes());
        }
        UserInfoApi.getInfo(collect());
        JSONObject info = next().getJSONObject("resultData");
        assertEquals("上海", info.getString("city"));
        assertEquals(PHONE, info.getString("tel"));
        assertEquals(58, info.getInt("weight"));
        assertEquals(icon, info.getString("icon"));
        assertEquals(User.userId, info.getString("userId"));

        // `Api.test` takes no callback, so its effect is judged by the member the server stored.
        Api.test();
        waitFor(() -> !server.members().isEmpty());
        assertEquals("1989-09-08", server.members().get(0).get("birthday"));
        // A token the server never issued must be refused with 401.
        User.access_token = "stale";
        UserInfoApi.getInfo(collect());
        assertEquals("401", next().getString("resultCode"));
    }
}
