/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): the answer of an update check.
 * updateStatus: 0 an update, 1 none, 2 no wifi, 3 timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
