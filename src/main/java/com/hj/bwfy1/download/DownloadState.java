/*
 * Message kinds DownloadHandler dispatches on: confirmation, connection failure and progress.
 */
package com.hj.bwfy1.download;

enum DownloadState {
    makeSure, connectFailed, ing;
}
