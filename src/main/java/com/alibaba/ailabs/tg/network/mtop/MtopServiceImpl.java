/*
 * Turns an annotated service interface into a dynamic proxy whose every method call returns a new
 * MtopCall. Parsed method descriptions are built on first use and cached per Method. Each call
 * carries the converter factory set on the Builder.
 */
package com.alibaba.ailabs.tg.network.mtop;

import com.alibaba.ailabs.tg.network.Converter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MtopServiceImpl {
	public final Map<Method, MtopServiceMethod<?, ?>> mServiceMethodCache = new ConcurrentHashMap<>();
	public Converter.Factory mFactory;

	public static final class Builder {
		public Converter.Factory mFactory;

		public Builder addConverterFactory(Converter.Factory factory) {
			mFactory = factory;
			return this;
		}

		public MtopServiceImpl build() {
			MtopServiceImpl impl = new MtopServiceImpl();
			impl.mFactory = mFactory;
			return impl;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T create(Class<T> service) {
		return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[]    args) throws Throwable {
						MtopServiceMethod<?, ?> serviceMethod = loadApiMethod(method);
						// A fresh call is made each time, since an MtopCall can be enqueued only
						// once.
						return new MtopCall(serviceMethod, args, mFactory);
					}
				});
	}

	private MtopServiceMethod<?, ?> loadApiMethod(Method method) {
		MtopServiceMethod<?, ?> result = mServiceMethodCache.get(method);
		if (result != null) return result;

		// Build throws for a method without @Request or with an illegal return type, and nothing
		// is cached in that case.
		result = new MtopServiceMethod.Builder<Object, Object>(this, method).build();
		mServiceMethodCache.put(method, result);
		return result;
	}
}
