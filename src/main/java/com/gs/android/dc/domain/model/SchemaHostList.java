/*
 * Keeps two ordered lists of scheme-plus-host strings, one for HTTP and one for HTTPS, seeded from
 * the comma-separated defaults in DataHost. setHttpList and setHttpsList push given hosts to the
 * front of a list. setHttpsToggle picks which list bestSchemaHost (its head) and getSchemaHostList
 * (a copy) read. After a host answers, sortSchemaHosts rotates the matching list so that entry
 * comes first. The public methods are synchronized on the instance, so the lists only change under
 * that lock.
 */
package com.gs.android.dc.domain.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

public class SchemaHostList {

    // false:http  ,  true:https
    private boolean isHttps = false;

    private LinkedList httpList = new LinkedList();
    private LinkedList httpsList = new LinkedList();

    public SchemaHostList() {
        final String[] httpArray = DataHost.data_http_host.split(",");
        final String[] httpsArray = DataHost.data_https_host.split(",");
        httpList.addAll(Arrays.asList(httpArray));
        httpsList.addAll(Arrays.asList(httpsArray));
    }

    /**
     * Walks the new hosts from last to first, removing any earlier copy and pushing each onto the
     * front, so they end up first in the given order; e.g. [a,b,c] with "c,x" becomes [c,x,a,b].
     */
    private void parse(LinkedList mList, String host) {
        final String[] hostArray = host.split(",");
        for (int i = hostArray.length - 1; i >= 0; i--) {
            final String val = hostArray[i];
            if (mList.contains(val)) {
                mList.remove(val);
            }
            mList.addFirst(val);
        }
    }

    /**
     * Rotates the list one step at a time, moving the head to the tail, until key is at the head;
     * e.g. [a,b,c] with key c becomes [c,a,b]. If key is absent, size steps bring the list back to
     * its original order.
     */
    private void sort(LinkedList mList, String key) {
        if (null != mList) {
            int len = mList.size();
            for (int i = 0; i < len; i++) {
                String item = (String) mList.getFirst();
                if (TextUtils.equals(item, key)) {
                    //已成功的放到第一个
                    return;
                }
                mList.addLast(item);
                mList.removeFirst();
            }
        }
    }

    public synchronized String bestSchemaHost() {
        if (isHttps) {
            // LinkedList.get(0) throws IndexOutOfBoundsException if the selected list is empty.
            return (String) httpsList.get(0);
        }
        return (String) httpList.get(0);
    }

    public synchronized ArrayList getSchemaHostList() {
        return isHttps ? new ArrayList(httpsList) : new ArrayList(httpList);
    }

    public synchronized SchemaHostList setHttpList(String host) {
        parse(httpList, host);
        return this;
    }

    public synchronized SchemaHostList setHttpsList(String host) {
        parse(httpsList, host);
        return this;
    }

    /**
     * @param toggle 1 : true 对调；否则 false
     */
    public synchronized void setHttpsToggle(int toggle) {
        // Any value other than 1 selects the HTTP list.
        isHttps = (1 == toggle);
    }

    /**
     * @param host   当前地址已经响应OK，是最该选择的之一
     */
    public synchronized void sortSchemaHosts(String schema, String host) {
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(host)) {
            return;
        }
        LinkedList mLinkedList = null;
        String key = schema + "://" + host;
        if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "http")) {
            mLinkedList = httpList;
        } else if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "https")) {
            mLinkedList = httpsList;
        }
        sort(mLinkedList, key);
    }

}
