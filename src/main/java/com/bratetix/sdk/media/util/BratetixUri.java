/*
 * Splits the query part of a URL string into a map from each parameter name to all its values,
 * kept in the order they appear, and answers lookups by name from that map. Only the text after
 * the first '?' is read. It is split on '&' and then on the first '=', with no percent-decoding,
 * so "a=1&b&a=2" gives a→["1","2"] and b→[""].
 */
package com.bratetix.sdk.media.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BratetixUri
{
    private static final String TAG = BratetixUri.class.getSimpleName();

    Map<String, List<String>> mQueryMaps;

    public static BratetixUri parse(String url)
    {
        BratetixUri ret = new BratetixUri();
        ret.mQueryMaps = new HashMap<String, List<String>>();
        
        // A '?' at index 0 is not taken as the start of a query, so "?a=1" yields an empty map.
        if(url.indexOf('?')>0)
        {
            String params = url.substring(url.indexOf('?')+1);
            for(String param : params.split("&"))
            {
                String name = param;
                String value = "";

                // Splitting at the first '=' keeps any later '=' in the value, so "k=a=b" gives
                // name "k" and value "a=b". In "=x" the '=' is at index 0, so all of "=x" becomes
                // a name with an empty value.
                if(param.indexOf('=')>0)
                {
                    name = param.substring(0, param.indexOf('='));
                    value = param.substring(param.indexOf('=')+1);
                }
                if(ret.mQueryMaps.containsKey(name)==false)
                    ret.mQueryMaps.put(name, new ArrayList<String>());
                
                Log.d(TAG, String.format("parse '%s' --> '%s'", name, value));
                ret.mQueryMaps.get(name).add(value);
            }
        }
        return ret;
    }

    public Set<String> getQueryParameterNames()
    {
        Set<String> ret = new HashSet<String>();
        ret.addAll(mQueryMaps.keySet());
        return ret;
    }

    public String getQueryParameter(String key)
    {
        if(mQueryMaps.containsKey(key))
        {
            List<String> values = mQueryMaps.get(key);
            // A repeated name returns only its first value, and an absent name returns null.
            return values.get(0);
        }
        else
        {
            return null;
        }
    }

    public List<String> getQueryParameters(String key)
    {
        List<String> ret = new ArrayList<String>();
        if(mQueryMaps.containsKey(key))
        {
            ret.addAll(mQueryMaps.get(key));
        }
        return ret;
    }
}
