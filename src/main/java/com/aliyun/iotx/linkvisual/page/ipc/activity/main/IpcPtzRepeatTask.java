/*
 * A timer task that, each time it runs, sends the owning touch listener's current PTZ action and
 * speed through that listener's activity.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.main;

import java.util.TimerTask;

public class IpcPtzRepeatTask extends TimerTask {

    private final IpcPtzTouchListener owner;

    public IpcPtzRepeatTask(IpcPtzTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.sendPtzAction(owner.action, owner.speed);
    }
}
