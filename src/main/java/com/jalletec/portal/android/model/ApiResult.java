/*
 * Immutable pair of an Api status value and the response text, both set once in the constructor.
 */
package com.jalletec.portal.android.model;

import com.jalletec.portal.android.http.api.Api;

public class ApiResult {
	public ApiResult(Api.ApiResultValue statusCode, String content) {
		this.mStatusCode = statusCode;
		this.mContent = content;
	}
	
	public Api.ApiResultValue getStatusCode()
	{
		return mStatusCode;
	}
	
	public String getContent() 
	{
		return mContent;	
	}
	
    private final Api.ApiResultValue mStatusCode; 
    private final String mContent;
	
	/**
	 * Only null returns false; any other string, including an empty one, returns true.
	 */
	public static boolean testNonEmptyFeed(String apiResultContent){
		
		if (apiResultContent == null )
			return false;
		
		return true;
	}

}
