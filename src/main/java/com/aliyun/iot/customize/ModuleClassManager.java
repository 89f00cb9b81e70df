/*
 * Keeps class names in a two-level map from group to lookup key to fully qualified class name, and
 * turns them into objects. findFragment instantiates a class from the "fragment" group, and
 * findClass searches every group and loads the class by reflection. registerClass must have stored
 * an entry before either lookup can find it; findActivity returns null whatever is registered.
 */
package com.aliyun.iot.customize;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.BaseFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModuleClassManager implements ClassLoader, ClassStore {


    /**
     * Group name to (lookup key to class name). Groups are created on first registration, and a
     * repeated lookup key within a group overwrites the earlier name.
     */
    public Map<String, Map<String, String>> classes = new HashMap<>();

    @Override
    public BaseActivity findActivity(String classKey) {
        return null;
    }

    @Override
    public BaseFragment findFragment(String fragmentKey) {
        // Unlike findClass, a missing group or key throws a RuntimeException rather than returning
        // null.
        Map<String, String> fragments = classes.get("fragment");
        if(fragments == null){
            throw new RuntimeException("no fragment registered");
        }

        if(!fragments.containsKey(fragmentKey)){
            throw  new RuntimeException("fragment is not registered: " + fragmentKey);
        }

        // Instantiates using the application context. The cast throws ClassCastException if the
        // registered class is not a BaseFragment.
        BaseFragment mainFragment = (BaseFragment)Fragment.instantiate(BaseModelAppHolder.getInstance().getApplication(), fragments.get(fragmentKey));
        return mainFragment;
    }

    @Override
    public Class findClass(String classKey) {
        // Groups are visited in HashMap order. A null name or a ClassNotFoundException only breaks
        // the inner loop, so the search moves on to the next group, and null is returned if no
        // group yields a loadable class.
        for(Map.Entry<String, Map<String, String>> clsItem : classes.entrySet()){
            Set<String> keys = clsItem.getValue().keySet();

            for(String key : keys){
                if(key.equals(classKey)){
                    String className =  clsItem.getValue().get(classKey);
                    if (className == null) {
                        break;
                    }
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void registerClass(String key, String def, String name) {
        // Creates the group map on first use, then stores def to name. If the group already
        // exists, the existing group map is updated.
        if(!classes.containsKey(key)){
            Map<String, String> items = new HashMap<>();
            items.put(def, name);
            classes.put(key, items);
        }else{
            Map<String, String> items = classes.get(key);
            items.put(def, name);
        }
    }

}
