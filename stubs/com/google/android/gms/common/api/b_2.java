// Stand-in for com.google.android.gms.common.api.ApiException, under the short name b_2 the code
// uses: a failed Play services call, with its status code from a().
package com.google.android.gms.common.api;

public class b_2 extends Exception {

    private final int statusCode;

    public b_2(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int a() {
        return statusCode;
    }
}
