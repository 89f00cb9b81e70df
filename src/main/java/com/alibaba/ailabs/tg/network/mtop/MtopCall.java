/*
 * Runs one request built from a cached service method. enqueue copies the call's arguments and any
 * common parameters into the method's request object by reflection, sends it through MtopHelper,
 * and reports the converted response or an error to the callback. Each call may be enqueued once.
 * callMap groups calls by the NetworkLifecycle given to bindTo so the static abort can cancel them
 * together. mRefMap weakly records calls under the callback's enclosing object when no lifecycle
 * is bound. callFinish removes a finished call from its lifecycle group and drops the callback.
 */
package com.alibaba.ailabs.tg.network.mtop;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.alibaba.ailabs.tg.mtop.OnResponseListener;
import com.alibaba.ailabs.tg.network.Call;
import com.alibaba.ailabs.tg.network.Callback;
import com.alibaba.ailabs.tg.network.Converter;
import com.alibaba.ailabs.tg.network.NetworkLifecycle;
import com.alibaba.ailabs.tg.network.NetworkLifecycleOwner;
import com.alibaba.ailabs.tg.network.mtop.inner.MtopHelper;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCall<T> implements Call<T> {

	/**
	 * Weak keys let an outer object be collected while calls are still recorded under it.
	 */
	public static WeakHashMap<Object, Set<MtopCall>> mRefMap = new WeakHashMap<>(4);

	public static Map<NetworkLifecycle, Set<MtopCall<?>>> callMap = new ConcurrentHashMap();

	public final MtopServiceMethod<T, ?> mMtopServiceMethod;
	public final Converter.Factory mFactory;
	public final Object[] mArgs;
	public boolean isExecuted;
	public Callback<T> callback;
	public OnResponseListener mListener;
	public MtopBusiness mtopBusiness;
	public NetworkLifecycle networkLifecycle;

	public MtopCall(MtopServiceMethod mtopServiceMethod, Object[] args, Converter.Factory factory) {
		mMtopServiceMethod = mtopServiceMethod;
		mArgs = args;
		mFactory = factory;
	}

	/**
	 * When the last call of a lifecycle finishes, its set is removed, so callMap keeps no empty
	 * sets.
	 */
	private void callFinish() {
		if (networkLifecycle != null) {
			Set<MtopCall<?>> calls = callMap.get(networkLifecycle);
			if (calls != null) {
				calls.remove(this);
			}
			if (calls == null || calls.isEmpty()) {
				callMap.remove(networkLifecycle);
			}
		}
		callback = null;
	}
	@Override
	public void abort() {
		if (mtopBusiness != null) {
			mtopBusiness.cancelRequest();
		}

		// With the callback cleared, a response arriving after abort reaches no one; the call
		// leaves its lifecycle set only through the static abort or a response.
		callback = null;
	}

	@Override
	public Call<T> bindTo(@NonNull NetworkLifecycleOwner networkLifecycleOwner) {
		networkLifecycle = networkLifecycleOwner.getNetworkLifecycle();
		// Calls bound to the same lifecycle share one set; put is repeated so a newly created set
		// gets stored.
		Set<MtopCall<?>> calls = callMap.get(networkLifecycle);
		if (calls == null) {
			calls = new ArraySet<>(1);
		}
		calls.add(this);
		callMap.put(networkLifecycle, calls);
		return this;
	}

	public static void abort(NetworkLifecycle networkLifecycle) {
		if (networkLifecycle == null) return;
		Set<MtopCall<?>> calls = callMap.remove(networkLifecycle);
		if (calls != null) {
			for (MtopCall call : calls) {
				call.abort();
			}
		}
	}




	@Override
	public void enqueue(Callback<T> cb) {
		enqueue(cb, 0);
	}

	@Override
	public void enqueue(Callback<T> cb, int userFlag) {
		// A second enqueue on the same call throws, even when the first one ended in failure.
		if (isExecuted) {
			throw new RuntimeException("this call already executed.");
		}
		isExecuted = true;
		callback = cb;
		// request is null when the @Request annotation was rejected while the service method was
		// built.
		if (mMtopServiceMethod.request == null) {
			if (callback != null) callback.onFailure(userFlag, "ApiMethod request parser failed", "");
			return;
		}
		if (callback != null && networkLifecycle == null) {
			try {
				// this$0 is the Java field holding an inner or anonymous class's enclosing
				// instance; a callback class without it throws, and the exception is only printed.
				Field field = callback.getClass().getDeclaredField("this$0");
				if (field != null) {
					field.setAccessible(true);
					Object obj = field.get(callback);
					Set<MtopCall> sets = mRefMap.get(obj);
					if (sets == null) {
						sets = new HashSet<>();
						mRefMap.put(obj, sets);
					}
					sets.add(this);
					LogUtils.i("[enqueue]  outer class " + obj.getClass().getName());
				}
				LogUtils.i("[enqueue]  outer class == null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			Object request = mMtopServiceMethod.request;
			Class clazz = request.getClass();
			Field field;
			// The request instance is shared by every call of the same interface method, so each
			// call overwrites its fields. The i-th key receives the i-th argument, and keys beyond
			// the supplied arguments leave their fields as they were.
			for (int i = 0; i < mMtopServiceMethod.paramsKeys.size(); i++) {
				if (mArgs == null || i >= mArgs.length) {
					LogUtils.e("args size less than @Parameter size");
					break;
				}
				field = clazz.getDeclaredField(mMtopServiceMethod.paramsKeys.get(i));
				field.setAccessible(true);
				field.set(request, mArgs[i]);
			}
			if (mMtopServiceMethod.commonParamsKeys != null && mMtopServiceMethod.commonParamsKeys.size() > 0) {
				if (MtopHelper.getInstance().getRequireCommonParams() == null) {
					LogUtils.e("commonParams not init");
				} else {
					// The whole key list selects the map; each entry names a request field and the
					// value to put in it.
					Map<String, String> params = MtopHelper.getInstance().getRequireCommonParams().get(mMtopServiceMethod.commonParamsKeys);
					if (params != null) {
						for (String key : params.keySet()) {
							field = clazz.getDeclaredField(key);
							field.setAccessible(true);
							field.set(request, params.get(key));
						}
					}
				}
			}
			mListener = new OnResponseListener() {
				@Override
				public void onResponseFailed(int userFlag, String errorCode, String errorMsg) {
					if (callback != null)
						callback.onFailure(userFlag, errorCode, errorMsg);
					callFinish();
				}

				@Override
				public void onResponseSuccess(BaseOutDo baseOutDo, int responseFlag) {
					if (callback != null) {
						T result = null;
						if (baseOutDo != null) {
							Converter converter;
							// Without a factory, a new MtopConverterFactory is created for every
							// response.
							if (mFactory != null) {
								converter = mFactory.responseConverter(mMtopServiceMethod.responseType);
							} else {
								converter = new MtopConverterFactory().responseConverter(mMtopServiceMethod.responseType);
							}
							if (converter != null) {
								T t = (T) converter.convert(baseOutDo);
								if (t != null) result = t;
							}
							if (result == null) {
								LogUtils.w("converter maybe parser error " + JSON.toJSONString(baseOutDo) + " " + mMtopServiceMethod.responseType);
							}
						}
						// the flag passed to enqueue is reported, not the one from the response
						callback.onSuccess(userFlag, result);
					}
					callFinish();
				}
			};
			// The returned MtopBusiness is kept so that abort can cancel the request.
			mtopBusiness =  MtopHelper.getInstance().asyncRequestApi((IMTOPDataObject) request, mMtopServiceMethod.outClass, mMtopServiceMethod.requestMethod, mListener, userFlag);
		} catch (NoSuchFieldException e) {
			// Reflection failures are printed. A missing field is also reported to the callback,
			// and isExecuted stays true.
			e.printStackTrace();
			if (callback != null) callback.onFailure(userFlag, "ApiMethod request field not found", "");
			callFinish();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
