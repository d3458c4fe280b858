/*
 * Holds one training comment. CommitApi fills every field except head and sends it with Gson,
 * which uses the field names as the JSON keys.
 */
package com.norvorix.AbdZone.ui;

public class Commit {

    public Head1 head;
    public String commentRank;
    public String commentText;
    public String phone;
    public String realityName;
    public String trainingId;
    public String trainingType;
    public String userId;

    public static class Head1{
        public String v;
        public String app_key;
        public String session;

    }
}
