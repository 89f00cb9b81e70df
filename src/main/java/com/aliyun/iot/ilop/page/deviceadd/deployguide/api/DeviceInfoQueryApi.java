/*
 * Holds the request and response shapes for one device lookup. Request carries only the iotId;
 * Response carries the product and naming fields. Parcelable is written by hand so a Response can
 * be put in an Intent or Bundle. The read order in the Parcel constructor must match writeToParcel
 * field for field, and CREATOR is what Android uses to rebuild single objects and arrays.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.iot.network.BaseRequest;
import com.aliyun.iot.network.BaseResponse;

import java.io.Serializable;

/**
 * Reads one bound device of the account (/uc/getByAccountAndDev): its product, picture and names, which the deploy
 * guides show after adding. The deploy-guide pages hand lists of them to each other in intents, so a Response is
 * Parcelable.
 */
public class DeviceInfoQueryApi {
    public static class Request extends BaseRequest {
        /**
         * The only field the lookup request carries.
         */
        public String iotId;

        public Request(String iotId) {
            this.iotId = iotId;
        }
    }

    /**
     * Implements both Serializable and Parcelable, so it can go into an Intent either way; the
     * Parcelable path relies on the explicit field order below.
     */
    public static class Response extends BaseResponse implements Serializable, Parcelable {
        public String iotId;
        public String productKey;
        public String productName;
        public String productImage;
        public String categoryImage;
        public String deviceName;
        public String nickName;
        public String netType;
        public String thingType;

        public Response() {
        }

        protected Response(Parcel in) {
            // Reads the nine strings in exactly the order writeToParcel wrote them. A new field
            // must be added at the same position in both methods, or every later field shifts into
            // the wrong member.
            iotId = in.readString();
            productKey = in.readString();
            productName = in.readString();
            productImage = in.readString();
            categoryImage = in.readString();
            deviceName = in.readString();
            nickName = in.readString();
            netType = in.readString();
            thingType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null, so missing fields come back as null after the round trip.
            dest.writeString(iotId);
            dest.writeString(productKey);
            dest.writeString(productName);
            dest.writeString(productImage);
            dest.writeString(categoryImage);
            dest.writeString(deviceName);
            dest.writeString(nickName);
            dest.writeString(netType);
            dest.writeString(thingType);
        }

        @Override
        public int describeContents() {
            // 0 because none of the fields is a file descriptor.
            return 0;
        }

        /**
         * Android finds this static field by name to rebuild a Response from a parcel.
         */
        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                // Used when a typed array is read from a parcel; its elements start as null and
                // are filled by createFromParcel.
                return new Response[size];
            }
        };

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductImage() {
            return productImage;
        }

        public void setProductImage(String productImage) {
            this.productImage = productImage;
        }

        public String getCategoryImage() {
            return categoryImage;
        }

        public void setCategoryImage(String categoryImage) {
            this.categoryImage = categoryImage;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNetType() {
            return netType;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public String getThingType() {
            return thingType;
        }

        public void setThingType(String thingType) {
            this.thingType = thingType;
        }
    }
}
