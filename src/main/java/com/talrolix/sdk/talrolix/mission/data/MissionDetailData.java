/*
 * Response holder whose result carries one mission's details: ids, type with its description, a
 * double reward, game and channel names, and text fields, beside code, messages and errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class MissionDetailData {


    public int code;
    public String message;
    public MissionDetail result;
    public Object errors;
    public String errorMessage;


    public class MissionDetail {

        public int missionId;
        public int missionType;
        public String missionTypeDescription;
        public double reward;
        public String title;
        public int gameId;
        public String gameName;
        public int gameChannelId;
        public String gameChannelName;
        public String description;
        public String content;
        public String merchantRemark;
    }



}
