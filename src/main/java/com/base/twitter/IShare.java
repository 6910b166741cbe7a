package com.base.twitter;

/**
 * How a Twitter share ended, as TwitterShareActivity reports it.
 */
public interface IShare {
    void success();

    void cancle();

    void failure();

    void authFailure();
}
