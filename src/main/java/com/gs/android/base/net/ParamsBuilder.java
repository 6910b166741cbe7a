/*
 * Collects request parameters into a HashMap through chained newParam calls. A repeated key keeps
 * the last value, and build returns the same map, so later calls still change it.
 */
package com.gs.android.base.net;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private Map<String, String> params = new HashMap<>();

    public static ParamsBuilder builder()
    {
        return new ParamsBuilder();
    }

    public Map<String, String> build(){
        return params;
    }

    public ParamsBuilder newParam(String key, String value){
        params.put(key,value);
        return this;
    }
}
