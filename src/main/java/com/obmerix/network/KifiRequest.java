/*
 * Extends the shared Request with a fixed client header and a process-wide session cookie store.
 * AddCookie stores cookies and completes cookieWaitTask, and execute attaches the stored cookies
 * to each request. A request that needs a cookie while none is stored instead waits to send until
 * that task completes. ClearCookies empties the store and re-arms the task, so later requests that
 * need a cookie wait for the next AddCookie.
 */
package com.obmerix.network;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;

import lib.core.Request;
import lib.core.Response;

public class KifiRequest extends Request {
    /**
     * Completed by AddCookie; while it is uncompleted, requests that need a cookie and find none
     * wait on it.
     */
    static Task<Void>.TaskCompletionSource cookieWaitTask = Task.create();

    private static final String XKifiClientStr = "Android 2.3.0.150";
    private static ArrayList<String> _cookies = null;
    /**
     * Defaults to true, so a request waits for a cookie unless setRequiresCookie(false) is called.
     */
    private boolean _requiresCookie = true;

	public KifiRequest(String host, String endPoint) {
		super(host, endPoint);
        setHeader("X-Kifi-Client", XKifiClientStr);
	}

    /**
     * Replaces the wait task with a fresh, uncompleted one if it has completed, so cookie-requiring
     * requests made afterwards wait again for AddCookie.
     */
    public static void ClearCookies() {
        // execute treats an empty list the same as null, as having no cookies, so new requests
        // wait.
        _cookies = new ArrayList<String>();
        // An uncompleted task is kept, so requests already waiting on it are still released by the
        // next AddCookie.
        if ( cookieWaitTask.getTask().isCompleted() ) {
            cookieWaitTask = Task.create();
        }
    }

    public static void AddCookie(String cookie) {
        if ( _cookies == null ) {
            _cookies = new ArrayList<String>();
        }
        // Duplicates are dropped, so adding the same cookie twice stores it once.
        if ( !_cookies.contains(cookie)) {
            _cookies.add(cookie);
        }
        // trySetResult does nothing once the task has completed, so only the first AddCookie after
        // a reset releases waiting requests.
        cookieWaitTask.trySetResult(null);
    }

    public static String[] GetCookies() {
        // Returns null if no cookie was ever added or cleared, and an empty array after
        // ClearCookies with nothing added since.
        String[] array = null;

        if ( _cookies != null ) {
            array = new String[_cookies.size()];
            _cookies.toArray(array);
        }
        return array;
    }

    @Override
    public Task<Response> execute() {
        Task<Response> request;

        if ( _requiresCookie && ( _cookies == null || _cookies.size() == 0 ) ) {
            // wait for session cookie to be set
            request = cookieWaitTask.getTask().continueWithTask(new Continuation<Void, Task<Response>>() {
                @Override
                public Task<Response> then(Task<Void> task) throws Exception {
                    for ( String cookie:_cookies ) {
                        addCookie(cookie);
                    }
                    return KifiRequest.super.execute();
                }
            });
        } else {
            if ( _cookies!=null) {
                for ( String cookie:_cookies ) {
                    addCookie(cookie);
                }
            }
            request = super.execute();
        }
        return request;
    }

    // Covariant setters, so a chain started with new KifiRequest(...) stays a KifiRequest.
    @Override public KifiRequest setContentType(String type) { super.setContentType(type); return this; }
    @Override public KifiRequest post() { super.post(); return this; }
    @Override public KifiRequest setQueryParameter(String name, String val) { super.setQueryParameter(name, val); return this; }
    @Override public KifiRequest setPathParameter(String name, String val) { super.setPathParameter(name, val); return this; }
    @Override public KifiRequest setBodyParameter(String name, String val) { super.setBodyParameter(name, val); return this; }
    @Override public KifiRequest setBodyParameter(String name, boolean val) { super.setBodyParameter(name, val); return this; }
    @Override public KifiRequest setBodyParameter(String name, Object val) { super.setBodyParameter(name, val); return this; }
    @Override public KifiRequest setBody(byte[] body) { super.setBody(body); return this; }

    /**
     * Pass false for a request that must go out before any cookie exists; otherwise it would wait
     * on a task that only AddCookie completes.
     */
    public KifiRequest setRequiresCookie( boolean required ) {
        _requiresCookie = required;
        return this;
    }
}
