/*
 * Marks a Facebook action waiting on login; NONE means none is pending.
 */
package com.brireto.gotnews;

enum PendingAction
{
    NONE,
    POST_PHOTO,
    POST_STATUS_UPDATE
}
