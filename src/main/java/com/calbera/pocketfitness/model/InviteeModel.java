/*
 * An invitee's face and name; mockData builds one entry with an empty face and a fixed name.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InviteeModel {

    public String face;
    @SerializedName("name")
    public String userName;

    public static InviteeModel mockData() {
        InviteeModel data = new InviteeModel();
        data.face = "";
        data.userName = "mockname1";
        return data;
    }

    /**
     * Wraps the invitee list under the key "inviters", starting empty.
     */
    public static class InviteeModelContainer {
        public List<InviteeModel> inviters = new ArrayList<>();
    }

}
