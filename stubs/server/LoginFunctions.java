package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Login, OTP, Mobile Connect and PIN functions of the app's server; login tokens are kept in "loginTokens". */
final class LoginFunctions {

    /** OTPs issued per mobile since the server started; the sixth is refused with "otp5". */
    static final Map<String, Integer> otpCount = new HashMap<>();

    private LoginFunctions() {
    }

    static void register(ReplacementServer s) {
        s.fun("checkAppLogin", req -> {
            JSONObject u = AppServer.userByMobile(s, req.optString("number"));
            if (u == null) return "fail";
            if (u.optBoolean("locked")) return "locked";
            String pw = req.optString("pw");
            String otp = AppServer.otps.get(u.getString("mobile"));
            boolean ok = pw.equals(u.optString("password", null)) || pw.equals(otp);
            if (!ok) return "fail";
            if (pw.equals(otp)) AppServer.otps.remove(u.getString("mobile"));
            return login(s, u, req);
        });
        s.fun("generateOTP", req -> {
            JSONObject u = AppServer.userByMobile(s, req.optString("number"));
            if (u == null) return "fail";
            if (u.has("device") && !u.getString("device").equals(req.optString("deviceId"))) return "wrongDevice";
            if (u.optJSONArray("apps") == null || u.getJSONArray("apps").length() == 0) return "noApps";
            int n = otpCount.merge(u.getString("mobile"), 1, Integer::sum);
            if (n > 5) return "otp5";
            String otp = AppServer.otp();
            AppServer.otps.put(u.getString("mobile"), otp);
            ReplacementServer.log("SMS to " + u.getString("mobile") + ": your Konnect OTP is " + otp);
            return "sent";
        });
        s.fun("mcLogin", req -> {
            String url = req.optString("url");
            int i = url.indexOf("code=");
            if (i < 0) return "fail";
            String code = url.substring(i + 5).split("&")[0];
            String mobile = AppServer.mcCodes.remove(code);
            if (mobile == null || !mobile.equals(req.optString("number"))) return "fail";
            return login(s, AppServer.userByMobile(s, mobile), req);
        });
        s.fun("saveNewAppPin", req -> {
            String pw1 = req.optString("pw1");
            if (!pw1.matches("\\d{4}") || !pw1.equals(req.optString("pw2"))) return "fail";
            AppServer.user(s, req.getString("id")).put("pin", pw1);
            return "saved";
        });
    }

    /** Opens a session for the device and answers the user as the app reads it. */
    static Object login(ReplacementServer s, JSONObject u, JSONObject req) throws Exception {
        if (u.optJSONArray("apps") == null || u.getJSONArray("apps").length() == 0) return "noApps";
        AppServer.sessions.put(u.getString("id"), req.optString("deviceId"));
        if (req.has("gcmId")) u.put("gcmId", req.getString("gcmId"));
        JSONObject out = new JSONObject();
        for (Iterator<String> k = u.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.equals("password") && !key.equals("pin") && !key.equals("device") && !key.equals("locked")) out.put(key, u.get(key));
        }
        String etoken = Long.toHexString(AppServer.RANDOM.nextLong());
        s.list("loginTokens").put(new JSONObject().put("token", etoken).put("userId", u.getString("id")));
        out.put("etoken", etoken);
        return out;
    }
}
