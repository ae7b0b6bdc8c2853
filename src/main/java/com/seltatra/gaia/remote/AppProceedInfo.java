/*
 * Records which task ran. make then sets its code and message and returns the same object, so a
 * result can be created and filled in one expression.
 */
package com.seltatra.gaia.remote;

/**
 * The outcome of one engine task on a package: an install (import) or a restart (fix).
 */
public class AppProceedInfo {
    public static final int ACTION_INSTALL = 1;
    public static final int ACTION_RESTART = 2;

    public enum Code {
        SUCCESS, FILE_OP_ERROR, REL_APP_NOT_EXIST, HELPER_NO_INSTALL, HELPER_NO_REL_START
    }

    public final int action;
    public Code code;
    public String msg;
    public ApkInfo apkInfo;

    public AppProceedInfo(int action) {
        this.action = action;
    }

    /**
     * Each call overwrites both code and msg, so a later make replaces an earlier outcome.
     */
    public AppProceedInfo make(Code code, String msg) {
        this.code = code;
        this.msg = msg;
        return this;
    }

    public boolean isSuccess() {
        // A null code, as before make is called, counts as not successful.
        return code == Code.SUCCESS;
    }
}
