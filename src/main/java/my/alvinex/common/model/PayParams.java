/*
 * Copies nine string fields out of a JSON order. Text that is not a JSON object is treated as an
 * empty object, so every field becomes an empty string; no value is checked.
 */
package my.alvinex.common.model;

import org.json.JSONObject;

/**
 * The order Unity sends to pay(json); a missing key gives "".
 */
public class PayParams {
    public String amount, productName, productDesc, serverName, gameServerId, roleName, roleId, roleLevel, extendInfo;

    public static PayParams parse(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (Exception e) {
            o = new JSONObject();
        }
        PayParams p = new PayParams();
        // optString gives "" for a missing key and turns a number into text, so an amount sent as
        // 6 reads "6".
        p.amount = o.optString("amount");
        p.productName = o.optString("productName");
        p.productDesc = o.optString("productDesc");
        p.serverName = o.optString("serverName");
        p.gameServerId = o.optString("gameServerId");
        p.roleName = o.optString("roleName");
        p.roleId = o.optString("roleId");
        p.roleLevel = o.optString("roleLevel");
        p.extendInfo = o.optString("extendInfo");
        return p;
    }
}
