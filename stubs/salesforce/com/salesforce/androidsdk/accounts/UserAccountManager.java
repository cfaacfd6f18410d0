// Stand-in for the Salesforce Mobile SDK's account manager (that SDK is outside code that can't be
// had here; on the test class path only): the signed-in user's id.
package com.salesforce.androidsdk.accounts;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserAccountManager {
    public static UserAccountManager h() {
        return new UserAccountManager();
    }

    public ArrayList<User> d() {
        ArrayList<User> users = new ArrayList<>();
        users.add(new User());
        return users;
    }

    public static class User {
        public JSONObject g() throws Exception {
            return new JSONObject().put("userId", SalesforceSDKManager.userRecord.opt("Id"));
        }
    }
}
