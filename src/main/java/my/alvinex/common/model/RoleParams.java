/*
 * Reads the role fields from JSON the same way PayParams does, treating broken input as an empty
 * object.
 */
package my.alvinex.common.model;

import org.json.JSONObject;

/**
 * The role data Unity sends to submitExtendData(json). dataType says what happened: 2, 3 and 4 are
 * uploaded to the SDK.
 */
public class RoleParams {
    public int dataType;
    public int serverId;
    public long combat;
    public String serverName, roleName, roleId, roleLevel;

    public static RoleParams parse(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (Exception e) {
            o = new JSONObject();
        }
        RoleParams p = new RoleParams();
        // optInt and optLong give 0 for a missing key and parse numeric strings. A dataType of "3"
        // gives 3, while an absent one gives 0, which is not an uploaded type.
        p.dataType = o.optInt("dataType");
        p.serverId = o.optInt("serverId");
        p.serverName = o.optString("serverName");
        p.roleName = o.optString("roleName");
        p.roleId = o.optString("roleId");
        p.roleLevel = o.optString("roleLevel");
        p.combat = o.optLong("combat");
        return p;
    }
}
