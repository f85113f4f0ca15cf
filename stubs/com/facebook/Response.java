// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The answer to a {@link Request}.
 */
public class Response {

    private final GraphObject mGraphObject;

    Response(GraphObject graphObject) {
        mGraphObject = graphObject;
    }

    /**
     * The object the request returned, or null when it returned none.
     */
    public GraphObject getGraphObject() {
        return mGraphObject;
    }
}
