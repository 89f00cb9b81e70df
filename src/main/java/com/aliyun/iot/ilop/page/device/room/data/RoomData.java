/*
 * Holds the fields the device pages show for a room, copied from a RoomModel or rebuilt from a
 * Parcel so it can travel between Android components. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them: three strings, an int, a long, an int. Adding or
 * reordering a field means changing both together.
 */
package com.aliyun.iot.ilop.page.device.room.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.iot.modules.api.model.RoomModel;

/**
 * A room of a home as the device pages show it: its id, name, picture, order and device counts.
 */
public class RoomData implements Parcelable {
    public String roomId;
    public String name;
    public String backgroudImage;
    public int order;
    public long deviceCnt;
    public int deviceOnlineCnt;

    public RoomData() {
    }

    public RoomData(RoomModel room) {
        // A null model leaves every field at its default: null strings and zero counts.
        if (room != null) {
            roomId = room.getRoomId();
            name = room.getName();
            backgroudImage = room.getBackgroudImage();
            order = room.getOrder();
            deviceCnt = room.getDeviceCnt();
            deviceOnlineCnt = room.getDeviceOnlineCnt();
        }
    }

    protected RoomData(Parcel in) {
        roomId = in.readString();
        name = in.readString();
        backgroudImage = in.readString();
        order = in.readInt();
        // deviceCnt is a long and must be read with readLong to match writeLong; a mismatched read
        // shifts every later field.
        deviceCnt = in.readLong();
        deviceOnlineCnt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeString(backgroudImage);
        dest.writeInt(order);
        dest.writeLong(deviceCnt);
        dest.writeInt(deviceOnlineCnt);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so 0.
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild RoomData objects from a Parcel through the protected
     * constructor, and to make typed arrays of them.
     */
    public static final Creator<RoomData> CREATOR = new Creator<RoomData>() {
        @Override
        public RoomData createFromParcel(Parcel in) {
            return new RoomData(in);
        }

        @Override
        public RoomData[] newArray(int size) {
            return new RoomData[size];
        }
    };

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroudImage() {
        return backgroudImage;
    }

    public void setBackgroudImage(String backgroudImage) {
        this.backgroudImage = backgroudImage;
    }

    public long getDeviceCnt() {
        return deviceCnt;
    }

    public int getDeviceOnlineCnt() {
        return deviceOnlineCnt;
    }
}
