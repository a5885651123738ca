// Stand-in for the QQ (Tencent) login SDK, which no registry serves here.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
