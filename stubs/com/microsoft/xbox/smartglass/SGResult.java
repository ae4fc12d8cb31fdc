// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// the outcome of an operation; error is "Success" or what went wrong.
package com.microsoft.xbox.smartglass;

public class SGResult {
    static final SGResult SUCCESS = new SGResult("Success");

    public final String error;

    private SGResult(String error) {
        this.error = error;
    }

    /** The console and the transport give "" for success, else the error's name. */
    static SGResult of(String error) {
        return error.isEmpty() ? SUCCESS : new SGResult(error);
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
