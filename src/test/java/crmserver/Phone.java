package crmserver;

import java.util.Map;

/**
 * What a person reads off the server stand-in's answers that reach him outside the app: the text of the SMS sent to
 * his number and the code drawn in the image captcha that his device was shown.
 */
public final class Phone {

    private Phone() {
    }

    /** The last SMS the server sent to the mobile number, or null. */
    public static String sms(CrmServer server, String mobile) {
        com.google.gson.JsonObject sms = server.store.global.getAsJsonObject("sms");
        return sms == null || !sms.has(mobile) ? null : sms.get(mobile).getAsString();
    }

    /** The code of the captcha image the server drew last for a device. */
    public static String captcha(CrmServer server) {
        String code = null;
        for (Map.Entry<String, com.google.gson.JsonElement> e : server.store.global.getAsJsonObject("captchas").entrySet()) {
            code = e.getValue().getAsString();
        }
        return code;
    }
}
