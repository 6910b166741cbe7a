/*
 * The two request verbs a call can use: GET and POST.
 */
package com.gs.android.dc.domain.model;

public enum HttpMethod {
    GET,
    POST
}
