// Stand-in for the User Messaging Platform's ConsentRequestParameters: the stand-in asks for none.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
