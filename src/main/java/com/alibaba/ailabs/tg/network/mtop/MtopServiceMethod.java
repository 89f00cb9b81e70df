/*
 * Reads one interface method's annotations into a description that MtopCall uses to fill and send
 * a request. The Builder checks @Request, picks the request method, and collects the field names
 * for arguments and common parameters. It also checks that the return type is Call and keeps the
 * response type. MtopServiceMethod copies the Builder's results, so one request instance is
 * created per method and reused by its calls.
 */
package com.alibaba.ailabs.tg.network.mtop;

import android.text.TextUtils;

import com.alibaba.ailabs.tg.network.Call;
import com.alibaba.ailabs.tg.network.annotation.CommonParameters;
import com.alibaba.ailabs.tg.network.annotation.Parameter;
import com.alibaba.ailabs.tg.network.annotation.Parameters;
import com.alibaba.ailabs.tg.network.annotation.Request;
import com.alibaba.ailabs.tg.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopServiceMethod<R, T> {

	public Type responseType;
	/**
	 * Created once by build and shared by all calls of the method; MtopCall writes its fields
	 * before each send.
	 */
	public Object request;
	public Class<?> outClass;
	public String requestMethod;
	public List<String> paramsKeys;
	public List<String> commonParamsKeys;

	public MtopServiceMethod(Builder<R,T> builder) {
		responseType = builder.responseType;
		paramsKeys = builder.paramsKeys;
		commonParamsKeys = builder.commonParamsKeys;
		request = builder.request;
		outClass = builder.outClass;
		requestMethod = builder.requestMethod;
	}

	public static final class Builder<T, R> {

		public final MtopServiceImpl mtopService;
		public final Method method;
		public Object request;
		public Class<?> outClass;
		public Type responseType;
		public List<String> paramsKeys;
		public List<String> commonParamsKeys;
		public String requestMethod;

		public boolean mNeedEncode;
		public boolean mNeedSession;
		public String mVersion;
		public String mApiName;

		public Builder(MtopServiceImpl mtopService, Method method) {
			this.mtopService = mtopService;
			this.method = method;
		}

		private void parserRequest(Request annotation) {

			Class<?>[] clazz = annotation.value();

			// For any rejected class pair only a warning is logged and request stays null, which
			// MtopCall.enqueue reports to the callback as a failure.
			if (clazz.length != 2) {
				LogUtils.w("@Request class params illegal");
				return;
			}

			if (!IMTOPDataObject.class.isAssignableFrom(clazz[0])) {
				LogUtils.w("@Request first class must implement IMTOPDataObject class");
				return;
			}
			if (!BaseOutDo.class.isAssignableFrom(clazz[1])) {
				LogUtils.w("@Request second class must extends BaseOutDo class");
				return;
			}
			// outClass is set only after both classes pass their checks.
			outClass = clazz[1];
			try {
				// Needs an accessible no-arg constructor. If instantiation fails, build throws
				// IllegalArgumentException.
				request = clazz[0].newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("@Request first class cannot be instantiated: " + clazz[0], e);
			}
		}


		public MtopServiceMethod build() {

			Request annotation = method.getAnnotation(Request.class);
			// Only a missing @Request is fatal here; an invalid one is handled inside
			// parserRequest.
			if (annotation == null) throw new IllegalArgumentException("no found both @Request annotation");

			parserRequest(annotation);

			com.alibaba.ailabs.tg.network.annotation.Method methodAnnotation = method.getAnnotation(com.alibaba.ailabs.tg.network.annotation.Method.class);
			if (methodAnnotation != null) {
				requestMethod = methodAnnotation.value();
			} else {
				// GET is used when the method has no @Method annotation.
				requestMethod = "GET";
			}


			paramsKeys = new ArrayList<>();

			Parameters parametersAnnotation = method.getAnnotation(Parameters.class);
			// @Parameters on the method takes precedence, and per-parameter annotations are then
			// ignored.
			if (parametersAnnotation != null) {
				String[] paramKeys = parametersAnnotation.value();
				Collections.addAll(paramsKeys, paramKeys);
			} else {
				// A parameter without @Parameter adds no key, so the key list can be shorter than
				// the argument list; MtopCall pairs keys and arguments by list position. Only the
				// first @Parameter on a parameter counts, and an empty value throws.
				for (Annotation[] annotations : method.getParameterAnnotations()) {
					for (Annotation annotation1 : annotations) {
						if (annotation1 instanceof Parameter) {
							String params = ((Parameter) annotation1).value();
							if (TextUtils.isEmpty(params)) throw new IllegalArgumentException("invalid @Parameter: " + params);
							paramsKeys.add(params);
							break;
						}
					}
				}
			}


			CommonParameters commonParametersAnnotation = method.getAnnotation(CommonParameters.class);
			// This is always a list, empty without @CommonParameters, so MtopCall can check its
			// size without a null test.
			commonParamsKeys = new ArrayList<>();
			if (commonParametersAnnotation != null) {
				String[] paramKeys = commonParametersAnnotation.value();
				Collections.addAll(commonParamsKeys, paramKeys);
			}


			// Returning void, a raw type other than Call, or a type with a variable or wildcard
			// throws; responseType later selects the response converter in MtopCall.
			Type returnType = method.getGenericReturnType();

			if (Utils.hasUnresolvableType(returnType)) {
				throw new RuntimeException(
						"Method return type must not include a type variable or wildcard: "
								+ returnType);
			}
			if (returnType == void.class) {
				throw new RuntimeException("Service methods cannot return void.");
			}
			if (Utils.getRawType(returnType) != Call.class) {
				throw new RuntimeException("Service methods return type must be Call<T>.");
			}
			responseType = Utils.getCallResponseType(returnType);

			return new MtopServiceMethod<T, R>(this);
		}
	}

}
