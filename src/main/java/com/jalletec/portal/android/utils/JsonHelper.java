package com.jalletec.portal.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class helps to build {@link JSONObject} in a safe way, that is, if the input
 * String is null it returns null (differently from the constructor and "cast" methods
 * of JSONObject).
 * 
 */
public class JsonHelper {
	/*
	 * JSON PARAM
	 */
	 public static final String JSON_TAG_STANDARD_ARRAY =
			 "array";
	 
	 public static final String JSON_PARAM_VCARD_ID =
			 "vCardID";
	 
    private static final String JSON_PARAM_RESULT =
	    "result";
    
    private static final String JSON_PARAM_ACTION =
	    "action";
	 private static final String JSON_PARAM_FAILURE_REASON =
	    "resultCode";
	 private static final String sJsonParamOracleException =
	    "NOK_ORACLE_EXC";
	 private static final String sJsonParamBadAuthentication =
	    "NOK_BAD_AUTH";
	 private static final String sJsonParamUploadPending =
	    "NOK_UPLOAD_PENDING";
	 private static final String sJsonParamPerformGet =
	    "NOK_PERFORM_GET";
	 private static final String sJsonParamContactIdNull =
	    "NOK_CONTACT_ID_IS_NULL";
	 
	 JSONRESULTS mResult;
	 
	 JSONResultCodes mResultCode;
	 
	public JSONRESULTS getResult() {
		return mResult;
	}

	private void setResult(JSONRESULTS result) {
		mResult = result;
	}

	public JSONResultCodes getResultCode() {
		return mResultCode;
	}

	private void setmResultCode(JSONResultCodes mResultCode) {
		this.mResultCode = mResultCode;
	}

	/**
	 * Example of input JSON which is accepted; string which contains only JSON array will be wrapped into JSON object,
	 * this kind of object is called "standard array":
	 * 	"[" <- this char is detected and so the object is identified as "STANDARD ARRAY", therefore an underlying
	 * 	JSON object with "array" key is made then an array is added to it. (thus the "wrapping" operation)
	 * 		{ <- actual object JSON
	 * 			"object-key": { <- object-value is JSON as well
	 * 				"key": int,
	 * 				"key": String,
	 * 				...
	 * 			}
	 * 		}  
	 * 	"]"
	 * extractStandardArray uses this "STANDARD ARRAY" KEY.
	 * 
	 */
    public static JSONObject buildJSONObject(String jsonText)
    {
    	JSONObject jsonObject = null;
    	if(jsonText!=null)
    	{
	    	try
	    	{
				try
				{
					// A top-level value that is not an object, such as an array, throws
					// ClassCastException and gets wrapped below.
					jsonObject = (JSONObject) new JSONTokener(jsonText).nextValue();
					
				} catch (ClassCastException e) {
					// For example, "[1,2]" becomes {"array":[1,2]}. A top-level number is wrapped
					// too, so "5" becomes {"array":5}, which extractStandardArray cannot read.
					String wrapperObjectStr = "{\"" + JSON_TAG_STANDARD_ARRAY + "\":" + jsonText + "}";
					jsonObject = (JSONObject) new JSONTokener(wrapperObjectStr).nextValue();
				}
	    	}
	    	catch (JSONException e)
			{
				e.printStackTrace();
			}
    	}
    	// Null for null input and for text that still fails to parse after wrapping.
    	return jsonObject;
    }
  
    /**
     * This method extracts the JSON array from a JSON object of "standard array" type,
     * as built by buildJSONObject(String jsonText).
     * 
     * @param jsonDescriptor a JSON Object of "standard array" type
     * @return the array inside the object descriptor or null if no standard array was found
     */
    public static JSONArray extractStandardArray(JSONObject jsonDescriptor)
    {
    	JSONArray retArray = null;
    	try
		{
    		// Returns null when the "array" key is missing or its value is not an array.
    		retArray = jsonDescriptor.getJSONArray(JsonHelper.JSON_TAG_STANDARD_ARRAY);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    	return retArray;
    }
    
	
	/**
	 * Null input or a non-object gives ServerResponseError. Malformed text or a missing or
	 * non-integer "result" gives InvalidJSON. A "result" other than 0 or 1 gives ResultNotMapped.
	 * All three come with NotProcessed.
	 */
	public static JsonHelper getCABSResultCode(String json)

	{
		JsonHelper lret = new JsonHelper();
		JSONObject jsonObj = null;
		 // to be set during parsing
		  int lResultCode;		  
		  try {
		      jsonObj = (JSONObject) new JSONTokener(json).nextValue();
		      // getInt also accepts numeric strings such as "1".
		      lResultCode = jsonObj.getInt(JsonHelper.JSON_PARAM_RESULT);
		   }
			catch (JSONException e) {
		    // the JSON str was not a well formed JSON or had no result
				lret.setResult(JSONRESULTS.InvalidJSON);
				lret.setmResultCode(JSONResultCodes.NotProcessed);
		      return lret;
		   }
		    catch (ClassCastException | NullPointerException e) {
		    // the input was null or not a JSON object
				lret.setResult(JSONRESULTS.ServerResponseError);
				lret.setmResultCode(JSONResultCodes.NotProcessed);
		      return lret;
		   }
		
		   // the JSONObject contained in json is well formed -> check result code
		   switch (getResultCode(lResultCode)) {
		   case Success: {
				lret.setResult(JSONRESULTS.Success);
				lret.setmResultCode(JSONResultCodes.NotProcessed);
				break;
		   }
		   case Error: {
				lret.setResult(JSONRESULTS.Error);
				String res = null;
		      try {
		         res = jsonObj.getString(JsonHelper.JSON_PARAM_FAILURE_REASON);
		      }
		      	catch (JSONException e) {}
				finally {
			         // A missing resultCode and an unrecognised one both map to InvalidJson.
			         if (res != null) { 
			        	 lret.setmResultCode(getResultCodeFailure(res));
			         }
					else {
					lret.setmResultCode(JSONResultCodes.InvalidJson);
			        	
			        }
		      }
		      break;
		   }
		   case ResultNotMapped: {
				lret.setResult(JSONRESULTS.ResultNotMapped);
				lret.setmResultCode(JSONResultCodes.NotProcessed);
				break;
		   }
		   } // end switch
		
		return lret;
	}
	
	private static JSONRESULTS getResultCode(int resultcode) {
			JSONRESULTS code = JSONRESULTS.ResultNotMapped;
			switch (resultcode) {
		   
			   case 0 : {
				   code = JSONRESULTS.Success;
				   break;
			   }
			   case 1 : {
				   code = JSONRESULTS.Error;
				   break;
			   }
		   } // end switch
			return code;
		  }

		  private static JSONResultCodes getResultCodeFailure(String res) {
					JSONResultCodes code = JSONResultCodes.InvalidJson;
					if (res.equals(JsonHelper.sJsonParamBadAuthentication)) {
						code = JSONResultCodes.NOK_BAD_AUTH;
					}
					else if (res.equals(JsonHelper.sJsonParamOracleException)) {
						code = JSONResultCodes.NOK_ORACLE_EXC;
					}
					else if (res.equals(JsonHelper.sJsonParamContactIdNull)) {
						code = JSONResultCodes.NOK_CONTACT_ID_IS_NULL;
					}
					else if (res.equals(JsonHelper.sJsonParamPerformGet)) {
						code = JSONResultCodes.NOK_PERFORM_GET;
					}
					else if (res.equals(JsonHelper.sJsonParamUploadPending)) {
						code = JSONResultCodes.NOK_UPLOAD_PENDING;
					}
					return code;
				}


		public enum JSONRESULTS {
		   Success, Error, InvalidJSON, ServerResponseError, ResultNotMapped, NullStringArgument
		}
	
		public enum JSONResultCodes {
		   NOK_BAD_AUTH, NOK_ORACLE_EXC, NOK_UPLOAD_PENDING, NOK_PERFORM_GET, NOK_CONTACT_ID_IS_NULL, InvalidJson, NotProcessed
		}
	
		public static CABSActions getAction(JSONObject jsonObject) {
			CABSActions lreturn = CABSActions.none;
			String laction = null;
			try {
				if (jsonObject.has(JSON_PARAM_ACTION)) {
					laction = jsonObject.getString(JSON_PARAM_ACTION);
				}
				else {
					laction = null;
				}
			}
			catch (JSONException e) {}
			
			// Matching is case-insensitive, and "del" maps to delete. A missing key or any other
			// value gives none.
			if (laction!=null) {
				if (laction.equalsIgnoreCase("add")) {
					lreturn = CABSActions.add;
				}
				else if (laction.equalsIgnoreCase("del")) {
					lreturn = CABSActions.delete;
				}
				else {
					lreturn = CABSActions.none;
				}
			}
			return lreturn;
		}

		public enum CABSActions {
			delete, none, add;
		}

}
