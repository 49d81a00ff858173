/*
 * Chainable contract for HTTP request builders: set the URL and params, call send, then call
 * release to drop callbacks.
 */
package com.beldedor.playableads.request;

import java.util.HashMap;

public interface RequestBuilder {


    RequestBuilder setUrl(String url);


    RequestBuilder setParams(HashMap<String, String> params);


    RequestBuilder send();


    void release();

}
