/*
 * Keeps one web view's plugin objects by name, creating missing ones on demand through
 * BHAPluginManager.createPlugin under a fair read-write lock. getEntry looks up under the read
 * lock and, on a miss, checks again and creates under the write lock. The lifecycle methods
 * forward to every stored BHAJSApiPlugin while holding the read lock, and onDestroy ends by
 * clearing the map, so a later getEntry creates fresh plugins.
 */
package com.aliyun.sdk.lighter.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BHAPluginEntryManager {
    /**
     * May hold any object through addEntry, but only BHAJSApiPlugin values receive lifecycle
     * calls.
     */
    public Map<String,Object> entries;
    public ReentrantReadWriteLock lock;

    public Context context = null;

    public IBHAWebView webview = null;

    public BHAPluginEntryManager(Context context,IBHAWebView webview){
        // A fair lock grants waiting threads access roughly in arrival order, so a writer creating
        // a plugin is not starved by a stream of readers.
        this.lock = new ReentrantReadWriteLock(true);
        entries = new HashMap<String,Object>();
        this.context = context;
        this.webview = webview;
    }

    public Object getEntry(String name){
        // A MutableContextWrapper is unwrapped to its base context; with no context the String
        // "null" is returned instead of null, and callers must treat it as not a plugin.
        Context context = getRealContext(this.context);
        if(context== null){
            return "null";
        }
        Object obj;
        this.lock.readLock().lock();
        try{
            obj = entries.get(name);
        }finally {
            this.lock.readLock().unlock();
        }
        if(null == obj){
            // read lock cannot be upgraded, so check again under the write lock
            this.lock.writeLock().lock();
            try{
                if(entries.get(name) == null){
                    // When createPlugin returns null, nothing is cached and obj stays null, so the
                    // next lookup for that name tries to create it again.
                    BHAJSApiPlugin plugin = BHAPluginManager.createPlugin(name, context, this.webview);
                    if(plugin != null){
                        entries.put(name, plugin);
                        obj = plugin;
                    }
                }
                else{
                    obj = entries.get(name);
                }
            }finally {
                this.lock.writeLock().unlock();
            }
        }
        return obj;
    }

    /**
     * Replaces any existing entry of the same name without calling its onDestroy.
     */
    public void addEntry(String name, Object obj){
        this.lock.writeLock().lock();
        try{
            entries.put(name,obj);
        }finally {
            this.lock.writeLock().unlock();
        }

    }



    /**
     * Destroys the plugins under the read lock, then clears under the write lock; the lock is
     * released in between, so an entry added in that gap is removed without being destroyed.
     */
    public void onDestroy() {
        this.lock.readLock().lock();
        try{
            Iterator<Object> iterator = entries.values().iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if(object instanceof BHAJSApiPlugin){
                    ((BHAJSApiPlugin)object).onDestroy();
                }
            }
        }finally {
            this.lock.readLock().unlock();;
        }

        this.lock.writeLock().lock();
        try{
            entries.clear();
        }finally {
            this.lock.writeLock().unlock();
        }
    }

    public void onResume() {
        this.lock.readLock().lock();
        try{
            Iterator<Object> iterator = entries.values().iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if(object instanceof BHAJSApiPlugin){
                    ((BHAJSApiPlugin)object).onResume();
                }
            }
        }finally {
            this.lock.readLock().unlock();;
        }
    }

    public void onPause() {
        this.lock.readLock().lock();
        try{
            Iterator<Object> iterator = entries.values().iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if(object instanceof BHAJSApiPlugin){
                    ((BHAJSApiPlugin)object).onPause();
                }
            }
        }finally {
            this.lock.readLock().unlock();;
        }
    }
    public void onScrollChanged(int l, int t, int oldl, int oldt){
        this.lock.readLock().lock();
        try{
            Iterator<Object> iterator = entries.values().iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if(object instanceof BHAJSApiPlugin){
                    ((BHAJSApiPlugin)object).onScrollChanged(l, t, oldl, oldt);
                }
            }
        }finally {
            this.lock.readLock().unlock();;
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.lock.readLock().lock();
        try{
            Iterator<Object> iterator = entries.values().iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if(object instanceof BHAJSApiPlugin){
                    ((BHAJSApiPlugin)object).onActivityResult(requestCode, resultCode, data);
                }
            }
        }finally {
            this.lock.readLock().unlock();;
        }
    }

    /**
     * Returns null only for a null argument; any other non-wrapper context is returned unchanged.
     */
    public static Context getRealContext(Context context){
        if(context == null){
            return null;
        }
        else{
            if(context instanceof MutableContextWrapper){
                return ((MutableContextWrapper)context).getBaseContext();
            }
            else{
                return context;
            }
        }
    }
}
