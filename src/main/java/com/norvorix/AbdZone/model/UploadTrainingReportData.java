package com.norvorix.AbdZone.model;

public class UploadTrainingReportData {

    /**
     * attr1 : string
     * attr2 : string
     * head : {"session":"string","app_key":"string"}
     * level1 : string
     * level2 : string
     * status : string
     * trainTime : string
     */

    public String attr1;
    public String attr2;
    //头
    public UploadTrainingReportHead head;
    public String level1;
    public String level2;
    /**
     * Every field is a String; uploadTrainingReport always sends status as "1".
     */
    public String status;
    public String trainTime;
}
