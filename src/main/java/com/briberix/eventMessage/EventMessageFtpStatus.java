/*
 * Wraps the FtpStatusBean given at construction; the field is package-private, so same-package
 * code can read it directly.
 */
package com.briberix.eventMessage;

import com.briberix.bean.FtpStatusBean;

public class EventMessageFtpStatus {
    FtpStatusBean mFtpStatusBean;

    public EventMessageFtpStatus(FtpStatusBean bean) {
        mFtpStatusBean = bean;
    }

    public FtpStatusBean getFtpStatusBean() {
        return mFtpStatusBean;
    }
}
