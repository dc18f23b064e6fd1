package com.veldedex.stubs;

import java.lang.reflect.Proxy;

/**
 * Part of the stand-ins for the Eclipse workbench and workspace, which run only inside a running Eclipse IDE:
 * makes a stand-in for a large Eclipse interface that answers only the members its answer knows. equals,
 * hashCode and toString are answered as Object does.
 */
public interface StandIn {

	/** Answers a call of the named member, or throws {@link #unsupported(String)}. */
	Object answer(String method, Object[] args) throws Exception;

	static <T> T proxy(Class<T> type, StandIn standIn) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return type.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
			default:
				return standIn.answer(method.getName(), args);
			}
		}));
	}

	/** A stand-in that answers one member, always with the same value. */
	static <T> T proxy(Class<T> type, String member, Object value) {
		return proxy(type, (method, args) -> {
			if (member.equals(method)) {
				return value;
			}
			throw unsupported(method);
		});
	}

	static UnsupportedOperationException unsupported(String method) {
		return new UnsupportedOperationException(method + " is not part of the stand-in");
	}
}
