/*
 * Decodes a loaded body with the request charset, parses it as one JSON object, checks its header
 * and leaves the records to a subclass's parseRecords. Answers are sorted in order: an "uptodate"
 * key gives status UPTODATE alone. A missing "eof", "typ", "ver" or "minver" gives a result with
 * no status set. Otherwise the status is NEW and the header values are copied into the result.
 */
package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.DataObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.DataResult;
import unnamed.Processor;
import unnamed.ResourceSpec;

public abstract class BaseProcessor<T extends DataObject> implements Processor<DataResult<T>, T> {
	
	public static final String TAG = "BaseProcessor";

	public BaseProcessor() {
		super();
	}

	@Override
	public DataResult<T> process(ResourceSpec.Item request, byte[] data) {
		DataResult<T> result = new DataResult<T>();
		
		String dataString = null;
		try {
			// HttpLoader encoded the body with this same charset, so decoding restores its text.
			dataString = new String(data, request.getCharset());
		
			try
			{
				JSONObject json = new JSONObject(dataString);
	
				// Checked before "eof", so an up-to-date answer needs no other field.
				if (json.has("uptodate"))
				{
					result.setStatus(DataResult.Status.UPTODATE);
					AppLog.i(TAG, "upToDate: " + request.getName());
	
					return result;
				}
				
				if (!json.has("eof"))
				{
					AppLog.w(TAG, "eof not found in data for: "+request.getName());
					return result;
				}
	
				if ((!json.has("typ")) || (!json.has("ver")) || (!json.has("minver")))
				{
					AppLog.w(TAG, "may something is wrong with "+request.getName()+": "+dataString);
					return result;
				}
				
				String t = json.getString("typ");
				// Optional; "" keeps the stored subtype non-null.
				String st = json.has("subtyp") ? json.getString("subtyp") : "";
				String ver = json.getString("ver");
				String minver = json.getString("minver");
				String del = (json.has("del")) ? json.getString("del") : null;
								
				AppLog.i(TAG, t+"["+st+"] version/minversion: "+ver+"/"+minver+", del: "+del);

				result.setStatus(DataResult.Status.NEW);
				// Stored with a null value, recording only that the key was present.
				result.put("eof", null);
				result.put("typ", t);
				result.put("subtyp", st);
				result.put("ver", ver);
				result.put("minver", minver);
				
				if (del != null)
					result.put("del", del);
				
				// If parseRecords throws, the catch below returns a fresh result without status or
				// header fields, so nothing of the broken answer is applied.
				result.setRecords(parseRecords(request, json));
				
				return result;
			}
			catch (JSONException e) {
				AppLog.e(TAG, "can't read json object: "+dataString, e);
				return new DataResult<T>();
			}
		}
		catch (UnsupportedEncodingException e) {
			AppLog.e(TAG, "can't read data for: "+request.getName(), e);
			return result;
		}
	}
	
	/**
	 * Called only once the header checks pass. A JSONException thrown here makes process return an
	 * empty result.
	 */
	public abstract List<T> parseRecords(ResourceSpec.Item request, JSONObject json) throws JSONException;
}
