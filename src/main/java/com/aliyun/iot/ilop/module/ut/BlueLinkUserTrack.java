/*
 * Carries two login time strings through a builder into a user-tracking record and adds them to
 * the base class's data map. The builder collects the strings, and build() hands the builder to
 * the constructor, which copies them. buildUTMap later writes them beside the base entries.
 */
package com.aliyun.iot.ilop.module.ut;

import com.aliyun.iot.ut.AbsLinkUserTrack;

public class BlueLinkUserTrack extends AbsLinkUserTrack {
    public static final String EVENT_NMAE = "p-wifiBind";

    public String startTimeLogin;//开始登录
    public String endTimeLogin;//登录结束


    public BlueLinkUserTrack(Builder builder) {
        super(builder);
        this.startTimeLogin = builder.startTimeLogin;
        this.endTimeLogin = builder.endTimeLogin;

    }


    @Override
    public void buildUTMap() {
        // The base entries are filled first. The two login values are then written under their own
        // keys, and they are null if the builder never set them.
        super.buildUTMap();
        utData.put("startTime-login",startTimeLogin);
        utData.put("endTime-login",endTimeLogin);
    }


    public static class Builder extends AbsLinkUserTrack.Builder {


        public String startTimeLogin;//开始登录
        public String endTimeLogin;//登录结束


        /**
         * Returns the base builder type, so a chain that continues after this setter only sees
         * what AbsLinkUserTrack.Builder declares.
         */
        public AbsLinkUserTrack.Builder startTimeLogin(String startTimeLogin) {
            this.startTimeLogin = startTimeLogin;
            return this;
        }


        public AbsLinkUserTrack.Builder endTimeLogin(String endTimeLogin) {
            this.endTimeLogin = endTimeLogin;
            return this;
        }


        @Override
        public BlueLinkUserTrack build() {
            return new BlueLinkUserTrack(this);
        }


    }
}
