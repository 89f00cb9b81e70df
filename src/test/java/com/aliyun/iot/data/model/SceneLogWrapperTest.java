/*
 * Checks that fastjson maps a scene log page's JSON onto SceneLogWrapper and its logs list of
 * SceneLog, with result read as an Integer and time as a Long.
 */
package com.aliyun.iot.data.model;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class SceneLogWrapperTest {

    /** A page of the scene log list keeps each run's scene, result and time. */
    @Test
    public void aLogListPageKeepsItsRuns() {
        SceneLogWrapper page = JSON.parseObject("{\"total\":1,\"pageNo\":1,\"pageSize\":20,\"logs\":"
                + "[{\"id\":\"log1\",\"sceneId\":\"s1\",\"sceneName\":\"Home\",\"result\":1,\"time\":1700000000000}]}",
                SceneLogWrapper.class);
        SceneLog log = page.logs.get(0);
        assertEquals("s1", log.sceneId);
        assertEquals(Integer.valueOf(1), log.result);
        // The literal needs the L suffix, because 1700000000000 does not fit in an int.
        assertEquals(Long.valueOf(1700000000000L), log.time);
    }
}
