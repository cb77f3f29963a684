/*
 * Parses the JSON "data" array into records. Each element becomes a string map tagged with the
 * answer's "typ" and "subtyp"; short keys are renamed, a fixed set of keys is kept as is, and all
 * others are dropped. The map is wrapped in a DataObject keyed by the element's "i" value and
 * passed to the subclass's createObject for the concrete type. A missing "data" array gives an
 * empty list and a warning.
 */
package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ResourceSpec;

public abstract class DataProcessor<T extends DataObject> extends BaseProcessor<T>
{
  public static final String TAG = "DataProcessor";

  @Override
  public List<T> parseRecords(ResourceSpec.Item request, JSONObject json) throws JSONException
  {
	List<T> records = new ArrayList<T>();
	// When called from BaseProcessor.process, "typ" has already been checked, so type is non-null
	// there.
	String type = (json.has("typ")) ? json.getString("typ") : null;
	String subtype = (json.has("subtyp")) ? json.getString("subtyp") : "";
	    
    if (json.has("data")) {
        JSONArray ar = json.getJSONArray("data");
        int c = ar.length();
        
        for (int i = 0; i < c; ++i) {
          // A non-object element throws JSONException, which process turns into an empty result
          // for the whole answer.
          JSONObject jo = ar.getJSONObject(i);
          Map<String, String> map = new HashMap<String, String>();
          String pk = null;
          
          map.put("typ", type);
          map.put("subtyp", subtype);
          
          // short keys are mapped to field names, unknown keys are skipped
          for (Iterator<String> ks = jo.keys(); ks.hasNext();)
          {
            // Example: {"i":"42","s":"3","k1":"x","z":"y"} gives did="42", sort="3", k1="x", with
            // "z" dropped and pk "42".
            String k = ks.next();
            String mappedKey = null;
            
            // Only "i" sets the primary key; an element without it gets a null pk.
            if ("i".equals(k)) {
              pk = jo.getString(k);
              mappedKey = "did";
            }
            else if ("s".equals(k))
            {
              mappedKey = "sort";
            }
            else if ("v".equals(k))
            {
              mappedKey = "ver";
            }
            else if ("d".equals(k))
            {
              mappedKey = "data";
            }
            else
            {
              // The nested checks keep k1 to k5 and i1 to i5 under their own names; any other key
              // reaches continue and is not stored.
              if (!"k1".equals(k))
              {
                if (!"k2".equals(k))
                {
                  if (!"k3".equals(k))
                  {
                    if (!"k4".equals(k))
                    {
                      if (!"k5".equals(k))
                      {
                        if (!"i1".equals(k))
                        {
                          if (!"i2".equals(k))
                          {
                            if (!"i3".equals(k))
                            {
                              if (!"i4".equals(k))
                              {
                                if (!"i5".equals(k))
                                  continue;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }

              mappedKey = k;
            }
            
            // No mapped or kept key is "typ" or "subtyp", so the tags set above can't be
            // overwritten.
            map.put(mappedKey, jo.getString(k));
          }
          
          // Records keep the array's order.
          records.add(createObject(new DataObject(pk, map)));
        }
      } else {
        AppLog.w(TAG, "data for " + request.getName() + " is missing field [data]");
      }
    
    return records;
  }
  
  /**
   * Receives a new DataObject for each array element.
   */
  public abstract T createObject(DataObject dao);
}
