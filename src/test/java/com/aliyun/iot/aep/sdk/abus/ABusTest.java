/*
 * Exercises the application's ABus with two channel IDs from AApplication, each with its own Page
 * listener attached by the method name onReply and the event type Reply. The test posts, blocks
 * with false, posts again, then continues with true. This shows a held event arrives only after
 * the block lifts, and after the earlier one. Cancelling the channel then stops delivery, and the
 * other channel receives nothing at any point.
 */
package com.aliyun.iot.aep.sdk.abus;

import static org.junit.Assert.assertEquals;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The application's bus delivers a channel's events to its listeners; a blocked channel keeps them until it continues. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class ABusTest {

    /**
     * The event type both listeners are attached for; its text is what Page records.
     */
    public static class Reply {
        final String text;

        Reply(String text) {
            this.text = text;
        }
    }

    /**
     * onReply is public and takes a Reply, matching the method name and type passed to
     * attachListener.
     */
    public static class Page {
        final List<String> got = new ArrayList<>();

        public void onReply(Reply reply) {
            got.add(reply.text);
        }
    }

    @Test
    public void channelsDeliverBlockAndCancel() {
        ABus bus = AApplication.getInstance().getBus();
        // Two separate IDs, so the test can check that events on one channel do not reach the
        // other.
        int channel = AApplication.getInstance().generateChannelID();
        int other = AApplication.getInstance().generateChannelID();
        Page page = new Page();
        Page otherPage = new Page();
        bus.attachListener(channel, page, "onReply", Reply.class);
        bus.attachListener(other, otherPage, "onReply", Reply.class);

        bus.postEvent(channel, new Reply("a"));
        // false blocks the channel, so b is held and only a has been delivered when the count is
        // checked.
        bus.blockChannel(channel, false);
        bus.postEvent(channel, new Reply("b"));
        assertEquals(1, page.got.size());
        // true lets the channel continue, and the held b is delivered after a.
        bus.blockChannel(channel, true);
        assertEquals("[a, b]", page.got.toString());

        // After cancelling, the channel delivers nothing more, so c is not added.
        bus.cancelChannel(channel);
        bus.postEvent(channel, new Reply("c"));
        assertEquals(2, page.got.size());
        assertEquals(0, otherPage.got.size());
    }
}
