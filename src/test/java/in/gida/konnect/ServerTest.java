package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replacement server answers the app's requests as NetworkHandler sends them. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private static String send(JSONObject req) {
        String[] out = new String[1];
        new NetworkHandler().execute(req, r -> out[0] = r);
        Robo.until(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void checkAppLoginGivesTheSeededUserAndRefusesAWrongPassword() throws Exception {
        Robo.server();
        Robo.launch();
        JSONObject u = new JSONObject(send(new JSONObject().put("fun", "checkAppLogin").put("number", "9876543210").put("pw", "field123")));
        assertEquals("101", u.getString("id"));
        assertEquals("Asha Field", u.getString("name"));
        assertFalse(u.has("password"));
        assertEquals("fail", send(new JSONObject().put("fun", "checkAppLogin").put("number", "9876543210").put("pw", "wrong")));
    }
}
