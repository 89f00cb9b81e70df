/*
 * Builds a network facade for a chosen service style and turns annotated interfaces into callable
 * implementations. The Builder creates one style-specific builder when constructed and keeps it in
 * a map keyed by that builder's class. It forwards settings such as the converter factory to that
 * builder, and on build it wraps the builder's product together with the style. create casts that
 * product back and delegates to it. MTOP is the only style handled; every other style throws
 * UnImplementNetworkStyle.
 */
package com.alibaba.ailabs.tg.network;

import com.alibaba.ailabs.tg.network.mtop.MtopServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class GeniusNetwork {

    public ServiceStyle mStyle;

    public Object mServiceImpl;

    public static final class Builder {
        public ServiceStyle mStyle;
        /**
         * Holds one entry, the MtopServiceImpl.Builder, when the style is MTOP; castType looks
         * builders up here by class.
         */
        public Map<Class<?>, Object> mBuilderMap;

        public Builder() {
            this(ServiceStyle.MTOP);
        }

        public Builder(ServiceStyle style) {
            mBuilderMap = new HashMap<>();
            mStyle = style;
            switch (mStyle) {
                case MTOP:
                    mBuilderMap.put(MtopServiceImpl.Builder.class, new MtopServiceImpl.Builder());
                    break;
                default:
                    // Any other style fails here, so a Builder never exists for an unsupported
                    // style.
                    throw new UnImplementNetworkStyle(mStyle.toString());
            }
        }

        /**
         * Throws a RuntimeException when no builder of that class was registered, so it does not
         * return null.
         */
        private <T> T castType(Class<T> t) {
            if (mBuilderMap.containsKey(t)) {
                return t.cast(mBuilderMap.get(t));
            } else {
                throw new RuntimeException(t.getName() + "not found");
            }
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            switch (mStyle) {
                case MTOP:
                    MtopServiceImpl.Builder builder = castType(MtopServiceImpl.Builder.class);
                    if (builder != null) {
                        builder.addConverterFactory(factory);
                    }
                    break;
            }
            return this;
        }

        public GeniusNetwork build() {
            switch (mStyle) {
                case MTOP:
                    MtopServiceImpl.Builder builder = castType(MtopServiceImpl.Builder.class);
                    return new GeniusNetwork(builder.build(), mStyle);
                default:
                    throw new UnImplementNetworkStyle(mStyle.toString());
            }
        }

    }

    public GeniusNetwork(Object service, ServiceStyle style){
        mServiceImpl = service;
        mStyle = style;
    }

    public <T> T create(final Class<T> service) {
        switch (mStyle) {
            case MTOP:
                // Throws ClassCastException if the constructor was given an object other than an
                // MtopServiceImpl.
                MtopServiceImpl serviceImpl = MtopServiceImpl.class.cast(mServiceImpl);
                return serviceImpl.create(service);
            default:
                throw new UnImplementNetworkStyle(mStyle.toString());
        }
    }

    public static class UnImplementNetworkStyle extends RuntimeException {

        public UnImplementNetworkStyle(String message) {
            super(message + "not implement yet !");
        }


    }
}
